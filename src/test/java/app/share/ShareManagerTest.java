/*
 * Checks ShareManager's URL sharing against ShareDialog's static fields: postId decides whether a
 * share succeeds, and sharedUrls records every URL shared. The callback turns each outcome into a
 * string in results, so a test can assert the order of outcomes. Sharing works only after both
 * initApplication and initShareSDK.
 */
package app.share;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;

import com.facebook.share.widget.ShareDialog;
import com.jaltevia.callback.ShareCB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {

    private final ShareManager manager = ShareManager.getInstance();
    private final List<String> results = new ArrayList<>();
    /**
     * Records success with the post id but failure with only its code, so failure messages are
     * never compared.
     */
    private final ShareCB callback = new ShareCB() {
        @Override
        public void onSuccess(String postId) {
            results.add("success:" + postId);
        }

        @Override
        public void onFail(int code, String msg) {
            results.add("fail:" + code);
        }
    };
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // sharedUrls is static and outlives a test, so it is emptied here; postId is reset in
        // noPost for the same reason.
        ShareDialog.sharedUrls.clear();
    }

    @After
    public void noPost() {
        ShareDialog.postId = null;
    }

    @Test
    public void typesZeroAndOneShareThroughFacebookTypeTwoDoesNothing() {
        Application app = RuntimeEnvironment.getApplication();
        manager.initApplication(app, app);
        manager.initShareSDK(activity);

        // Type 0 with postId set succeeds with that id. Type 1 with postId null fails with code 1.
        // Type 2 shares nothing and calls back nothing.
        ShareDialog.postId = "post1";
        manager.shareURL(activity, 0, "http://127.0.0.1/invite?c=1", callback);
        ShareDialog.postId = null;
        manager.shareURL(activity, 1, "http://127.0.0.1/invite?c=2", callback);
        manager.shareURL(activity, 2, "http://127.0.0.1/invite?c=3", callback);

        assertEquals(asList("success:post1", "fail:1"), results);
        assertEquals(asList(Uri.parse("http://127.0.0.1/invite?c=1"), Uri.parse("http://127.0.0.1/invite?c=2")),
                ShareDialog.sharedUrls);
    }

    @Test
    public void beforeInitTheCallbackGets400() throws Exception {
        Field channels = ShareManager.class.getDeclaredField("channels");
        channels.setAccessible(true);
        // channels is a static field, so setting it to null undoes any init an earlier test did on
        // this singleton.
        channels.set(null, null);
        manager.shareURL(activity, 0, "http://127.0.0.1/invite", callback);

        Application app = RuntimeEnvironment.getApplication();
        manager.initApplication(app, app);
        // initApplication alone still gives 400, so the channels are usable only after
        // initShareSDK; no URL reaches ShareDialog either way.
        manager.shareURL(activity, 0, "http://127.0.0.1/invite", callback);

        assertEquals(asList("fail:400", "fail:400"), results);
        assertTrue(ShareDialog.sharedUrls.isEmpty());
    }
}
