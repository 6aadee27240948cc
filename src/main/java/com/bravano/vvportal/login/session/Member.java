package com.bravano.vvportal.login.session;

public class Member {

    public int id;

    public int memberType;

    public int groupId;

    public int role;

    public Member(int id, int memberType, int groupId, int role) {
        this.id = id;
        this.memberType = memberType;
        this.groupId = groupId;
        this.role = role;
    }
}
