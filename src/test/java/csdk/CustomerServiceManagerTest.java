/*
 * Drives the customer-service manager singleton with one configured plugin channel and checks
 * where its FAQ and conversation calls go. Setup points the manager's plugin-name entry at the
 * recording channel, writes the channel settings and runs initApplication before each test.
 * Teardown restores that entry and turns the built-in FAQ off again. The tests read the manager's
 * private channel list, compare the recording channel's call log, and inspect the intents the
 * activity started. The manager and the call log are both static, so each test either clears or
 * checks the state that setup left.
 */
package csdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jaltevia.bean.DataBean;
import com.jaltevia.core.StringTable;
import com.jaltevia.cs.KarmaFaq;

import org.json.JSONArray;
import org.json.JSONObject;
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

import testsupport.Settings;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceManagerTest {

    /** A configured customer-service plugin named as the manager's HelpShift channels; records its calls. */
    public static class HelpShiftChannel extends CustomerServiceChannel {
        /**
         * Static so the instance the manager builds from the class name and the test read one log;
         * setup clears it before each test.
         */
        static final List<String> calls = new ArrayList<>();

        @Override public void initApplication(Context c, String aid, Application a) { calls.add("initApplication:" + aid); }
        @Override public void initCSSDK(Activity a, String name) { calls.add("initCSSDK"); }
        /**
         * List.add always returns true here, so login both records the call and reports success.
         */
        @Override public boolean login(Activity a) { return calls.add("login"); }
        @Override public void showConversation(Activity a, DataBean b) { calls.add("showConversation"); }
        @Override public void showAllFaqs(Activity a, DataBean b) { calls.add("showAllFaqs"); }
        @Override public void showSingleFaq(Activity a, String id, DataBean b) { calls.add("showSingleFaq:" + id); }
        @Override public void showFaqSection(Activity a, int type, DataBean b) { calls.add("showFaqSection:" + type); }
    }

    private final CustomerServiceManager manager = CustomerServiceManager.getInstance();
    private final DataBean bean = new DataBean();
    /**
     * Holds the original string-table entry for restore, because the table is static and the
     * change would otherwise outlast this test.
     */
    private String marker;
    private Activity activity;

    @Before
    public void karmaFaqAndHelpShift() throws Exception {
        // Only plugin names holding this entry are loaded; here it is the test channel's name.
        marker = StringTable.strings[112];
        // Set before initApplication so the configured class passes the manager's plugin-name
        // check.
        StringTable.strings[112] = HelpShiftChannel.class.getName();
        HelpShiftChannel.calls.clear();
        // csChannels is a JSON array of objects, each naming a channel class under a string-table
        // key.
        Settings.put("csChannels", new JSONArray().put(new JSONObject()
                .put(StringTable.strings[141], HelpShiftChannel.class.getName())).toString());
        Settings.put("faqUrl", "http://127.0.0.1:18931/faq");
        Settings.put("channel", "10002");
        Settings.put("subChannel", "40000");
        Application app = RuntimeEnvironment.getApplication();
        // Runs once per test on the shared singleton, which is why the first test sees exactly one
        // initApplication call in the log.
        manager.initApplication(app, "1001", app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        bean.setUserId("u1");
    }

    @After
    public void restore() {
        StringTable.strings[112] = marker;
        // Resets the built-in FAQ switch so a test that turned it on does not send the next test's
        // calls to the FAQ page.
        manager.setKarmaFaqOpen(false);
    }

    @Test
    public void karmaFaqIsFirstThenTheConfiguredPlugin() throws Exception {
        Field field = CustomerServiceManager.class.getDeclaredField("channelList");
        field.setAccessible(true);
        // The field is read with a null target, so channelList is a static field of the manager.
        List<?> channels = (List<?>) field.get(null);
        // The built-in FAQ must sit at index 0 and the configured plugin at index 1.
        assertEquals(asList(KarmaFaq.class, HelpShiftChannel.class), asList(channels.get(0).getClass(), channels.get(1).getClass()));
        assertEquals(asList("initApplication:1001"), HelpShiftChannel.calls);
    }

    @Test
    public void withKarmaFaqOpenFaqsOpenTheFaqPage() {
        manager.setKarmaFaqOpen(true);
        manager.showSingleFaq(activity, "121", bean);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        Uri page = intent.getData();
        // The requested FAQ id 121 reaches the page as faqId 2, so the manager maps ids instead of
        // passing them through; userId comes from the bean and appId from initApplication.
        assertEquals("2", page.getQueryParameter("faqId"));
        assertEquals("u1", page.getQueryParameter("userId"));
        assertEquals("1001", page.getQueryParameter("appId"));

        manager.showAllFaqs(activity, bean);
        assertEquals("faqs", shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("page"));
        manager.showFaqSection(activity, 3, bean);
        assertEquals("3", shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("sectionId"));
        // None of the FAQ calls reached the plugin, so only setup's initApplication entry is
        // logged.
        assertEquals(asList("initApplication:1001"), HelpShiftChannel.calls);
    }

    @Test
    public void withoutKarmaFaqTheHelpShiftChannelAnswers() {
        // Drops setup's initApplication entry so the log holds only the four calls below.
        HelpShiftChannel.calls.clear();
        manager.showSingleFaq(activity, "121", bean);
        manager.showAllFaqs(activity, bean);
        manager.showFaqSection(activity, 3, bean);
        manager.showConversation(activity, bean);
        assertEquals(asList("showSingleFaq:121", "showAllFaqs", "showFaqSection:3", "showConversation"), HelpShiftChannel.calls);
        // No intent was started, so with the switch off nothing opens the web FAQ page.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
