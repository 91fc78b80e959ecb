/*
 * Wraps one string of game data, fixed at construction and read back unchanged through getData.
 */
package com.jaltevia.gs.bean;

/**
 * The game's data handed with each game-service call (role, level, payment...), as JSON.
 */
public class GSBean {
    private String data;

    public GSBean(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
