/*
 * Static HTTP helpers that return a JSONObject result instead of throwing. GET and JSON POST go to
 * ConnectionNet. The two form posts encode their parameters and go through send, which opens the
 * connection itself, writes the body, reads the reply and wraps every outcome, including errors,
 * with ConnectionNet.buildResult. Callers therefore check the code entry of the result rather than
 * catching exceptions.
 */
package com.jaltevia.core;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

import app.net.ConnectionNet;

/**
 * The SDK's HTTP calls. Every answer has the shape of ConnectionNet.buildResult: the HTTP code
 * under StringTable.values[26] and the body (or the error) under StringTable.values[27]. The JSON
 * calls are ConnectionNet's; the form calls are signed the same way.
 */
public abstract class ApiClient {

    /**
     * The token is handed to ConnectionNet unchanged, and the result has the shape described
     * above.
     */
    public static JSONObject get(String url, String token, Context context) {
        return ConnectionNet.getJson(url, token, context);
    }

    /**
     * Passes an empty string where get passes a token.
     */
    public static JSONObject postJson(String url, String body, Context context) {
        return ConnectionNet.postJson(url, "", body, context);
    }

    /** Posts the parameters as an application/x-www-form-urlencoded body. */
    public static JSONObject postForm(String url, Map<String, String> params, Context context) {
        return send(url, encode(params), context);
    }

    /** Posts with the parameters in the query string and an empty body. */
    public static JSONObject postFormQuery(String url, Map<String, String> params, Context context) {
        // The parameters are appended after "?" or, when the URL already has a query, after "&".
        // For example, "a?x=1" with {k=v} becomes "a?x=1&k=v", and "a" becomes "a?k=v". The body
        // is then empty.
        return send(url + (url.contains("?") ? "&" : "?") + encode(params), "", context);
    }

    /**
     * Pairs come out in the map's iteration order, so a sorted map gives a stable string.
     */
    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Keys and values are URL-encoded as UTF-8, and a null value becomes an empty
                // value. For example, {k="a b", n=null} gives "k=a+b&n=".
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (Exception e) {
            Logger.logError("ApiClient-encode:" + e.toString());
        }
        return sb.toString();
    }

    private static JSONObject send(String url, String body, Context context) {
        HttpURLConnection client = null;
        try {
            // A null context returns a 400 result before any connection is opened, because the
            // base fields below need the app settings read through a context.
            if (context == null) {
                return ConnectionNet.buildResult(400, StringTable.values[243], url, "", body);
            }
            // appId, channelId and the device id are put in a JSON object, encrypted by Crypto
            // with a fresh IV, and Base64 encoded without line breaks. This string is handed to
            // the connection factory together with the content type.
            JSONObject base = new JSONObject();
            base.put(StringTable.values[31], ChannelInfo.getAppId(context));
            base.put(StringTable.values[36], ChannelInfo.getChannelId(context));
            base.put(StringTable.values[45], ChannelInfo.getDeviceId());
            String param = Base64.encodeToString(Crypto.encrypt(base.toString(), "UTF-8"), Base64.NO_WRAP);
            String type = "application/x-www-form-urlencoded";
            // The scheme decides which factory is used: only URLs that start with "https:" get the
            // secure connection.
            client = url.startsWith("https:") ? ConnectionNet.createSecureConnection(url, "POST", param, type)
                    : ConnectionNet.createConnection(url, "POST", param, type);
            client.setRequestProperty("Content-Type", type);
            OutputStream out = client.getOutputStream();
            // The body is always written, and for postFormQuery it is empty.
            out.write(body.getBytes("UTF-8"));
            out.close();
            int responseCode = client.getResponseCode();
            // Any status other than 200 returns that status with a fixed message from StringTable,
            // and the response body is not read.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                return ConnectionNet.buildResult(responseCode, StringTable.values[245], url, "", body);
            }
            InputStream is = client.getInputStream();
            ByteArrayOutputStream datas = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int len;
            // The whole reply is collected as bytes in 1024-byte reads and decoded once at the
            // end, so a multi-byte UTF-8 character split across two reads still decodes correctly.
            while ((len = is.read(b)) != -1) {
                datas.write(b, 0, len);
            }
            is.close();
            return ConnectionNet.buildResult(200, datas.toString("UTF-8"), url, "", body);
        } catch (Exception ex) {
            String retStr = ex.toString();
            // Timeouts are detected by the exception's text. java.net.SocketTimeoutException, for
            // example, contains "TimeoutException" and so maps to 408. Every other failure becomes
            // 400 with the exception text as the body.
            if (retStr.contains("TimeoutException"))
                return ConnectionNet.buildResult(408, StringTable.values[23], url, "", body);
            return ConnectionNet.buildResult(400, retStr, url, "", body);
        } finally {
            // Runs on every return path, including the early error results, so the connection is
            // always released.
            if (client != null) {
                client.disconnect();
            }
        }
    }
}
