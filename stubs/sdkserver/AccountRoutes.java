package sdkserver;

import com.jaltevia.core.ChannelInfo;
import com.jaltevia.core.MD5Util;
import com.jaltevia.core.StringTable;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the SDK server's account service (part of the SdkServer stand-in): logs
 * third-party accounts in and binds them, hands out and refreshes tokens, keeps user names,
 * friends lists and logouts. Every call must carry X-PT-SIGN = md5(X-PT-BASE_X-PT-TS_signKey),
 * and X-PT-BASE must decrypt (as Crypto encrypts) under the sign key. Answers are
 * {code, msg, data} under StringTable's keys; state lives in the public maps, new at each start.
 */
public final class AccountRoutes {
    private static final String API = "nft-portal/sdk/api/v1/";
    private static final String TOKEN_HEAD = "Bearer ";

    /** The sign key the server checks against; the configured one at start. */
    public static volatile String signKey;
    /** userId to {userId, username, channels: {channel: playerId}}. */
    public static Map<String, JSONObject> users;
    /** "channel:playerId" to userId. */
    public static Map<String, String> accounts;
    /** access token, refresh token and cp token to userId. */
    public static Map<String, String> tokens, refreshTokens, cpTokens;
    /** "channel:userId" to the friends JSON uploaded for it. */
    public static Map<String, String> friends;
    /** Each logout notice as it came. */
    public static List<JSONObject> logouts;

    private AccountRoutes() {
    }

    public static void register(SdkServer server) {
        signKey = ChannelInfo.getSignKey();
        users = new ConcurrentHashMap<String, JSONObject>();
        accounts = new ConcurrentHashMap<String, String>();
        tokens = new ConcurrentHashMap<String, String>();
        refreshTokens = new ConcurrentHashMap<String, String>();
        cpTokens = new ConcurrentHashMap<String, String>();
        friends = new ConcurrentHashMap<String, String>();
        logouts = new CopyOnWriteArrayList<JSONObject>();

        route(server, "login", call -> {
            JSONObject body = new JSONObject(call.body);
            String account = body.optString("channel") + ":" + body.optString("playerId");
            String userId = accounts.get(account);
            if (userId == null) {
                userId = UUID.randomUUID().toString();
                accounts.put(account, userId);
                users.put(userId, new JSONObject().put("userId", userId).put("username", body.optString("nickName"))
                        .put("channels", new JSONObject().put(body.optString("channel"), body.optString("playerId"))));
            }
            return reply(200, "", issue(userId));
        });
        route(server, "bind", call -> {
            JSONObject body = new JSONObject(call.body);
            String userId = tokens.get(body.optString("accessToken"));
            if (userId == null)
                return reply(401, "token invalid", null);
            String account = body.optString("channel") + ":" + body.optString("playerId");
            String owner = accounts.putIfAbsent(account, userId);
            if (owner != null && !owner.equals(userId))
                return reply(409, "account bound to another user", null);
            users.get(userId).getJSONObject("channels").put(body.optString("channel"), body.optString("playerId"));
            return reply(200, "", issue(userId));
        });
        route(server, "cp/token", call -> {
            String userId = authorized(call);
            if (userId == null)
                return reply(401, "token invalid", null);
            String cpToken = UUID.randomUUID().toString();
            cpTokens.put(cpToken, userId);
            return reply(200, "", new JSONObject().put("userId", userId).put("cpToken", cpToken));
        });
        route(server, "info", call -> {
            String userId = authorized(call);
            return userId == null ? reply(401, "token invalid", null) : reply(200, "", users.get(userId));
        });
        route(server, "gen/ui", call -> {
            String userId = authorized(call);
            if (userId == null)
                return reply(401, "token invalid", null);
            JSONObject channels = users.get(userId).getJSONObject("channels");
            JSONObject ui = new JSONObject();
            for (String channel : Arrays.asList(StringTable.strings[73], StringTable.strings[131]))
                ui.put(channel, channels.has(channel));
            return reply(200, "", new JSONObject().put("bind", ui));
        });
        route(server, "refresh/token", call -> {
            JSONObject body = new JSONObject(call.body);
            String userId = refreshTokens.get(body.optString("freshToken"));
            if (userId == null || !userId.equals(cpTokens.get(body.optString("cpToken"))))
                return reply(401, "refresh token invalid", null);
            refreshTokens.remove(body.optString("freshToken"));
            return reply(200, "", issue(userId));
        });
        route(server, "info/update/username", call -> {
            String userId = authorized(call);
            if (userId == null)
                return reply(401, "token invalid", null);
            String username = new JSONObject(call.body).optString("username");
            users.get(userId).put("username", username);
            return reply(200, "", new JSONObject().put("userId", userId).put("username", username));
        });
        route(server, "friends", call -> {
            JSONObject body = new JSONObject(call.body);
            if (body.optBoolean("save"))
                friends.put(body.optString("channel") + ":" + body.optString("userId"), body.optString("friends"));
            return reply(200, "", new JSONObject().put("userId", body.optString("userId")));
        });
        route(server, "logout", call -> {
            JSONObject body = new JSONObject(call.body);
            logouts.add(body);
            tokens.remove(body.optString("accessToken"));
            return reply(200, "", new JSONObject().put("channel", body.optString("channel")));
        });
    }

    private interface AccountHandler {
        Object handle(SdkServer.Call call) throws Exception;
    }

    /** Adds the path, answering 403 to a call whose sign or base does not check out. */
    private static void route(SdkServer server, String path, AccountHandler handler) {
        server.route(API + path, call -> {
            String base = call.header("X-PT-BASE");
            String sign = call.header("X-PT-SIGN");
            if (base == null || sign == null
                    || !sign.equals(MD5Util.md5(String.format("%s_%s_%s", base, call.header("X-PT-TS"), signKey))))
                return reply(403, "sign error", null);
            try {
                new JSONObject(decrypt(base));
            } catch (Exception e) {
                return reply(403, "base error", null);
            }
            return handler.handle(call);
        });
    }

    private static String decrypt(String base) throws Exception {
        byte[] bytes = Base64.getDecoder().decode(base);
        byte[] key = MessageDigest.getInstance("MD5").digest(signKey.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(bytes, 0, 16));
        return new String(cipher.doFinal(bytes, 16, bytes.length - 16), StandardCharsets.UTF_8);
    }

    /** The user of the call's Authorization (token head and access token), or null. */
    private static String authorized(SdkServer.Call call) {
        String auth = call.header("Authorization");
        return auth == null || !auth.startsWith(TOKEN_HEAD) ? null : tokens.get(auth.substring(TOKEN_HEAD.length()));
    }

    /** New access, refresh and cp tokens for the user. */
    private static JSONObject issue(String userId) throws Exception {
        String token = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        String cpToken = UUID.randomUUID().toString();
        tokens.put(token, userId);
        refreshTokens.put(refreshToken, userId);
        cpTokens.put(cpToken, userId);
        return new JSONObject().put("userId", userId).put("token", token).put("tokenHead", TOKEN_HEAD)
                .put("refreshToken", refreshToken).put("cpToken", cpToken).put("expiresIn", "7200");
    }

    private static JSONObject reply(int code, String msg, Object data) throws Exception {
        JSONObject reply = new JSONObject();
        reply.put(StringTable.values[213], code);
        reply.put(StringTable.values[214], msg);
        if (data != null)
            reply.put(StringTable.values[157], data);
        return reply;
    }
}
