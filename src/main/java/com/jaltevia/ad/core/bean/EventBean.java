/*
 * Holds an event's name and tag; both are fixed in the constructor and read back only through
 * getters.
 */
package com.jaltevia.ad.core.bean;

/**
 * An event sent to the ad channels: its name and an optional tag (e.g. a level number) that
 * AdJust appends to the name to find the event token.
 */
public class EventBean {
    private String eventName;
    private String tag;

    public EventBean(String eventName, String tag) {
        this.eventName = eventName;
        this.tag = tag;
    }

    public String getEventName() {
        return eventName;
    }

    public String getTag() {
        return tag;
    }
}
