/*
 * Records every AdChannel call into one static list shared by all instances and subclasses, such
 * as AdManagerTest.Plain. Each record is the class simple name, a colon, the call name and its key
 * arguments, so a test can check which channel got which call and in what order. isAdValid always
 * answers true, and getInstance hands out a single static instance.
 */
package com.jaltevia.ad.imply;

import android.app.Activity;
import android.content.Context;

import com.jaltevia.ad.core.bean.EventBean;
import com.jaltevia.callback.ADCB;

import java.util.ArrayList;
import java.util.List;

import adsdk.AdChannel;

/** Test ad channel named as AdManager's Admob networks (built through getInstance); records every call. */
public class AdmobChannel extends AdChannel {
    public static final List<String> calls = new ArrayList<>();
    private static final AdmobChannel instance = new AdmobChannel();

    public static AdmobChannel getInstance() {
        return instance;
    }

    private void record(String call) {
        // getClass() names the runtime class, so a subclass records under its own name rather than
        // AdmobChannel.
        calls.add(getClass().getSimpleName() + ":" + call);
    }

    @Override public void initAdSDK(Activity a) { record("initAdSDK"); }
    @Override public void initApplication(Context c) { record("initApplication"); }
    @Override public boolean isAdValid(String s) { record("isAdValid:" + s); return true; }
    /**
     * Records the slot and the int but not the callback, which is never invoked.
     */
    @Override public void loadAd(Activity a, ADCB cb, String s, int i) { record("loadAd:" + s + ":" + i); }
    @Override public void onCreate(Activity a) { record("onCreate"); }
    @Override public void onDestroy(Activity a) { record("onDestroy"); }
    @Override public void onPause(Activity a) { record("onPause"); }
    @Override public void onResume(Activity a) { record("onResume"); }
    @Override public void onStart(Activity a) { record("onStart"); }
    @Override public void onStop(Activity a) { record("onStop"); }
    @Override public void showAd(String s, String t) { record("showAd:" + s); }
    @Override public void trackEvent(EventBean e) { record("trackEvent:" + e.getEventName()); }
    @Override public void trackEventByToken(String t) { record("trackEventByToken:" + t); }
}
