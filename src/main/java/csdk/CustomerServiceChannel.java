/*
 * Base type for one customer-service plugin. CustomerServiceManager creates instances by
 * reflection and calls initApplication, initCSSDK and login on every one, while the show methods
 * are routed to channels chosen by class name.
 */
package csdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.jaltevia.bean.DataBean;
import com.jaltevia.callback.CSUnReadCountCB;

public abstract class CustomerServiceChannel {

    /**
     * 客服SDK初始化
     */
    abstract public void initApplication(Context context, String appId, Application application);

    /**
     * 客服SDK初始化
     */
    abstract public void initCSSDK(Activity activity, String gameId);

    /**
     * 登录
     */
    abstract public boolean login(Activity activity);

    /**
     * Empty default, so a channel that does not override it never calls the callback.
     */
    public void getUnReadMsgCount(Activity activity, CSUnReadCountCB countCB) {
    }

    abstract public void showConversation(Activity activity, DataBean bean);

    abstract public void showAllFaqs(Activity activity, DataBean bean);

    abstract public void showSingleFaq(Activity activity, String msgId, DataBean bean);

    abstract public void showFaqSection(Activity activity, int faqType, DataBean bean);
}
