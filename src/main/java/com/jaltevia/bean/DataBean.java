/*
 * Mutable holder of three ids. Each starts as an empty string, so a getter returns "" rather than
 * null until a setter stores another value. The setters also accept null, which the getters then
 * return.
 */
package com.jaltevia.bean;

/**
 * The game's user and role data as the game last set it: user id, role id and the zone (server)
 * the role plays in. Customer service and the billing upkeep read it.
 */
public class DataBean {
    private String userId = "";
    private String roleId = "";
    private String zoneId = "";

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }
}
