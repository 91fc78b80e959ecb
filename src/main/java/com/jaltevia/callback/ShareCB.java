/*
 * Declares two outcome methods: a post id on success, and a numeric code with a message on
 * failure.
 */
package com.jaltevia.callback;

/**
 * Result of a share request: onSuccess with the id of the post when the share went through,
 * onFail with a code and a message otherwise.
 */
public interface ShareCB {
    void onSuccess(String postId);

    void onFail(int code, String msg);
}
