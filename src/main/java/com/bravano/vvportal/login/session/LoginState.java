/*
 * Guest status comes from the member reference alone: null means guest.
 */
package com.bravano.vvportal.login.session;

public class LoginState {

    private final Member member;

    public LoginState(Member member) {
        this.member = member;
    }

    public boolean isGuest() {
        return member == null;
    }
}
