/*
 * Holds the game-SDK plugins named in the channel config and forwards each game or lifecycle call
 * to all of them in list order. initChannels must run first, because it clears the list,
 * instantiates each configured class by reflection and calls its initSDK with the given bean.
 * Until then, every forwarding method loops over an empty list and does nothing. The list is
 * public, so outside code can also change which plugins receive calls.
 */
package gamesdk.dispatch;

import android.content.Context;
import android.content.Intent;

import com.jaltevia.bean.UploadDataBean;
import com.jaltevia.core.ChannelInfo;
import com.jaltevia.core.Logger;
import com.jaltevia.core.StringTable;
import com.jaltevia.gs.bean.GSBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class GSDistributor {
    /**
     * Raw list of GSChannel instances; each forwarder casts elements back, so any other element
     * type fails with ClassCastException on the next forward.
     */
    public List channels = new ArrayList();

    public GSDistributor() {
    }

    /**
     * Returns null for a missing or empty config or when reading it throws, so the caller treats
     * all three cases alike.
     */
    private String readChannelConfig(Context context) {
        String channelConfig = "";

        try {
            String config = ChannelInfo.getGsChannelConfig();
            if (config == null) {
                return null;
            } else if (config.isEmpty()) {
                return null;
            } else {
                channelConfig = config;
            }
        } catch (Exception e) {
            Logger.logError("GSDistribute-initChannelImpl:" + e.toString());
            return null;
        }

        return channelConfig;
    }

    public void initChannels(Context context, GSBean bean) {
        // Clearing first means a second initChannels replaces the plugins instead of adding
        // duplicates.
        this.channels.clear();

        try {
            String channelConfig = readChannelConfig(context);
            if (channelConfig != null) {
                JSONArray array = new JSONArray(channelConfig);

                // Each plugin is added before its initSDK runs, so a plugin whose initSDK throws
                // stays registered while the rest of the array is skipped.
                for (int i = 0; i < array.length(); ++i) {
                    // Each entry must hold a class name under the StringTable key, and that class
                    // needs a no-argument constructor and must extend GSChannel; a bad entry ends
                    // the loop through the catch below.
                    GSChannel gsChannel = (GSChannel) Class.forName(array.getJSONObject(i).getString(StringTable.strings[178])).newInstance();
                    this.channels.add(gsChannel);
                    gsChannel.initSDK(context, bean);
                }
            }
        } catch (Exception e) {
            // Errors are only logged; the caller gets no signal that setup stopped early.
            Logger.logError("GSDistribute-GsInit:" + e.toString());
        }

    }

    public void createRole2(Context context, GSBean bean) {
        // Plugins are called in config order; an exception from one propagates, and the later
        // plugins in this and every other forwarder are not called.
        for (int i = 0; i < this.channels.size(); ++i) {
            ((GSChannel) this.channels.get(i)).createRole(context, bean);
        }

    }

    public void exit2(Context context, GSBean bean) {
        for (int i = 0; i < this.channels.size(); ++i) {
            ((GSChannel) this.channels.get(i)).exit(context, bean);
        }

    }

    public void levelUp2(Context context, GSBean bean) {
        for (int i = 0; i < this.channels.size(); ++i) {
            ((GSChannel) this.channels.get(i)).levelUp(context, bean);
        }

    }

    public void loginGame2(Context context, GSBean bean) {
        for (int i = 0; i < this.channels.size(); ++i) {
            ((GSChannel) this.channels.get(i)).loginGame(context, bean);
        }

    }

    public void logout2(Context context, GSBean bean) {
        for (int i = 0; i < this.channels.size(); ++i) {
            ((GSChannel) this.channels.get(i)).logout(context, bean);
        }

    }

    public void moneyChange2(Context context, GSBean bean) {
        for (int i = 0; i < this.channels.size(); ++i) {
            ((GSChannel) this.channels.get(i)).moneyChange(context, bean);
        }

    }

    /**
     * Passes the request code and Intent through unchanged to every plugin.
     */
    public void onActivityResult2(Context context, int requestCode, Intent intent, GSBean bean) {
        for (int i = 0; i < this.channels.size(); ++i) {
            ((GSChannel) this.channels.get(i)).onActivityResult(context, requestCode, intent, bean);
        }

    }

    public void onCreate2(Context context, GSBean bean) {
        for (int i = 0; i < this.channels.size(); ++i) {
            ((GSChannel) this.channels.get(i)).onCreate(context, bean);
        }

    }

    public void onDestroy2(Context context, GSBean bean) {
        for (int i = 0; i < this.channels.size(); ++i) {
            ((GSChannel) this.channels.get(i)).onDestroy(context, bean);
        }

    }

    public void onNewIntent2(Context context, GSBean bean) {
        for (int i = 0; i < this.channels.size(); ++i) {
            ((GSChannel) this.channels.get(i)).onNewIntent(context, bean);
        }

    }

    public void onPause2(Context context, GSBean bean) {
        for (int i = 0; i < this.channels.size(); ++i) {
            ((GSChannel) this.channels.get(i)).onPause(context, bean);
        }

    }

    public void onRestart2(Context context, GSBean bean) {
        for (int i = 0; i < this.channels.size(); ++i) {
            ((GSChannel) this.channels.get(i)).onRestart(context, bean);
        }

    }

    public void onResume2(Context context, GSBean bean) {
        for (int i = 0; i < this.channels.size(); ++i) {
            ((GSChannel) this.channels.get(i)).onResume(context, bean);
        }

    }

    public void onStart2(Context context, GSBean bean) {
        for (int i = 0; i < this.channels.size(); ++i) {
            ((GSChannel) this.channels.get(i)).onStart(context, bean);
        }

    }

    public void onStop2(Context context, GSBean bean) {
        for (int i = 0; i < this.channels.size(); ++i) {
            ((GSChannel) this.channels.get(i)).onStop(context, bean);
        }

    }

    public void pay2(Context context, GSBean gsBean) {
        for (int i = 0; i < this.channels.size(); ++i) {
            GSChannel gsChannel = (GSChannel) this.channels.get(i);
            gsChannel.pay(context, gsBean);

        }

    }

    public void sceneComplete2(Context context, GSBean bean) {
        // Logging the plugin count first shows whether initChannels loaded anything.
        Logger.log("gsdistribute :gssize:", this.channels.size());

        for (int i = 0; i < this.channels.size(); ++i) {
            ((GSChannel) this.channels.get(i)).sceneComplete(context, bean);
        }

    }

    /**
     * Plugins that do not override sendGameEvent ignore this, because the base method is empty.
     */
    public void sendGameEvent2(Context context, UploadDataBean bean) {
        for (int i = 0; i < this.channels.size(); ++i) {
            ((GSChannel) this.channels.get(i)).sendGameEvent(context, bean);
        }

    }

    /**
     * Same for SDK-internal events.
     */
    public void sendSdkInnerEvent2(Context context, UploadDataBean bean) {
        for (int i = 0; i < this.channels.size(); ++i) {
            ((GSChannel) this.channels.get(i)).sendSdkInnerEvent(context, bean);
        }

    }

    public void userDefinedEvent2(Context context, GSBean bean) {
        for (int i = 0; i < this.channels.size(); ++i) {
            ((GSChannel) this.channels.get(i)).userDefinedEvent(context, bean);
        }

    }
}
