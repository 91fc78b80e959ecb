/*
 * Collects account callbacks from the SDK into a blocking queue so that tests can wait for each
 * result in turn. Every callback becomes a Result holding a name, a code and one text. register
 * installs a new collector with the dispatcher, login starts a sign-in request and reads its
 * result, and next blocks until a result arrives. Results are kept in arrival order, so a test
 * must take them in the order the callbacks fire.
 */
package plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.jaltevia.callback.AccountCB;
import com.jaltevia.core.StringTable;

import org.json.JSONObject;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.net.LoginApi;

/** The game's account callback in the tests: keeps each result for next() to take. */
public final class AccountResults implements AccountCB {

    /**
     * name is the callback name; for onResult it also carries the type and success flag, as in
     * "onResult:<type>:true".
     */
    public static final class Result {
        public final String name;
        public final int code;
        public final String text;

        Result(String name, int code, String text) {
            this.name = name;
            this.code = code;
            this.text = text;
        }
    }

    /**
     * The queue is unbounded and thread-safe, so callbacks on other threads can add results while
     * a test thread waits in next.
     */
    private final BlockingQueue<Result> queue = new LinkedBlockingQueue<>();

    /** Registers a new recorder with the dispatcher. */
    public static AccountResults register() {
        AccountResults results = new AccountResults();
        CallbackDispatcher.getInstance().setAccountCallback(results);
        return results;
    }

    public Result next() throws InterruptedException {
        // Waits at most 10 seconds; on timeout poll returns null and the assertion fails the test.
        Result result = queue.poll(10, TimeUnit.SECONDS);
        assertNotNull("no account result", result);
        return result;
    }

    /** Logs a Google account in at the server and gives the server's data. */
    public JSONObject login(Activity activity, String playerId) throws Exception {
        LoginApi.login("Ann", playerId, "", StringTable.strings[73], activity);
        Result result = next();
        // The first queued result must be a successful onResult of the login type, and its text is
        // the server data parsed as JSON.
        assertEquals("onResult:" + StringTable.strings[7] + ":true", result.name);
        return new JSONObject(result.text);
    }

    private void add(String name, int code, String text) {
        queue.add(new Result(name, code, text));
    }

    /**
     * Success keeps the data and failure keeps the message, so text holds one or the other.
     */
    @Override public void onResult(String type, boolean ok, String data, int code, String msg) { add("onResult:" + type + ":" + ok, code, ok ? data : msg); }
    /**
     * Success callbacks carry no code, so 200 is recorded for them and for the other success
     * callbacks below.
     */
    @Override public void onCpTokenSuccess(String data) { add("onCpTokenSuccess", 200, data); }
    @Override public void onCpTokenFailed(int code, String msg) { add("onCpTokenFailed", code, msg); }
    @Override public void onUserInfoSuccess(String data) { add("onUserInfoSuccess", 200, data); }
    @Override public void onUserInfoFailed(int code, String msg) { add("onUserInfoFailed", code, msg); }
    @Override public void onRefreshTokenSuccess(String data) { add("onRefreshTokenSuccess", 200, data); }
    @Override public void onRefreshTokenFailed(int code, String msg) { add("onRefreshTokenFailed", code, msg); }
    @Override public void onUiConfigSuccess(String data) { add("onUiConfigSuccess", 200, data); }
    @Override public void onUiConfigFailed(int code, String msg) { add("onUiConfigFailed", code, msg); }
    @Override public void onUpdateUsernameSuccess(String data) { add("onUpdateUsernameSuccess", 200, data); }
    @Override public void onUpdateUsernameFailed(int code, String msg) { add("onUpdateUsernameFailed", code, msg); }
}
