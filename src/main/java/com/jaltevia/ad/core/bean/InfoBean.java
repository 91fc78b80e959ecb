/*
 * A mutable ad channel entry filled through setters. Only the class name can be read back, and
 * both fields stay null until set.
 */
package com.jaltevia.ad.core.bean;

/**
 * One entry of the ad channel list: the channel's short name and the class that implements it.
 */
public class InfoBean {
    private String adSimpleName;
    private String adClassName;

    public void setAdSimpleName(String adSimpleName) {
        this.adSimpleName = adSimpleName;
    }

    public String getAdClassName() {
        return adClassName;
    }

    public void setAdClassName(String adClassName) {
        this.adClassName = adClassName;
    }
}
