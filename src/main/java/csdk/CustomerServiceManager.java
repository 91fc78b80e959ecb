/*
 * Fans customer-service calls out to a list of CustomerServiceChannel plugins built by reflection.
 * initApplication must run first, because it fills the static channel list through initChannels;
 * before that, the other methods only log, return false or do nothing. Setup calls go to every
 * channel. The show calls pick targets by class name: the KarmaFaq class when the KarmaFaq flag is
 * set, and otherwise channels whose name contains a fixed substring.
 */
package csdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.jaltevia.bean.DataBean;
import com.jaltevia.callback.CSUnReadCountCB;
import com.jaltevia.core.ChannelInfo;
import com.jaltevia.core.Logger;
import com.jaltevia.core.StringTable;
import com.jaltevia.cs.KarmaFaq;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客服SDK管理
 */
public class CustomerServiceManager {

    /**
     * Eager singleton behind a private constructor, though the channel list is static and would be
     * shared by any instance anyway.
     */
    private static final CustomerServiceManager instance = new CustomerServiceManager();

    public static CustomerServiceManager getInstance() {
        return instance;
    }

    private CustomerServiceManager() {
    }

    private static String tag = "客服SDK";

    /**
     * Null until initChannels first runs; the null checks in each method use that to detect calls
     * made before initialization.
     */
    private static ArrayList<CustomerServiceChannel> channelList = null;

    /**
     * Chooses the target of the three FAQ show methods and defaults to false; showConversation and
     * getUnReadMsgCount do not read it.
     */
    private boolean isKarmaFaqOpen = false;

    public boolean isKarmaFaqOpen() {
        return isKarmaFaqOpen;
    }

    public void setKarmaFaqOpen(boolean karmaFaqOpen) {
        isKarmaFaqOpen = karmaFaqOpen;
    }

    public void getUnReadMsgCount(Activity activity, CSUnReadCountCB countCB) {
        // getClass().toString() yields "class " plus the name, so this substring test matches what
        // getName() would; every matching channel is asked, not only the first.
        if (channelList != null) {
            for (CustomerServiceChannel channel : channelList) {
                if (channel.getClass().toString().contains("HelpShift")) {
                    channel.getUnReadMsgCount(activity, countCB);
                }
            }
        }
    }

    /**
     * 客服SDK初始化
     */
    public void initApplication(Context context, String appId, Application application) {
        // The list is rebuilt first, so repeating this call replaces the channels instead of
        // appending duplicates.
        initChannels(context);
        if (channelList != null) {
            for (CustomerServiceChannel channel : channelList) {
                channel.initApplication(context, appId, application);
            }
        } else {
            Logger.log(tag, "Exception：channelList为null");
        }
    }

    /**
     * 客服SDK初始化
     */
    public boolean initCSSDK(Activity activity, String gameId) {
        // Returns false only when the channel list was never built; otherwise true once every
        // channel's initCSSDK has returned.
        if (channelList != null) {
            for (CustomerServiceChannel channel : channelList) {
                channel.initCSSDK(activity, gameId);
            }
        } else {
            Logger.log(tag, "Exception：channelList为null");
            return false;
        }
        return true;
    }

    public void initChannels(Context context) {
        if (channelList == null) {
            channelList = new ArrayList<>();
        }
        channelList.clear();

        try {
            // KarmaFaq is added first and unconditionally, so it stays present when the config is
            // missing or malformed.
            CustomerServiceChannel channel = KarmaFaq.class.newInstance();
            channelList.add(channel);

            String csConfig = ChannelInfo.getCsChannelConfig();
            // A null or empty config leaves KarmaFaq as the only channel.
            if (csConfig != null && !TextUtils.isEmpty(csConfig)) {
                JSONArray json = new JSONArray(csConfig);
                int count = json.length();
                Logger.log("CSCount：", count);
                // Example: a three-entry array whose second name fails the filter adds the first
                // and third classes, giving three channels counting KarmaFaq.
                for (int i = 0; i < count; ++i) {
                    JSONObject object = json.getJSONObject(i);
                    String pluginName = object.getString(StringTable.strings[141]);
                    if (pluginName != null) {
                        if (pluginName.contains(StringTable.strings[112])) {
                            Logger.log(tag, "initCsImplementChilds-pluginName::" + pluginName);
                            // The named class needs a public no-argument constructor and must
                            // extend CustomerServiceChannel; otherwise the exception ends the
                            // loop, keeping the channels added so far.
                            CustomerServiceChannel sdk = (CustomerServiceChannel) Class.forName(pluginName).newInstance();
                            channelList.add(sdk);
                        }
                    }
                }
            } else {
                Logger.log("ChannelcS is null", "");
            }
        } catch (Exception e) {
            Logger.logError("CSSDK-initCsImplementChilds:" + e.toString());
        }
        Logger.log(tag, "initCsImplementChilds size" + channelList.size());
    }

    /**
     * 登录
     */
    public void login(Activity activity) {
        if (channelList != null) {
            for (CustomerServiceChannel channel : channelList) {
                // The boolean each channel returns is discarded.
                channel.login(activity);
            }
        } else {
            Logger.log(tag, "Exception：channelList为null");
        }
    }

    public void showConversation(Activity activity, DataBean bean) {
        if (channelList != null) {
            for (CustomerServiceChannel channel : channelList) {
                // Stops at the first name-matched channel, so at most one conversation is opened.
                if (channel.getClass().getName().contains("HelpShift")) {
                    channel.showConversation(activity, bean);
                    break;
                }
            }
        } else {
            Logger.log(tag, "Exception：channelList为null");
        }
    }

    public void showAllFaqs(Activity activity, DataBean bean) {
        if (channelList != null) {
            if (isKarmaFaqOpen) {
                Logger.log(tag, "karmaFaq当前是开着的");
                for (CustomerServiceChannel channel : channelList) {
                    String channelName = channel.getClass().getName();
                    Logger.log(tag, "遍历cs实现类：" + channelName);
                    // Exact match on the fully qualified KarmaFaq name, unlike the substring test
                    // in the other branch.
                    if (channelName.equals("com.jaltevia.cs.KarmaFaq")) {
                        Logger.log(tag, "找到遍历cs实现类" + channelName);
                        channel.showAllFaqs(activity, bean);
                        break;
                    }
                }
            } else {
                Logger.log(tag, "karmaFaq当前是关着的");
                for (CustomerServiceChannel channel : channelList) {
                    if (channel.getClass().getName().contains("HelpShift")) {
                        channel.showAllFaqs(activity, bean);
                        break;
                    }
                }
            }
        } else {
            Logger.log(tag, "Exception：channelList为null");
        }
    }

    public void showSingleFaq(Activity activity, String msgId, DataBean bean) {
        if (channelList != null) {
            if (isKarmaFaqOpen) {
                for (CustomerServiceChannel channel : channelList) {
                    String channelName = channel.getClass().getName();
                    if (channelName.equals("com.jaltevia.cs.KarmaFaq")) {
                        Logger.log(tag, "找到遍历cs实现类" + channelName);
                        String channelId = ChannelInfo.getChannelId(activity);
                        String subChannelId = ChannelInfo.getSubChannelId(activity);
                        // For these two channel and sub-channel pairs, FAQ id "121" becomes "2".
                        // For example, ids 10002 and 40002 with msgId "121" show FAQ "2". The
                        // return here has the same effect as break, because nothing follows the
                        // loop.
                        if (channelId.equals("10002") && subChannelId.equals("40000") && msgId.equals("121")) {
                            channel.showSingleFaq(activity, String.valueOf(2), bean);
                            return;
                        }
                        if (channelId.equals("10002") && subChannelId.equals("40002") && msgId.equals("121")) {
                            channel.showSingleFaq(activity, String.valueOf(2), bean);
                            return;
                        }
                        channel.showSingleFaq(activity, msgId, bean);
                        break;
                    }
                }
            } else {
                for (CustomerServiceChannel channel : channelList) {
                    // No break, so every name-matched channel shows the FAQ, unlike
                    // showConversation.
                    if (channel.getClass().getName().contains("HelpShift")) {
                        channel.showSingleFaq(activity, msgId, bean);
                    }
                }
            }
        } else {
            Logger.log(tag, "Exception：channelList为null");
        }
    }

    public void showFaqSection(Activity activity, int faqType, DataBean bean) {
        if (channelList != null) {
            if (isKarmaFaqOpen) {
                for (CustomerServiceChannel channel : channelList) {
                    String channelName = channel.getClass().getName();
                    if (channelName.equals("com.jaltevia.cs.KarmaFaq")) {
                        Logger.log(tag, "找到遍历cs实现类" + channelName);
                        channel.showFaqSection(activity, faqType, bean);
                        break;
                    }
                }
            } else {
                for (CustomerServiceChannel channel : channelList) {
                    // Every matching channel is called here, while the KarmaFaq branch stops at
                    // its first match.
                    if (channel.getClass().getName().contains("HelpShift")) {
                        channel.showFaqSection(activity, faqType, bean);
                    }
                }
            }
        } else {
            Logger.log(tag, "Exception：channelList为null");
        }
    }
}
