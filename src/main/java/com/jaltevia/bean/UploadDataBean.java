/*
 * Immutable event name and JSON data, both fixed by the constructor; the data stays a string and
 * is not parsed here.
 */
package com.jaltevia.bean;

/**
 * A game or SDK event the game hands to GSDistributor: the event name and its data (JSON).
 */
public class UploadDataBean {
    private String eventName;
    private String data;

    public UploadDataBean(String eventName, String data) {
        this.eventName = eventName;
        this.data = data;
    }

    public String getEventName() {
        return eventName;
    }

    public String getData() {
        return data;
    }
}
