package adsdk;

import android.app.Activity;
import android.content.Context;

import com.jaltevia.ad.core.bean.EventBean;
import com.jaltevia.callback.ADCB;

/**
 * Base class for one ad network. Subclasses must override initAdSDK, onCreate, onPause and
 * onResume. Every other method does nothing by default, and isAdValid defaults to false.
 */
public abstract class AdChannel
{
  public abstract void initAdSDK(Activity paramActivity);
  
  public void initApplication(Context paramContext) {}
  
  public boolean isAdValid(String paramString)
  {
    return false;
  }
  
  public void loadAd(Activity paramActivity, ADCB paramADCB, String paramString, int paramInt) {}
  
  public abstract void onCreate(Activity paramActivity);
  
  public void onDestroy(Activity paramActivity) {}
  
  public abstract void onPause(Activity paramActivity);
  
  public abstract void onResume(Activity paramActivity);
  
  public void onStart(Activity paramActivity) {}
  
  public void onStop(Activity paramActivity) {}
  
  public void showAd(String paramString1, String paramString2) {}
  
  public void trackEvent(EventBean paramEventBean) {}
  
  public void trackEventByToken(String paramString) {}
  
  /**
   * AdManager does not forward these two calls to channels.
   */
  public void firstOpenApp() {}
  
  public void buy(String paramString1, double paramDouble, String paramString2) {}
}
