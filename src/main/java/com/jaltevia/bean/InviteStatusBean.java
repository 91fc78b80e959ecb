/*
 * Immutable pair of an invite code and its origin number, both fixed by the constructor.
 */
package com.jaltevia.bean;

/**
 * An invite code and where it came from (ori: 0 none, 1 web, 2 Adjust deep link).
 */
public class InviteStatusBean {
    private String inviteCode;
    private int ori;

    public InviteStatusBean(String inviteCode, int ori) {
        this.inviteCode = inviteCode;
        this.ori = ori;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public int getOri() {
        return ori;
    }
}
