/*
 * Process-wide singleton that owns the list of ad channels and fans each call out to them.
 * initApplication must run first: it reads channel descriptors through AdUtils.loadAdInfos, builds
 * each named class by reflection, and then calls initApplication on every channel it created.
 * Until then channels is null, so every other method only logs, and the boolean ones return false.
 * Lifecycle and tracking calls reach every channel in list order, while loadAd, showAd and
 * isAdValid choose channels by pairing an adType code with a substring of the channel's class
 * name. Each per-channel call has its own try/catch, so a failing channel is logged and the others
 * still run.
 */
package adsdk;

import android.app.Activity;
import android.content.Context;

import com.jaltevia.ad.core.bean.EventBean;
import com.jaltevia.ad.core.bean.InfoBean;
import com.jaltevia.callback.ADCB;
import com.jaltevia.core.PrefsUtil;
import com.jaltevia.core.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

public class AdManager
{
  /**
   * Created eagerly when the class loads; with the private constructor below, getInstance always
   * returns this one object.
   */
  private static final AdManager instance = new AdManager();
  /**
   * Descriptors from the last initApplication call; null when no configuration could be loaded.
   */
  private ArrayList adInfos;
  /**
   * Null until initApplication runs; the order of entries follows the descriptor order, which sets
   * the order in which channels are called.
   */
  private ArrayList channels;
  private String tag = "广告SDK";
  
  private AdManager() {}
  
  public static AdManager getInstance()
  {
    return instance;
  }
  
  /**
   * Returns true whenever the list exists, even when every channel threw (each failure is only
   * logged). Returns false only before initApplication.
   */
  public boolean initAdSdk(Activity activity)
  {
    if (this.channels != null)
    {
      Iterator iterator = this.channels.iterator();
      while (iterator.hasNext())
      {
        AdChannel adChannel = (AdChannel)iterator.next();
        try
        {
          adChannel.initAdSDK(activity);
        }
        catch (Exception exception)
        {
          Logger.logError("ADSDK-initAdSDK:" + exception.toString());
        }
      }
      return true;
    }
    Logger.log("广告SDK", "Exception：channelList为null");
    return false;
  }
  
  public void initApplication(Context context)
  {
    // Null here means the JSON was missing or empty or could not be parsed.
    this.adInfos = AdUtils.loadAdInfos(context);
    // Created before the null check, so with no descriptors the list is empty rather than null:
    // later calls then reach no channel, and initAdSdk still returns true.
    this.channels = new ArrayList();
    if (this.adInfos != null)
    {
      Iterator iterator = this.adInfos.iterator();
      while (iterator.hasNext())
      {
        InfoBean adInfo = (InfoBean)iterator.next();
        try
        {
          // A null class name makes the contains call below throw a NullPointerException, which
          // the generic catch logs before moving on to the next descriptor.
          String className = adInfo.getAdClassName();
          Logger.log("广告SDK", "QQQQQQQQQ == " + className);
          Class channelClass;
          Method getInstanceMethod;
          AdChannel adChannel;
          // Known networks expose a singleton via getInstance(); others are instantiated directly
          if (className.contains("com.jaltevia.ad.imply.Mopub")) {
            // A null result skips this descriptor and logs nothing.
            channelClass = PrefsUtil.loadClass(className);
            if (channelClass != null)  {
              // getMethod throws NoSuchMethodException when the method is absent, and the generic
              // catch below logs it. invoke(null) only works because getInstance is static.
              getInstanceMethod = channelClass.getMethod("getInstance");
              if (getInstanceMethod != null) {
                // A class that is not an AdChannel fails this cast with ClassCastException, and
                // exceptions thrown inside getInstance arrive wrapped in
                // InvocationTargetException; the generic catch logs both cases.
                adChannel = (AdChannel) getInstanceMethod.invoke(null);
                this.channels.add(adChannel);
              }
            }
          }
          else if (className.contains("com.jaltevia.ad.imply.Maxmob")) {
            // Matching uses contains, so any class name that includes this prefix, such as one
            // with extra characters after it, takes the getInstance path.
            channelClass = PrefsUtil.loadClass(className);
            if (channelClass != null) {
              getInstanceMethod = channelClass.getMethod("getInstance");
              if (getInstanceMethod != null) {
                adChannel = (AdChannel) getInstanceMethod.invoke(null);
                this.channels.add(adChannel);
              }
            }
          } else if (className.contains("com.jaltevia.ad.imply.Admob")) {
            channelClass = PrefsUtil.loadClass(className);
            if (channelClass != null) {
              getInstanceMethod = channelClass.getMethod("getInstance");
              if (getInstanceMethod != null)
              {
                adChannel = (AdChannel) getInstanceMethod.invoke(null);
                this.channels.add(adChannel);
              }
            }
          } else {
            // Any other class is loaded with Class.forName and built through its no-argument
            // constructor, so it needs an accessible nullary constructor, or newInstance throws
            // one of the reflective exceptions caught below.
            channelClass = Class.forName(className);
            adChannel = (AdChannel) channelClass.newInstance();
            this.channels.add(adChannel);
          }
        }
        catch (InstantiationException exception)
        {
          Logger.logError("ADSDK-initApplication:" + exception.toString());
        }
        catch (IllegalAccessException exception)
        {
          Logger.logError("ADSDK-initApplication:" + exception.toString());
        }
        catch (ClassNotFoundException exception)
        {
          Logger.logError("ADSDK-initApplication:" + exception.toString());
        }
        catch (Exception exception)
        {
          Logger.logError("ADSDK-initApplication:" + exception.toString());
        }
      }
      if (this.channels != null)
      {
        // This second pass starts only after every channel has been built, so each channel's
        // initApplication runs with the full list already in place; a channel that throws here
        // stays in the list.
        Iterator adChannelIterator = this.channels.iterator();
        while (adChannelIterator.hasNext())
        {
          AdChannel adChannel = (AdChannel)adChannelIterator.next();
          try
          {
            adChannel.initApplication(context);
          }
          catch (Exception exception)
          {
            Logger.logError("ADSDK-initApplication:" + exception.toString());
          }
        }
      }
    }
    else
    {
      // Reached only when loadAdInfos returned null; channels is still the empty list created
      // above.
      Logger.log("广告SDK", "Exception：initApplication>adChilds为null");
    }
  }
  
  /**
   * Returns the answer of the first channel in list order whose class name matches adType, so
   * later matching channels are never asked. It returns false when no channel matches or channels
   * is null, and a channel that throws is logged and skipped.
   */
  public boolean isAdValid(int adType, String adUnitId)
  {
    if (this.channels != null)
    {
      Iterator iterator = this.channels.iterator();
      while (iterator.hasNext())
      {
        AdChannel adChannel = (AdChannel)iterator.next();
        try
        {
          // getClass().toString() yields "class " plus the fully qualified name, so the substring
          // test also sees the package path.
          String className = adChannel.getClass().toString();
          // Accepted codes are 0 and 1 here and 3 and 4 below. A code of 2 or any other value
          // matches no channel, and the method falls through to false.
          if ((className.contains("FacebookAD") && adType == 1) || (className.contains("Admob") && adType == 0) )
            return adChannel.isAdValid(adUnitId);
          else if (className.contains("Mopub") && adType == 3 || className.contains("Max") && adType == 4) {
              return adChannel.isAdValid(adUnitId);
          }
        }
        catch (Exception exception)
        {
          Logger.logError("ADSDK-isAdValid:" + exception.toString());
        }
      }
    }else  Logger.log("广告SDK", "Exception channelList null");
    return false;
  }
  
  /**
   * Unlike isAdValid, every matching channel receives the call, not just the first. adCB and
   * paramInt2 are passed on unchanged as the channel's callback and int argument.
   */
  public void loadAd(Activity activity, ADCB adCB, String adUnitId, int adType, int paramInt2)
  {
    if (this.channels != null)
    {
      Iterator iterator = this.channels.iterator();
      while (iterator.hasNext())
      {
        AdChannel adChannel = (AdChannel)iterator.next();
        try
        {
          String className = adChannel.getClass().toString();
          // Uses the same four type-to-substring pairings as isAdValid; for example, adType 3
          // reaches only channels whose class string contains the substring paired with 3.
          if ((className.contains("FacebookAD") && adType == 1) || (className.contains("Admob") && adType == 0) || (className.contains("Mopub") && adType == 3) || (className.contains("Max") && adType == 4)) {
            adChannel.loadAd(activity, adCB, adUnitId, paramInt2);
          }
        }
        catch (Exception exception)
        {
          Logger.logError("ADSDK-loadAd:" + exception.toString());
        }
      }
    } else Logger.log("广告SDK", "Exception channelList null");
  }
  
  /**
   * Each lifecycle forwarder below calls every channel in list order, regardless of adType.
   */
  public void onCreate(Activity activity)
  {
    if (this.channels != null)
    {
      Iterator iterator = this.channels.iterator();
      while (iterator.hasNext())
      {
        AdChannel adChannel = (AdChannel)iterator.next();
        try
        {
          adChannel.onCreate(activity);
        }
        catch (Exception exception)
        {
          Logger.logError("ADSDK-onCreate:" + exception.toString());
        }
      }
    }
    else {
      Logger.log("广告SDK", "Exception：onCreate>:channelList为null");
    }
  }
  
  /**
   * A channel that does not override onDestroy gets the no-op from AdChannel.
   */
  public void onDestroy(Activity activity)
  {
    if (this.channels != null)
    {
      Iterator iterator = this.channels.iterator();
      while (iterator.hasNext())
      {
        AdChannel adChannel = (AdChannel)iterator.next();
        try
        {
          adChannel.onDestroy(activity);
        }
        catch (Exception exception)
        {
          Logger.logError("ADSDK-onDestroy:" + exception.toString());
        }
      }
    }
    else {
      Logger.log("广告SDK", "Exception：onDestroy>channelList为null");
    }
  }
  
  /**
   * onPause is abstract in AdChannel, so every channel in the list implements it.
   */
  public void onPause(Activity activity)
  {
    if (this.channels != null)
    {
      Iterator iterator = this.channels.iterator();
      while (iterator.hasNext())
      {
        AdChannel adChannel = (AdChannel)iterator.next();
        try
        {
          adChannel.onPause(activity);
        }
        catch (Exception exception)
        {
          Logger.logError("ADSDK-onPause:" + exception.toString());
        }
      }
    }
    else {
      Logger.log("广告SDK", "Exception：onPause:channelList为null");
    }
  }
  
  /**
   * Same all-channel fan-out as onPause.
   */
  public void onResume(Activity activity)
  {
    if (this.channels != null)
    {
      Iterator iterator = this.channels.iterator();
      while (iterator.hasNext())
      {
        AdChannel adChannel = (AdChannel)iterator.next();
        try
        {
          adChannel.onResume(activity);
        }
        catch (Exception exception)
        {
          Logger.logError("ADSDK-onResume:" + exception.toString());
        }
      }
    }
    else {
      Logger.log("广告SDK", "Exception：onResume:channelList为null");
    }
  }
  
  /**
   * Same fan-out; channels without an override do nothing.
   */
  public void onStart(Activity activity)
  {
    if (this.channels != null)
    {
      Iterator iterator = this.channels.iterator();
      while (iterator.hasNext())
      {
        AdChannel adChannel = (AdChannel)iterator.next();
        try
        {
          adChannel.onStart(activity);
        }
        catch (Exception exception)
        {
          Logger.logError("ADSDK-onStart:" + exception.toString());
        }
      }
    }
    else {
      Logger.log("广告SDK", "Exception：onStart:channelList为null");
    }
  }
  
  /**
   * Same fan-out as onStart.
   */
  public void onStop(Activity activity)
  {
    if (this.channels != null)
    {
      Iterator iterator = this.channels.iterator();
      while (iterator.hasNext())
      {
        AdChannel adChannel = (AdChannel)iterator.next();
        try
        {
          adChannel.onStop(activity);
        }
        catch (Exception exception)
        {
          Logger.logError("ADSDK-onStop:" + exception.toString());
        }
      }
    }
    else {
      Logger.log("广告SDK", "Exception：onStop>channelList为null");
    }
  }
  
  /**
   * Every matching channel is told to show, using the same pairings as loadAd; paramString2 is
   * forwarded unchanged.
   */
  public void showAd(int adType, String adUnitId, String paramString2)
  {
    if (this.channels != null)
    {
      Iterator iterator = this.channels.iterator();
      while (iterator.hasNext())
      {
        AdChannel adChannel = (AdChannel)iterator.next();
        try
        {
          String className = adChannel.getClass().toString();
          if ((className.contains("FacebookAD") && adType == 1) || (className.contains("Admob") && adType == 0) || (className.contains("Mopub") && adType == 3) || (className.contains("Max") && adType == 4))
            adChannel.showAd(adUnitId, paramString2);
        }
        catch (Exception exception)
        {
          Logger.logError("ADSDK-showAd:" + exception.toString());
        }
      }
    }else  Logger.log("广告SDK", "Exception channelList null");
  }
  
  /**
   * Every channel receives the event, whatever its type.
   */
  public void trackEvent(EventBean eventBean)
  {
    if (this.channels != null)
    {
      Iterator iterator = this.channels.iterator();
      while (iterator.hasNext())
      {
        AdChannel adChannel = (AdChannel)iterator.next();
        try
        {
          adChannel.trackEvent(eventBean);
          // Runs after the channel call, so a log line appears only for channels that did not
          // throw. With a null eventBean, this call throws after the channel already received the
          // event, and the catch logs it.
          Logger.log("广告SDK", "trackEvent>" + eventBean.getEventName());
        }
        catch (Exception exception)
        {
          Logger.logError("ADSDK-trackEvent:" + exception.toString());
        }
      }
    }
    else {
      Logger.log("广告SDK", "Exception：channelList为null");
    }
  }
  
  /**
   * Forwards the token unchanged to every channel in list order.
   */
  public void trackEventByToken(String eventToken)
  {
    if (this.channels != null)
    {
      Iterator iterator = this.channels.iterator();
      while (iterator.hasNext())
      {
        AdChannel adChannel = (AdChannel)iterator.next();
        try
        {
          adChannel.trackEventByToken(eventToken);
        }
        catch (Exception exception)
        {
          Logger.logError("ADSDK-trackEventByToken:" + exception.toString());
        }
      }
    }
    else { Logger.log("广告SDK", "Exception channelList null");
    }
  }
}
