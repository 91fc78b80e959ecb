/*
 * Gives the SDK's login screens an invisible content view and a way to close without the exit
 * animation.
 */
package base;

import android.app.Activity;

import view.InvisibleView;

/**
 * Base of the SDK's login screens: they show nothing of their own while a sign-in runs, and
 * close without an animation when it is done.
 */
public class BaseActivity extends Activity {

    /** Fills the screen with a view that takes the space and never shows. */
    protected void initView() {
        setContentView(new InvisibleView(this));
    }

    protected void closeActivity() {
        // overridePendingTransition has to follow finish to replace the closing animation with
        // none (0, 0).
        finish();
        overridePendingTransition(0, 0);
    }
}
