/*
 * Opens pages of the configured FAQ site in the device's browser. initApplication and initCSSDK
 * store the app and game ids that every page URL carries; until they run, both are empty strings.
 * login only checks that a FAQ URL is set. Each show method maps to one page name plus an optional
 * extra parameter, and openPage builds and opens the URL.
 */
package com.jaltevia.cs;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.jaltevia.bean.DataBean;
import com.jaltevia.core.ChannelInfo;
import com.jaltevia.core.Logger;

import csdk.CustomerServiceChannel;

/**
 * The in-house FAQ, always the first customer-service channel. Each call opens the FAQ page
 * (settings: faqUrl) in the browser with the app, the game's user and role, and what to show.
 */
public class KarmaFaq extends CustomerServiceChannel {
    private static String TAG = "KarmaFaq";
    private String appId = "";
    private String gameId = "";

    @Override
    public void initApplication(Context context, String appId, Application application) {
        this.appId = appId;
    }

    @Override
    public void initCSSDK(Activity activity, String gameId) {
        this.gameId = gameId;
    }

    /**
     * The page needs no login; it can be opened once a FAQ page is configured.
     */
    @Override
    public boolean login(Activity activity) {
        return !TextUtils.isEmpty(ChannelInfo.getFaqUrl());
    }

    @Override
    public void showConversation(Activity activity, DataBean bean) {
        openPage(activity, bean, "conversation", null, null);
    }

    @Override
    public void showAllFaqs(Activity activity, DataBean bean) {
        openPage(activity, bean, "faqs", null, null);
    }

    @Override
    public void showSingleFaq(Activity activity, String msgId, DataBean bean) {
        openPage(activity, bean, "faq", "faqId", msgId);
    }

    @Override
    public void showFaqSection(Activity activity, int faqType, DataBean bean) {
        // The section number is sent as text, so faqType 3 becomes sectionId=3.
        openPage(activity, bean, "section", "sectionId", String.valueOf(faqType));
    }

    /**
     * Parameters are appended to any query faqUrl already has, with the extra key last. Any
     * failure is logged and dropped, so the caller gets no error: for example a malformed faqUrl,
     * a null bean, or no activity that can view the URL.
     */
    private void openPage(Activity activity, DataBean bean, String page, String key, String value) {
        try {
            Uri.Builder builder = Uri.parse(ChannelInfo.getFaqUrl()).buildUpon()
                    .appendQueryParameter("page", page)
                    .appendQueryParameter("appId", appId)
                    .appendQueryParameter("gameId", gameId)
                    .appendQueryParameter("lang", ChannelInfo.getLanguage())
                    .appendQueryParameter("userId", bean.getUserId())
                    .appendQueryParameter("roleId", bean.getRoleId())
                    .appendQueryParameter("serverId", bean.getZoneId());
            if (key != null) {
                builder.appendQueryParameter(key, value);
            }
            Logger.log(TAG, "openPage:" + page);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, builder.build()));
        } catch (Exception e) {
            Logger.logError("KarmaFaq-openPage:" + e.toString());
        }
    }
}
