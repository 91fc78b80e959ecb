/*
 * Declares two outcome methods: success receives the purchase data as a string, and failure
 * receives a numeric code with a message.
 */
package com.jaltevia.callback;

/**
 * Result of a purchase started with pay or payDirect: onPaySuccess with the purchase's data once
 * it is paid, onPayFail with a code and a message when there is no network, the user cancelled or
 * the store refused.
 */
public interface PayCB {
    void onPaySuccess(String data);

    void onPayFail(int code, String msg);
}
