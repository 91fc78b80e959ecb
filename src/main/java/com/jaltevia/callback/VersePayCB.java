/*
 * Declares a separate interface with the same two methods, so payVerse results reach their own
 * implementation.
 */
package com.jaltevia.callback;

/**
 * Result of a purchase started with payVerse, in the same form as PayCB.
 */
public interface VersePayCB {
    void onPaySuccess(String data);

    void onPayFail(int code, String msg);
}
