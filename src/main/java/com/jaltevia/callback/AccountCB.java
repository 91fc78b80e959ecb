/*
 * Declares the callbacks the game implements for account work. Each server request has a success
 * method that takes the response data and a failed method that takes a code and a message.
 * onResult reports a login or bind in a single call with a success flag.
 */
package com.jaltevia.callback;

/**
 * The game's callback for the account results: a login or bind through a login activity
 * (onResult, with the action type it was started with), and each token and user-data request
 * made with the SDK server.
 */
public interface AccountCB {
    /**
     * actionType is passed back so one implementation can tell which started action this result
     * belongs to.
     */
    void onResult(String actionType, boolean success, String data, int code, String msg);

    void onCpTokenSuccess(String data);

    void onCpTokenFailed(int code, String msg);

    void onUserInfoSuccess(String data);

    void onUserInfoFailed(int code, String msg);

    void onRefreshTokenSuccess(String data);

    void onRefreshTokenFailed(int code, String msg);

    void onUiConfigSuccess(String data);

    void onUiConfigFailed(int code, String msg);

    void onUpdateUsernameSuccess(String data);

    void onUpdateUsernameFailed(int code, String msg);
}
