/*
 * Collects one pay-funnel step's values through setters. It has no getters, so the fields reach
 * the event only through serialization, and their names become the data's keys.
 */
package com.jaltevia.bean;

/**
 * One step of a purchase as reported to the pay funnel; Gson writes it as the event's data.
 */
public class PayEventBean {
    /**
     * payId is fixed at construction, and every other field is null until its setter runs. Under
     * Gson's default settings, fields still null are left out of the output.
     */
    private final String payId;
    private String payStatus;
    private String failCode;
    private String failReason;
    private String platformTransid;
    private String thirdTransid;
    private String step;
    private String productSn;
    private String iap;
    /**
     * Counts and times are held as text, so they appear as JSON strings; retryTimes is "2" rather
     * than 2.
     */
    private String retryTimes;
    private String transTime;
    private String payToken;

    public PayEventBean(String payId) {
        this.payId = payId;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public void setFailCode(String failCode) {
        this.failCode = failCode;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public void setPlatformTransid(String platformTransid) {
        this.platformTransid = platformTransid;
    }

    public void setThirdTransid(String thirdTransid) {
        this.thirdTransid = thirdTransid;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public void setProductSn(String productSn) {
        this.productSn = productSn;
    }

    public void setIap(String iap) {
        this.iap = iap;
    }

    public void setRetryTimes(String retryTimes) {
        this.retryTimes = retryTimes;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }

    public void setPayToken(String payToken) {
        this.payToken = payToken;
    }
}
