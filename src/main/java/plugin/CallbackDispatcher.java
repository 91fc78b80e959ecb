/*
 * Keeps one process-wide instance, reached through getInstance, that holds the last AccountCB,
 * PayCB and VersePayCB set on it. Each notify or on method logs the event through Logger, then
 * calls the same-named method on the matching callback, and does nothing more when that callback
 * is null. Setting a callback again replaces the earlier one, so only the latest registration
 * receives results.
 */
package plugin;

import com.jaltevia.callback.AccountCB;
import com.jaltevia.callback.PayCB;
import com.jaltevia.callback.VersePayCB;
import com.jaltevia.core.ChannelInfo;
import com.jaltevia.core.Logger;

/**
 * Hands each SDK result to the callback object the game registered for it: the account results
 * to the AccountCB, the pay results to the PayCB or VersePayCB of the current purchase. A result
 * with no registered callback is only logged.
 */
public class CallbackDispatcher {
    private static final String TAG = "CallbackDispatcher";
    /**
     * Created on the first getInstance call and never replaced.
     */
    private static CallbackDispatcher instance;

    private AccountCB accountCB;
    private PayCB payCB;
    private VersePayCB versePayCB;

    /**
     * synchronized so that two first calls on different threads cannot create two instances.
     */
    public static synchronized CallbackDispatcher getInstance() {
        if (instance == null)
            instance = new CallbackDispatcher();
        return instance;
    }

    /**
     * A null cb turns every account result into a log line only.
     */
    public void setAccountCallback(AccountCB cb) {
        this.accountCB = cb;
    }

    /** The URL the Google account's logout is sent to: the SDK server's base URL. */
    public String getPrimaryUrl() {
        return ChannelInfo.getBaseUrl();
    }

    /** The URL the Facebook account's logout is sent to: the SDK server's API base URL. */
    public String getSecondaryUrl() {
        return ChannelInfo.getApiBaseUrl();
    }

    /**
     * Logs the message, then returns the account callback so each on method can null-check and
     * forward in one place. Failure messages include the code; no message includes data or msg.
     */
    private AccountCB account(String message) {
        Logger.log(TAG, message);
        return accountCB;
    }

    public void onResult(String actionType, boolean success, String data, int code, String msg) {
        AccountCB cb = account("onResult " + actionType + " " + success + " " + code);
        if (cb != null)
            cb.onResult(actionType, success, data, code, msg);
    }

    public void onCpTokenSuccess(String data) {
        AccountCB cb = account("onCpTokenSuccess");
        if (cb != null)
            cb.onCpTokenSuccess(data);
    }

    public void onCpTokenFailed(int code, String msg) {
        AccountCB cb = account("onCpTokenFailed " + code);
        if (cb != null)
            cb.onCpTokenFailed(code, msg);
    }

    public void onUserInfoSuccess(String data) {
        AccountCB cb = account("onUserInfoSuccess");
        if (cb != null)
            cb.onUserInfoSuccess(data);
    }

    public void onUserInfoFailed(int code, String msg) {
        AccountCB cb = account("onUserInfoFailed " + code);
        if (cb != null)
            cb.onUserInfoFailed(code, msg);
    }

    public void onRefreshTokenSuccess(String data) {
        AccountCB cb = account("onRefreshTokenSuccess");
        if (cb != null)
            cb.onRefreshTokenSuccess(data);
    }

    public void onRefreshTokenFailed(int code, String msg) {
        AccountCB cb = account("onRefreshTokenFailed " + code);
        if (cb != null)
            cb.onRefreshTokenFailed(code, msg);
    }

    public void onUiConfigSuccess(String data) {
        AccountCB cb = account("onUiConfigSuccess");
        if (cb != null)
            cb.onUiConfigSuccess(data);
    }

    public void onUiConfigFailed(int code, String msg) {
        AccountCB cb = account("onUiConfigFailed " + code);
        if (cb != null)
            cb.onUiConfigFailed(code, msg);
    }

    public void onUpdateUsernameSuccess(String data) {
        AccountCB cb = account("onUpdateUsernameSuccess");
        if (cb != null)
            cb.onUpdateUsernameSuccess(data);
    }

    public void onUpdateUsernameFailed(int code, String msg) {
        AccountCB cb = account("onUpdateUsernameFailed " + code);
        if (cb != null)
            cb.onUpdateUsernameFailed(code, msg);
    }

    /**
     * Replaces any earlier PayCB; a null argument turns pay results into log lines only.
     */
    public void setPayCallback(PayCB cb) {
        this.payCB = cb;
    }

    /** The purchase could not start (no network): the pay callback gets 400 with no message. */
    public void notifyPayFail() {
        notifyPayFail(400, "");
    }

    public void notifyPayFail(int code, String msg) {
        // Failures log the code and message, while successes log only the event name, so purchase
        // data stays out of the log.
        Logger.log(TAG, "notifyPayFail " + code + " " + msg);
        if (payCB != null)
            payCB.onPayFail(code, msg);
    }

    public void notifyPaySuccess(String data) {
        Logger.log(TAG, "notifyPaySuccess");
        if (payCB != null)
            payCB.onPaySuccess(data);
    }

    /**
     * Kept apart from the PayCB. PayActivity sends verse results here only for purchases started
     * with the verse flag, so each callback sees only its own purchases.
     */
    public void setVersePayCallback(VersePayCB cb) {
        this.versePayCB = cb;
    }

    /**
     * Uses the same defaults as notifyPayFail(), code 400 and an empty message, but sends them to
     * the verse callback.
     */
    public void notifyVersePayFail() {
        notifyVersePayFail(400, "");
    }

    public void notifyVersePayFail(int code, String msg) {
        Logger.log(TAG, "notifyVersePayFail " + code + " " + msg);
        if (versePayCB != null)
            versePayCB.onPayFail(code, msg);
    }

    public void notifyVersePaySuccess(String data) {
        Logger.log(TAG, "notifyVersePaySuccess");
        if (versePayCB != null)
            versePayCB.onPaySuccess(data);
    }
}
