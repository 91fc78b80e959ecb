/*
 * Base type for one ad-network integration, driven by AdManager, which forwards app startup,
 * activity lifecycle, ad load, show and validity checks, and event tracking to each subclass.
 * Subclasses must implement initAdSDK, onCreate, onPause and onResume. Every other hook does
 * nothing by default, and isAdValid returns false by default.
 */
package adsdk;

import android.app.Activity;
import android.content.Context;

import com.jaltevia.ad.core.bean.EventBean;
import com.jaltevia.callback.ADCB;

public abstract class AdChannel
{
  public abstract void initAdSDK(Activity activity);
  
  public void initApplication(Context context) {}
  
  public boolean isAdValid(String adUnitId)
  {
    return false;
  }
  
  public void loadAd(Activity activity, ADCB adCB, String adUnitId, int paramInt) {}
  
  public abstract void onCreate(Activity activity);
  
  public void onDestroy(Activity activity) {}
  
  public abstract void onPause(Activity activity);
  
  public abstract void onResume(Activity activity);
  
  public void onStart(Activity activity) {}
  
  public void onStop(Activity activity) {}
  
  public void showAd(String adUnitId, String paramString2) {}
  
  public void trackEvent(EventBean eventBean) {}
  
  public void trackEventByToken(String eventToken) {}
  
  public void firstOpenApp() {}
  
  public void buy(String paramString1, double paramDouble, String paramString2) {}
}
