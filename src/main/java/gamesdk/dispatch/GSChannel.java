/*
 * Base type for one game-SDK plugin that GSDistributor loads by class name and notifies of game
 * and activity lifecycle events, each carrying a GSBean. Every method except the two upload-event
 * hooks is abstract, so each plugin must implement all of them.
 */
package gamesdk.dispatch;

import android.content.Context;
import android.content.Intent;

import com.jaltevia.bean.UploadDataBean;
import com.jaltevia.gs.bean.GSBean;

public abstract class GSChannel {
    public abstract void createRole(Context context, GSBean bean);

    public abstract void exit(Context context, GSBean bean);

    public abstract void initSDK(Context context, GSBean bean);

    public abstract void levelUp(Context context, GSBean bean);

    public abstract void loginGame(Context context, GSBean bean);

    public abstract void logout(Context context, GSBean bean);

    public abstract void moneyChange(Context context, GSBean bean);

    /**
     * Receives the request code and Intent exactly as passed to GSDistributor.onActivityResult2;
     * no result code is included.
     */
    public abstract void onActivityResult(Context context, int requestCode, Intent intent, GSBean bean);

    public abstract void onCreate(Context context, GSBean bean);

    public abstract void onDestroy(Context context, GSBean bean);

    public abstract void onNewIntent(Context context, GSBean bean);

    public abstract void onPause(Context context, GSBean bean);

    public abstract void onRestart(Context context, GSBean bean);

    public abstract void onResume(Context context, GSBean bean);

    public abstract void onStart(Context context, GSBean bean);

    public abstract void onStop(Context context, GSBean bean);

    public abstract void pay(Context context, GSBean bean);

    public abstract void sceneComplete(Context context, GSBean bean);

    /**
     * Empty default: a plugin that does not override it ignores game events.
     */
    public void sendGameEvent(Context context, UploadDataBean bean) {
    }

    /**
     * Same empty default for SDK-internal events.
     */
    public void sendSdkInnerEvent(Context context, UploadDataBean bean) {
    }

    public abstract void userDefinedEvent(Context context, GSBean bean);
}
