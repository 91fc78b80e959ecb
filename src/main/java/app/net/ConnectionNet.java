/*
 * Sends signed, device-tagged HTTP requests to the SDK backend and routes each outcome to
 * CallbackDispatcher. Each public request method starts a worker thread and builds its endpoint
 * from ChannelInfo.getBaseUrl(). It then calls getJson or postJson and passes the wrapped result
 * to a matching handle...Result method. getJson and postJson gather device details, encrypt and
 * Base64-encode them into the X-PT-BASE header through one of the create...Connection builders,
 * and return a buildResult object with a status number and a body string instead of throwing. The
 * handlers unwrap that object twice: first the transport status, then the code, message and data
 * fields of the server's JSON body, before choosing the success or failure callback.
 */
package app.net;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.jaltevia.core.ApiClient;
import com.jaltevia.core.ChannelInfo;
import com.jaltevia.core.Crypto;
import com.jaltevia.core.Logger;
import com.jaltevia.core.MD5Util;
import com.jaltevia.core.PrefsUtil;
import com.jaltevia.core.StringTable;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import plugin.CallbackDispatcher;
import plugin.PluginManager;

/**
 * Http连接工具类
 *
 */
public abstract class ConnectionNet {
    /**
     * Posts parmas as the request body, while a device description travels separately, encrypted,
     * in the X-PT-BASE header, whose value also feeds the X-PT-SIGN signature. Every path returns
     * a buildResult object, so callers branch only on its status field. That covers a missing
     * context or url, an I/O failure and a non-200 status. It blocks for up to the 60-second
     * connect and read timeouts, and Android rejects network calls on the main thread, which is
     * why every caller here runs it on a new thread.
     */
    public static JSONObject postJson(String url, String accessToken, Object parmas,Context context) {
        HttpURLConnection client = null;
        try {
            // Checked before any device field is read because most ChannelInfo calls below take
            // the context; the early result has status 400 and the message at
            // StringTable.values[243].
            if (context == null) {
                return buildResult(400, StringTable.values[243], url, "", "");
            }
            if (url == null) {
                return buildResult(400, StringTable.values[244], url, "", "");
            }

            // Device descriptor sent with every call: app and channel ids, package name and
            // version, OS, network type, hardware details, device and advertising ids, IMSI and an
            // emulator flag; idfa and idfv are always empty strings.
            JSONObject json = new JSONObject();
            json.put(StringTable.values[31],ChannelInfo.getAppId(context));
            json.put(StringTable.values[36],ChannelInfo.getChannelId(context));
            json.put("bundleId",context.getPackageName());
            json.put("packageVersion",ChannelInfo.getPackageVersion(context,false));
            json.put(StringTable.values[123],ChannelInfo.getOsVersion());
            json.put(StringTable.values[107],ChannelInfo.getNetworkType(context));
            json.put(StringTable.values[67],ChannelInfo.getBrand());
            json.put("model", ChannelInfo.getModel(context));
            json.put(StringTable.values[122],ChannelInfo.getScreenSize(context));
            json.put(StringTable.values[45], ChannelInfo.getDeviceId());
            json.put("adId", ChannelInfo.getAdId(context));
            json.put("idfa", "");
            json.put("idfv", "");
            json.put("imsi",ChannelInfo.getImsi(context));
            json.put("sdkVersion",ChannelInfo.getSdkVersion());
            json.put("isSimulate",ChannelInfo.isSimulator());
            // Crypto.encrypt turns the descriptor text into bytes, which are then Base64-encoded
            // so they can travel as a header value.
            byte[] encrypted = Crypto.encrypt(json.toString(),
                    "UTF-8");
            String parmasEnCode = Base64.encodeToString(encrypted, Base64.DEFAULT);
            // Base64.DEFAULT wraps its output every 76 characters and ends it with a newline, and
            // header values cannot hold CR or LF, so every break is removed. The signature is
            // computed over this stripped string, so the stripping must happen before the builder
            // call.
            parmasEnCode = parmasEnCode.replaceAll("\r|\n","");

            // The prefix test is case-sensitive, so an "HTTPS:" url takes the plain branch; that
            // branch still works for it, because createAuthConnection casts only to
            // HttpURLConnection, the parent type of HttpsURLConnection.
            if (url.startsWith("https:")) {
                client = createSecureAuthConnection(url, "POST",
                        parmasEnCode, accessToken, "application/json;charset=UTF-8");
            } else {
                client = createAuthConnection(url, "POST",
                        parmasEnCode, accessToken, "application/json;charset=UTF-8");
            }
            // All request headers were already set by the builder; they must be in place before
            // the connection opens.
            client.connect();

            // getOutputStream is usable here because the builder turned output on for POST.
            DataOutputStream dop = new DataOutputStream(
                    client.getOutputStream());
            Log.d("Nimbusplay","\u63a5\u53e3\u4e0a\u4f20\u7ed3\u679c\uff1a"+url);
            // parmas is sent as its toString() text in UTF-8, so a JSONObject goes out as compact
            // JSON; an exception here ends in the catch as a 400 result carrying the exception
            // text.
            dop.write(parmas.toString().getBytes("UTF-8"));
            dop.flush();
            dop.close();

            // Waits for the server's status line after the body has been written and closed.
            int responseCode = client.getResponseCode();
            // Only exactly 200 counts as success. Any other status, such as 201 or 500, returns
            // that code with the fixed message at StringTable.values[245], and the response body
            // is never read.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream is = client.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                // Reads the whole body in 1024-byte chunks; a 2500-byte reply takes reads of 1024,
                // 1024 and 452 bytes before read returns -1.
                byte[] b = new byte[1024];
                ByteArrayOutputStream datas = new ByteArrayOutputStream();
                int len = -1;
                while ((len = bis.read(b)) != -1) {
                    datas.write(b, 0, len);
                }
                is.close();
                bis.close();
                Log.d("Nimbusplay", "\u63a5\u53e3\u8fd4\u56de\u7ed3\u679c\uff1a" + url);
                // datas.toString() decodes the bytes with the platform default charset, which on
                // Android is UTF-8.
                return buildResult(200, datas.toString(), url, "", "");
            }
            return buildResult(responseCode, StringTable.values[245], url, "", "");
        } catch (Exception ex) {
            String retStr = ex.toString();
            // Timeouts are recognised by text: a SocketTimeoutException prints as
            // java.net.SocketTimeoutException plus its message, which contains TimeoutException,
            // so it maps to 408 with StringTable.values[23]; every other exception becomes 400
            // with its text as the body.
            if (retStr.contains("TimeoutException"))
                return buildResult(408, StringTable.values[23], url, "", "");
            return buildResult(400, retStr, url, "", "");
        } finally {
            // Runs on every path, including the early returns, where client is still null and
            // nothing needs releasing.
            if (client != null) {
                try {
                    client.disconnect();
                } catch (Exception e) {
                    Logger.logError("ConnectionNet-connectService:url:" + url
                            + ",parmasOri=" + "[" + "],exception:"
                            + e.toString());
                }
            }
        }
    }

    /**
     * Same flow as postJson but with GET and no body: the only payload is the encrypted device
     * descriptor in X-PT-BASE, and accessToken goes into the Authorization header. Every path,
     * including failures, returns a buildResult object.
     */
    public static JSONObject getJson(String url, String accessToken,Context context) {
        HttpURLConnection client = null;
        try {

            if (context == null) {
                return buildResult(400, StringTable.values[243], url,
                        "", "");
            }
            if (url == null) {
                return buildResult(400, StringTable.values[244], url,
                        "", "");
            }
            // Built the same way as in postJson, field by field, so a change to the descriptor has
            // to be made in both methods to keep GET and POST requests alike.
            JSONObject json = new JSONObject();
            json.put(StringTable.values[31],ChannelInfo.getAppId(context));
            json.put(StringTable.values[36],ChannelInfo.getChannelId(context));
            json.put("bundleId",context.getPackageName());
            json.put("packageVersion",ChannelInfo.getPackageVersion(context,false));
            json.put(StringTable.values[123],ChannelInfo.getOsVersion());
            json.put(StringTable.values[107],ChannelInfo.getNetworkType(context));
            json.put(StringTable.values[67],ChannelInfo.getBrand());
            json.put("model", ChannelInfo.getModel(context));
            json.put(StringTable.values[122],ChannelInfo.getScreenSize(context));
            json.put(StringTable.values[45], ChannelInfo.getDeviceId());
            json.put("adId", ChannelInfo.getAdId(context));
            json.put("idfa", "");
            json.put("idfv", "");
            json.put("imsi",ChannelInfo.getImsi(context));
            json.put("sdkVersion",ChannelInfo.getSdkVersion());
            json.put("isSimulate",ChannelInfo.isSimulator());
            byte[] encrypted = Crypto.encrypt(json.toString(),
                    "UTF-8");
            String parmasEnCode = Base64.encodeToString(encrypted, Base64.DEFAULT);
            parmasEnCode = parmasEnCode.replaceAll("\r|\n","");

           // GET keeps doOutput false in the builder; with it true, HttpURLConnection would turn
           // the request into a POST.
           if (url.startsWith("https:")) {
                client = createSecureAuthConnection(url, "GET",
                        parmasEnCode, accessToken, "application/json;charset=UTF-8");
            } else {
                client = createAuthConnection(url, "GET",
                        parmasEnCode, accessToken, "application/json;charset=UTF-8");
            }

            client.connect();

            // With no body to write, this call sends the request and waits for the status line.
            int responseCode = client.getResponseCode();
            // Same rule as in postJson: only 200 reads the body, any other status returns its code
            // with StringTable.values[245].
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream is = client.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                byte[] b = new byte[1024];
                ByteArrayOutputStream datas = new ByteArrayOutputStream();
                int len = -1;
                while ((len = bis.read(b)) != -1) {
                    datas.write(b, 0, len);
                }
                is.close();
                bis.close();
                Log.d("Nimbusplay", "\u63a5\u53e3\u8fd4\u56de\u7ed3\u679c\uff1a" + url);
                return buildResult(200, datas.toString(), url,
                        "", "");
            }
            return buildResult(responseCode, StringTable.values[245], url,
                    "", "");
        } catch (Exception ex) {
            String retStr = ex.toString();
            // Timeout detection by exception text, as in postJson: a SocketTimeoutException gives
            // 408, anything else 400 with the exception text.
            if (retStr.contains("TimeoutException"))
                return buildResult(408, StringTable.values[23], url,
                        "", "");
            return buildResult(400, retStr, url, "", "");
        } finally {
            if (client != null) {
                try {
                    client.disconnect();
                } catch (Exception e) {
                    Logger.logError("ConnectionNet-connectService:url:" + url
                            + ",parmasOri=" + "[" + "],exception:"
                            + e.toString());
                }
            }
        }
    }

    /**
     * Wraps a status number under StringTable.values[26] and a body string under
     * StringTable.values[27], the two keys every handle...Result method reads back. A non-null
     * object is always returned; if a put fails, the error is only logged and the object may lack
     * that key. Each result is also passed to Logger with its url and parmas, so full response
     * bodies reach the log.
     */
    public static JSONObject buildResult(int type, String body, String url,
            String head_infor, String parmas) {
        JSONObject result = new JSONObject();
        try {
            result.put(StringTable.values[26], type);
            result.put(StringTable.values[27], body);
        } catch (Exception e) {
            Logger.logError("ConnectionNet-getCodeInfor:" + e.toString());
        }
        Logger.log("HttpUrlConnection -", "url:" + url + ","
                + "oriParams:" + parmas + "," + "respCode:" + type + ","
                + "result:" + body);
        return result;
    }



    /**
     * Fetches the CP token on a new thread, because getJson blocks on the network, then hands the
     * result to handleGuestLoginResult, which reports through the CpToken callbacks. Those
     * callbacks therefore run on this worker thread, not the UI thread.
     */
    public static  void  requestCpToken( final String token)
    {
        System.out.println("Nimbusplay\u66f4\u65b0\u7528\u6237\u540d\u79f0");
        new Thread() {
            @Override
            public void run() {
                try {
                    Activity activity = PluginManager.getInstance()
                            .getActivity();
                    // Without a current activity there is no context for the device fields, so the
                    // failure path runs with null, which reports 400 with StringTable.values[24].
                    if (activity == null) {
                        handleGuestLoginResult(null);
                        return;
                    }


                    String url = ChannelInfo.getBaseUrl() + "nft-portal/sdk/api/v1/cp/token";
                    String deviceId = ChannelInfo.getDeviceId();
                    JSONObject result = getJson(url, token, activity);
                    // getJson always returns a buildResult object, so the device id is added under
                    // StringTable.values[13] beside the status and body.
                    if (result != null) {
                        result.put(StringTable.values[13], deviceId);
                    }
                    Log.d("Nimbusplay", url + " " + result.optInt(StringTable.values[26]));
                    handleGuestLoginResult(result);
                } catch (JSONException e) {
                    handleGuestLoginResult(null);
                    Logger.logError("LoginUtils-TaskGuestLogin"
                            + e.toString());
                }

            }
        }.start();

    }


    /**
     * Builds an unsent connection without an Authorization header, setting X-PT-DEVICE, X-PT-BASE,
     * X-PT-TS and X-PT-SIGN; the caller must connect, write any body and read the response. Any
     * failure, such as a malformed url, is logged and null is returned.
     */
    public static  HttpURLConnection createConnection(String url, String type, String param,
                                              String httpType) {
        try {
            URL _url = new URL(url);
            HttpURLConnection client= (HttpURLConnection) _url.openConnection();
            // Both connect and read wait up to 60,000 ms, so one request can take about two
            // minutes before a timeout fires.
            client.setConnectTimeout(60*1000);
            client.setReadTimeout(60*1000);
            client.setRequestMethod(type);
            client.setDoInput(true);
            // Output is enabled only for POST; for any other method it stays off so the request
            // method is kept as given.
            if (type.equals("POST"))
                client.setDoOutput(true);
            else
                client.setDoOutput(false);
            client.setUseCaches(false);
            client.setInstanceFollowRedirects(true);
            // Only the exact string application/json;charset=UTF-8 sets a content type, and the
            // header sent is plain application/json without the charset.
            if (httpType.equals("application/json;charset=UTF-8"))
                client.setRequestProperty("Content-Type",
                        "application/json");
            // The clock is read once and the value is used in both X-PT-TS and the signature, so
            // the two always match; the log line below reads the clock again and can show a
            // different number.
            long time = System.currentTimeMillis();
            String timestamp = "" + time;

            Log.d("Nimbusplay","\u8c03\u7528\u63a5\u53e3\uff1a" + url);
            client.setRequestProperty("X-PT-DEVICE", ChannelInfo.getDeviceId());
            Log.d("Nimbusplay","deviceId\uff1a" + ChannelInfo.getDeviceId());
            client.setRequestProperty("X-PT-BASE", param);
            Log.d("Nimbusplay","baseStr\uff1a" + param);
            client.setRequestProperty("X-PT-TS", timestamp);
            Log.d("Nimbusplay","System.currentTimeMillis\uff1a" + System.currentTimeMillis());
            // signature: MD5 of the encoded params, the timestamp and the sign key
            client.setRequestProperty("X-PT-SIGN", MD5Util
                    .md5(String.format("%s_%s_%s", param, timestamp, ChannelInfo.getSignKey())));
            // Computes the same MD5 again only to log it; with param abc and timestamp 12345, the
            // hashed text is abc_12345_ followed by the sign key.
            Log.d("Nimbusplay","MD5Util\uff1a"
                    + MD5Util.md5(String.format("%s_%s_%s", param, timestamp, ChannelInfo.getSignKey())));
            Logger.log(url, "\u7f51\u7edc\u7c7b\u578b" + httpType);
            return client;
        } catch (Exception e) {
            Logger.logError("ConnectionNet-getNewClient:" + e.toString());
            return null;
        }

    }

    /**
     * Same as createConnection plus an Authorization header holding accessToken exactly as given,
     * with no prefix added. postJson and getJson use it for urls that do not start with https:,
     * and null is returned on any failure.
     */
    public static  HttpURLConnection createAuthConnection(String url, String type, String param, String accessToken,
                                                   String httpType) {
        try {
            URL _url = new URL(url);
            HttpURLConnection client = (HttpURLConnection) _url.openConnection();
            client.setConnectTimeout(60 * 1000);
            client.setReadTimeout(60 * 1000);
            client.setRequestMethod(type);
            client.setDoInput(true);
            if (type.equals("POST"))
                client.setDoOutput(true);
            else
                client.setDoOutput(false);
            client.setUseCaches(false);
            client.setInstanceFollowRedirects(true);
            if (httpType.equals("application/json;charset=UTF-8"))
                client.setRequestProperty("Content-Type",
                        "application/json");
            long time = System.currentTimeMillis();
            String timestamp = "" + time;
            Log.d("Nimbusplay","\u8c03\u7528\u63a5\u53e3\uff1a" + url);
            client.setRequestProperty("X-PT-DEVICE", ChannelInfo.getDeviceId());
            // Request properties must be set before the connection opens, which is why the token
            // is added here and not by the caller.
            client.setRequestProperty("Authorization", accessToken);
            Log.d("Nimbusplay","deviceId\uff1a" + ChannelInfo.getDeviceId());
            client.setRequestProperty("X-PT-BASE", param);
            Log.d("Nimbusplay","baseStr\uff1a" + param);
            client.setRequestProperty("X-PT-TS", timestamp);
            Log.d("Nimbusplay","System.currentTimeMillis\uff1a" + System.currentTimeMillis());
            // The signature covers the encoded device string and the timestamp joined by
            // underscores with the sign key, so changing either header value alone makes it
            // mismatch.
            client.setRequestProperty("X-PT-SIGN", MD5Util
                    .md5(String.format("%s_%s_%s", param, timestamp, ChannelInfo.getSignKey())));
            Log.d("Nimbusplay","MD5Util\uff1a"
                    + MD5Util.md5(String.format("%s_%s_%s", param, timestamp, ChannelInfo.getSignKey())));
            Logger.log(url, "\u7f51\u7edc\u7c7b\u578b" + httpType);
            return client;
        } catch (Exception e) {
            Logger.logError("ConnectionNet-getNewClient:" + e.toString());
            return null;
        }

    }

    /**
     * HTTPS variant of createConnection that does not log the header values. For an http url the
     * cast to HttpsURLConnection fails, and the ClassCastException is caught, so the method
     * returns null.
     */
    public static  HttpsURLConnection createSecureConnection(String url, String type,
                                                     String param, String httpType) {
        try {
            URL _url = new URL(url);
            HttpsURLConnection client = (HttpsURLConnection) _url
                    .openConnection();
            client.setConnectTimeout(60 * 1000);
            client.setReadTimeout(60 * 1000);
            client.setRequestMethod(type);
            client.setDoInput(true);
            if (type.equals("POST"))
                client.setDoOutput(true);
            else
                client.setDoOutput(false);
            client.setUseCaches(false);
            client.setInstanceFollowRedirects(true);
            if (httpType.equals("application/json;charset=UTF-8"))
                client.setRequestProperty("Content-Type",
                        "application/json");
            long time = System.currentTimeMillis();
            String timestamp = "" + time;
            client.setRequestProperty("X-PT-DEVICE", ChannelInfo.getDeviceId());
            client.setRequestProperty("X-PT-BASE", param);
            client.setRequestProperty("X-PT-TS", timestamp);
            client.setRequestProperty("X-PT-SIGN", MD5Util
                    .md5(String.format("%s_%s_%s", param, timestamp, ChannelInfo.getSignKey())));
            Logger.log(url, "\u7f51\u7edc\u7c7b\u578b" + httpType);
            return client;
        } catch (Exception e) {
            Logger.logError("ConnectionNet-getNewClient:" + e.toString());
            return null;
        }

    }

    /**
     * HTTPS variant of createAuthConnection, chosen by postJson and getJson when the url starts
     * with https:. Any failure, including a cast failure for a non-HTTPS url, is logged and null
     * is returned.
     */
    public static  HttpsURLConnection createSecureAuthConnection(String url, String type,
                                                         String param, String accessToken, String httpType) {
        try {
            URL _url = new URL(url);
            HttpsURLConnection client = (HttpsURLConnection) _url
                    .openConnection();
            client.setConnectTimeout(60 * 1000);
            client.setReadTimeout(60 * 1000);
            client.setRequestMethod(type);
            client.setDoInput(true);
            if (type.equals("POST"))
                client.setDoOutput(true);
            else
                client.setDoOutput(false);
            client.setUseCaches(false);
            client.setInstanceFollowRedirects(true);
            if (httpType.equals("application/json;charset=UTF-8"))
                client.setRequestProperty("Content-Type",
                        "application/json");
            long time = System.currentTimeMillis();
            String timestamp = "" + time;
            client.setRequestProperty("X-PT-DEVICE", ChannelInfo.getDeviceId());
            // The token goes into Authorization unchanged, the same as in the plain builder.
            client.setRequestProperty("Authorization", accessToken);
            client.setRequestProperty("X-PT-BASE", param);
            client.setRequestProperty("X-PT-TS", timestamp);
            // Same signature as the other builders: MD5 of param, timestamp and sign key joined by
            // underscores.
            client.setRequestProperty("X-PT-SIGN", MD5Util
                    .md5(String.format("%s_%s_%s", param, timestamp, ChannelInfo.getSignKey())));
            Logger.log(url, "\u7f51\u7edc\u7c7b\u578b" + httpType);
            return client;
        } catch (Exception e) {
            Logger.logError("ConnectionNet-getNewClient:" + e.toString());
            return null;
        }

    }

    /**
     * GETs the user info endpoint on a new thread, with token as Authorization, and passes the
     * result to handleUserInfoResult, whose callbacks then run on this worker thread.
     */
    public static   void requestUserInfo( final String token) {
        System.out.println("Nimbusplay\u83b7\u53d6\u7528\u6237\u4fe1\u606f");
        new Thread() {
            @Override
            public void run() {
                try {
                    Activity activity = PluginManager.getInstance()
                            .getActivity();
                    // Without an activity, the handler receives null and reports 400 with
                    // StringTable.values[24].
                    if (activity == null) {
                        handleUserInfoResult(null);
                        return;
                    }


                    String url = ChannelInfo.getBaseUrl() + "nft-portal/sdk/api/v1/info";
                    String deviceId = ChannelInfo.getDeviceId();
                    JSONObject result = getJson(url, token, activity);
                    if (result != null) {
                        result.put(StringTable.values[13], deviceId);
                    }
                    // optInt reads the transport status that buildResult stored, for example 408
                    // after a timeout or 200 on success.
                    Log.d("Nimbusplay", url + " " + result.optInt(StringTable.values[26]));
                    handleUserInfoResult(result);
                } catch (JSONException e) {
                    handleUserInfoResult(null);
                    Logger.logError("LoginUtils-TaskGuestLogin"
                            + e.toString());
                }

            }
        }.start();

    }
    // 处理token更新结果
    public static void handleRefreshTokenResult(JSONObject info) {
        // Failures reach onRefreshTokenFailed at three levels: a null result gives 400 with
        // StringTable.values[24]; a non-200 transport status passes that status and the raw body;
        // a body that does not parse passes the status and the raw text.
        if (info != null) {
            int type = info.optInt(StringTable.values[26]);
            String content = info.optString(StringTable.values[27]);
            if (type == 200) {
                try {


                    // The server body is JSON with a code under StringTable.values[213], a message
                    // under [214] and a data string under [157]; missing fields default to 0 and
                    // empty strings, so a body without a code falls into a failure branch with
                    // code 0.
                    JSONObject jsonObject = new JSONObject(content);
                    int code = jsonObject.optInt(StringTable.values[213],
                            0);
                    String msg = jsonObject.optString(StringTable.values[214],
                            "");
                    String data = jsonObject.optString(StringTable.values[157],
                            "");

                    // Code 200 alone is not success: data must also parse as JSON, or the catch
                    // reports failure with the transport status, and it must hold a non-empty
                    // token.
                    if(code==200)
                    {
                        JSONObject result = new JSONObject(data);

                        // Each field defaults to an empty string when missing, and a missing field
                        // other than token is still saved as empty.
                        String token= result.optString("token",
                                "");
                        String refreshToken= result.optString("refreshToken",
                                "");
                        String tokenHead= result.optString("tokenHead",
                                "");
                        String expiresIn= result.optString("expiresIn",
                                "");
                        String cpToken= result.optString("cpToken",
                                "");


                        // An empty token is a failure: the stored tokens stay.
                        if(!token.equals("")) {
                            // Each entry is one string made of the key name, the separator at
                            // StringTable.values[4] and the value, saved in its own saveStrings
                            // call. For example, key token with value t1 becomes token, that
                            // separator, then t1. The activity is fetched again for each call.
                            PrefsUtil.saveStrings(PluginManager.getInstance()
                                    .getActivity(),new String[]{"cpToken"+ StringTable.values[4]+cpToken});
                            PrefsUtil.saveStrings(PluginManager.getInstance()
                                    .getActivity(),new String[]{"token"+ StringTable.values[4]+token});
                            PrefsUtil.saveStrings(PluginManager.getInstance()
                                    .getActivity(),new String[]{"refreshToken"+ StringTable.values[4]+refreshToken});

                            PrefsUtil.saveStrings(PluginManager.getInstance()
                                    .getActivity(),new String[]{"tokenHead"+ StringTable.values[4]+tokenHead});

                            // expiresIn is stored under the key time, not under expiresIn.
                            PrefsUtil.saveStrings(PluginManager.getInstance()
                                    .getActivity(),new String[]{"time"+ StringTable.values[4]+expiresIn});


                            // The token is saved a second time, under the key at
                            // StringTable.values[12].
                            PrefsUtil.saveStrings(PluginManager.getInstance()
                                    .getActivity(),new String[]{StringTable.values[12]+ StringTable.values[4]+token});

                            // Called only after all six entries are saved.
                            SdkHelper.onTokenRefreshed();
                        }


                        // Success receives the raw data string, not the parsed object, and fires
                        // only after the saves above; an empty token reports failure with code 200
                        // and the server message.
                        if(token.equals(""))
                          CallbackDispatcher.getInstance().onRefreshTokenFailed(code,msg);
                        else
                            CallbackDispatcher.getInstance().onRefreshTokenSuccess(data);

                    }
                    else if(code==401)
                    {
                        // A 401 and every other non-200 code take the same failure callback,
                        // passing the server code and message.
                        CallbackDispatcher.getInstance().onRefreshTokenFailed(code,msg);
                    }
                    else
                    {
                        CallbackDispatcher.getInstance().onRefreshTokenFailed(code,msg);
                    }

                } catch (JSONException e) {
                    // A body or data string that is not valid JSON is reported with the transport
                    // status and the raw body text.
                    CallbackDispatcher.getInstance().onRefreshTokenFailed(type, content);
                    Logger.logError("LoginUtils-TaskGuestLogin"
                            + e.toString());
                }
            } else {
                CallbackDispatcher.getInstance().onRefreshTokenFailed(type, content);
            }
        } else {
            CallbackDispatcher.getInstance().onRefreshTokenFailed(400, StringTable.values[24]);
        }
    }

    /**
     * Unwraps the UI config response in the same two levels as the other handlers: transport
     * status first, then the server code, message and data inside the body.
     */
    public static void handleUiConfigResult(JSONObject info) {
        if (info != null) {
            int type = info.optInt(StringTable.values[26]);
            String content = info.optString(StringTable.values[27]);
            if (type == 200) {
                try {

                    JSONObject jsonObject = new JSONObject(content);
                    int code = jsonObject.optInt(StringTable.values[213],
                            0);
                    String msg = jsonObject.optString(StringTable.values[214],
                            "");
                    String data = jsonObject.optString(StringTable.values[157],
                            "");

                    if(code==200)
                    {
                        // Code 200 with an empty data string still counts as failure and is
                        // reported with code 200 and the server message.
                        if(data.equals(""))
                         CallbackDispatcher.getInstance().onUiConfigFailed(code,msg);
                        else
                         CallbackDispatcher.getInstance().onUiConfigSuccess(data);

                    }
                    else
                    {
                        CallbackDispatcher.getInstance().onUiConfigFailed(code,msg);
                    }

                } catch (JSONException e) {
                    // A body that is not JSON is reported with the transport status, here 200, and
                    // the raw text.
                    CallbackDispatcher.getInstance().onUiConfigFailed(type, content);
                    Logger.logError("LoginUtils" + e.toString());
                }
            } else {
                CallbackDispatcher.getInstance().onUiConfigFailed(type, content);
            }
        } else {
            // A null result, such as when no activity exists, is reported as 400 with
            // StringTable.values[24].
            CallbackDispatcher.getInstance().onUiConfigFailed(400, StringTable.values[24]);
        }
    }

    /**
     * Reports the CP token request: server code 200 passes the raw data string to
     * onCpTokenSuccess, and any other code, including 0 when the field is missing, goes to
     * onCpTokenFailed with that code and message.
     */
    public static void handleGuestLoginResult(JSONObject info) {
        if (info != null) {
            int type = info.optInt(StringTable.values[26]);
            String content = info.optString(StringTable.values[27]);
            if (type == 200) {
                try {

                    JSONObject jsonObject = new JSONObject(content);
                    int code = jsonObject.optInt(StringTable.values[213],
                            0);
                    String msg = jsonObject.optString(StringTable.values[214],
                            "");
                    String data = jsonObject.optString(StringTable.values[157],
                            "");

                    if(code==200)
                    {
                        CallbackDispatcher.getInstance().onCpTokenSuccess(data);

                    }
                    else
                    {
                        CallbackDispatcher.getInstance().onCpTokenFailed(code,msg);
                    }


                } catch (JSONException e) {
                    CallbackDispatcher.getInstance().onCpTokenFailed(type, content);
                    Logger.logError("LoginUtils-TaskGuestLogin"
                            + e.toString());
                }
            } else {
                // Non-200 transport statuses, for example 408 from a timeout, pass through with
                // the raw body text.
                CallbackDispatcher.getInstance().onCpTokenFailed(type, content);
            }
        } else {
            CallbackDispatcher.getInstance().onCpTokenFailed(400, StringTable.values[24]);
        }
    }

    /**
     * Reports the username update: code 200 passes the raw data string to onUpdateUsernameSuccess,
     * and any other server code goes to onUpdateUsernameFailed with its message.
     */
    public static void handleUsernameResult(JSONObject info) {
        if (info != null) {
            int type = info.optInt(StringTable.values[26]);
            String content = info.optString(StringTable.values[27]);
            if (type == 200) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    int code = jsonObject.optInt(StringTable.values[213],
                            0);
                    String msg = jsonObject.optString(StringTable.values[214],
                            "");
                    String data = jsonObject.optString(StringTable.values[157],
                            "");
                    if(code==200)
                    {
                        CallbackDispatcher.getInstance().onUpdateUsernameSuccess(data);

                    }
                    else
                    {
                        CallbackDispatcher.getInstance().onUpdateUsernameFailed(code,msg);
                    }


                } catch (JSONException e) {
                    CallbackDispatcher.getInstance().onUpdateUsernameFailed(type, content);
                    Logger.logError("LoginUtils-TaskGuestLogin"
                            + e.toString());
                }
            } else {
                // A non-200 transport status or a null result never parses the body and reports
                // the status and text from buildResult.
                CallbackDispatcher.getInstance().onUpdateUsernameFailed(type, content);
            }
        } else {
            CallbackDispatcher.getInstance().onUpdateUsernameFailed(400, StringTable.values[24]);
        }
    }

    /**
     * Reports the user info request: code 200 passes the raw data string to onUserInfoSuccess, and
     * other codes go to onUserInfoFailed with the server code and message.
     */
    public static void handleUserInfoResult(JSONObject info) {
        if (info != null) {
            int type = info.optInt(StringTable.values[26]);
            String content = info.optString(StringTable.values[27]);
            if (type == 200) {
                try {

                    JSONObject jsonObject = new JSONObject(content);
                    int code = jsonObject.optInt(StringTable.values[213],
                            0);
                    String msg = jsonObject.optString(StringTable.values[214],
                            "");
                    String data = jsonObject.optString(StringTable.values[157],
                            "");

                    if(code==200)
                    {
                        CallbackDispatcher.getInstance().onUserInfoSuccess(data);


                    }
                    else
                    {
                        CallbackDispatcher.getInstance().onUserInfoFailed(code,msg);
                    }


                } catch (JSONException e) {
                    // Unparseable body text is reported with the transport status and the raw
                    // content.
                    CallbackDispatcher.getInstance().onUserInfoFailed(type, content);
                    Logger.logError("LoginUtils-TaskGuestLogin"
                            + e.toString());
                }
            } else {
                CallbackDispatcher.getInstance().onUserInfoFailed(type, content);
            }
        } else {
            CallbackDispatcher.getInstance().onUserInfoFailed(400, StringTable.values[24]);
        }
    }

    /**
     * POSTs refreshToken and cpToken to the refresh endpoint on a new thread, with token as
     * Authorization, and hands the result to handleRefreshTokenResult, which saves new tokens
     * before reporting success.
     */
    public static  void    refreshToken( final String token, final String cpToken, final String refreshToken ) {
        System.out.println("NimbusplayToken\u767b\u5f55");
        new Thread() {
            @Override
            public void run() {
                try {
                    Activity activity = PluginManager.getInstance()
                            .getActivity();
                    // Without an activity the refresh handler receives null and reports 400 with
                    // StringTable.values[24].
                    if (activity == null) {
                        handleRefreshTokenResult(null);
                        return;
                    }



                    String url = ChannelInfo.getBaseUrl() + "nft-portal/sdk/api/v1/refresh/token";
                    String deviceId = ChannelInfo.getDeviceId();


                    JSONObject params = new JSONObject();
                    // The refresh token goes into the body under the key freshToken, not
                    // refreshToken.
                    params.put("freshToken",refreshToken);
                    params.put("cpToken",cpToken);

                    // The device id is read before this call so that it can be attached to the
                    // result below.
                    JSONObject result = postJson(url,token,params, activity);


                    if (result != null) {
                        result.put(StringTable.values[13], deviceId);
                    }
                    Log.d("Nimbusplay", url + " " + result.optInt(StringTable.values[26]));
                    handleRefreshTokenResult(result);
                } catch (JSONException e) {
                    handleRefreshTokenResult(null);
                    Logger.logError("LoginUtils-TaskGuestLogin"
                            + e.toString());
                }

            }
        }.start();
    }


    /**
     * Fetches the UI config on a new thread through ApiClient.get instead of getJson, then passes
     * the result to handleUiConfigResult.
     */
    public static  void    requestUiConfig( final String token ) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Activity activity = PluginManager.getInstance()
                            .getActivity();
                    if (activity == null) {
                        handleUiConfigResult(null);
                        return;
                    }


                    String url = ChannelInfo.getBaseUrl() + "nft-portal/sdk/api/v1/gen/ui";
                    String deviceId = ChannelInfo.getDeviceId();
                    JSONObject result = ApiClient.get(url, token, activity);
                    // When ApiClient.get returns an object, the device id is added to it under
                    // StringTable.values[13].
                    if (result != null) {
                        result.put(StringTable.values[13], deviceId);
                    }
                    Log.d("Nimbusplay", result.toString());
                    handleUiConfigResult(result);
                } catch (JSONException e) {
                    handleUiConfigResult(null);
                    Logger.logError("LoginUtils-TaskTokenLogin"
                            + e.toString());
                }

            }
        }.start();

    }


    /**
     * POSTs the new username as the JSON body with a single username field, on a new thread with
     * token as Authorization, and passes the result to handleUsernameResult.
     */
    public static  void updateUsername( final String username,final String token ) {
        System.out.println("Nimbusplay\u66f4\u65b0\u7528\u6237\u540d\u79f0");
        new Thread() {
            @Override
            public void run() {
                try {
                    Activity activity = PluginManager.getInstance()
                            .getActivity();
                    if (activity == null) {
                        handleUsernameResult(null);
                        return;
                    }




                    String url = ChannelInfo.getBaseUrl() + "nft-portal/sdk/api/v1/info/update/username";
                    String deviceId = ChannelInfo.getDeviceId();



                    JSONObject params = new JSONObject();
                    params.put("username",username);

                    // postJson sends params as its JSON text while the device descriptor goes in
                    // X-PT-BASE.
                    JSONObject result = postJson(url,token,params, activity);
                    if (result != null) {
                        result.put(StringTable.values[13], deviceId);
                    }
                    // The whole result, including the server's response body, is written to the
                    // log.
                    Log.d("Nimbusplay",result.toString());
                    handleUsernameResult(result);
                } catch (JSONException e) {
                    handleUsernameResult(null);
                    Logger.logError("LoginUtils-TaskGuestLogin" + e.toString());
                }

            }
        }.start();


    }
}
