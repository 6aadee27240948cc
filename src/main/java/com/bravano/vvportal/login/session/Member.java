/*
 * Mutable account record of id, type, group, role, name and token, all public and set by the
 * single constructor.
 */
package com.bravano.vvportal.login.session;

public class Member {

    public int id;

    public int memberType;

    public int groupId;

    public int role;

    public String name;

    public String token;

    public Member(int id, int memberType, int groupId, int role, String name, String token) {
        this.id = id;
        this.memberType = memberType;
        this.groupId = groupId;
        this.role = role;
        this.name = name;
        this.token = token;
    }
}
