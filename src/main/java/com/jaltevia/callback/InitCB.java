/*
 * A one-method callback, and onInitSuccess carries no data.
 */
package com.jaltevia.callback;

/**
 * Told when the SDK's init call has finished.
 */
public interface InitCB {
    void onInitSuccess();
}
