/*
 * Turns the channel JSON array from ChannelInfo into InfoBean descriptors, one per element, each
 * holding a simple name and a class name read with keys from StringTable. Returns null when the
 * JSON is null or empty, or when any element fails to parse, because getString throws on a missing
 * key. So one bad entry discards the whole list.
 */
package adsdk;

import android.content.Context;
import android.text.TextUtils;

import com.jaltevia.ad.core.bean.InfoBean;
import com.jaltevia.core.StringTable;
import com.jaltevia.core.ChannelInfo;
import com.jaltevia.core.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AdUtils
{
  public static ArrayList loadAdInfos(Context context)
  {
    try
    {
      ArrayList adInfos = new ArrayList();
      String json = ChannelInfo.getChannelJson();
      if (json != null && !TextUtils.isEmpty(json)) {
        JSONArray jsonArray = new JSONArray(json);
        int arrayLength = jsonArray.length();
        Logger.log("ADCount：", arrayLength);
        for (int i = 0; i < arrayLength; i++) {
          InfoBean adInfo = new InfoBean();
          JSONObject jsonObject = jsonArray.getJSONObject(i);
          adInfo.setAdSimpleName(jsonObject.getString(StringTable.strings[132]));
          adInfo.setAdClassName(jsonObject.getString(StringTable.strings[133]));
          adInfos.add(adInfo);
        }
        return adInfos;
      }
    }
    catch (Exception exception)
    {
      Logger.logError("AdUtils-getAdChannelChilds:" + exception.toString());
    }
    return null;
  }
}
