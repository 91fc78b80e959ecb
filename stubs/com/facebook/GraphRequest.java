package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphRequest. It answers from the test-set account: "me" (or
 * the user's id) gives the user's id, name and picture (none if the account has none), and
 * "/{id}/friends" the user's friends; the answer comes on the main thread. A token that is
 * missing, expired or not the account's gets error 190.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        // The answer is worked out on the calling thread before executeAsync returns, and only the
        // callback is posted to the main looper; the SDK makes the request in the background.
        final GraphResponse response = answer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(response);
            }
        });
    }

    private GraphResponse answer() {
        synchronized (FacebookSdk.class) {
            if (FacebookSdk.graphFailures > 0) {
                FacebookSdk.graphFailures--;
                return new GraphResponse(null, new FacebookRequestError(2, "Service temporarily unavailable"));
            }
        }
        String id = FacebookSdk.accountId;
        if (accessToken == null || accessToken.isExpired() || id == null || !id.equals(accessToken.getUserId())) {
            return new GraphResponse(null, new FacebookRequestError(190, "Invalid OAuth access token."));
        }
        String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        try {
            if (path.equals("me") || path.equals(id)) {
                JSONObject me = new JSONObject();
                me.put("id", id);
                me.put("name", FacebookSdk.accountName);
                if (FacebookSdk.accountPicture != null)
                    me.put("picture", new JSONObject().put("data", new JSONObject().put("url", FacebookSdk.accountPicture)));
                // Only plain top-level names are matched, so a field with modifiers such as
                // picture.type(large), which the Graph API accepts, is dropped from the answer.
                String fields = parameters.getString("fields");
                if (fields != null) {
                    JSONObject selected = new JSONObject();
                    for (String field : fields.split(",")) {
                        if (me.has(field.trim()))
                            selected.put(field.trim(), me.get(field.trim()));
                    }
                    me = selected;
                }
                return new GraphResponse(me, null);
            }
            if (path.equals(id + "/friends")) {
                JSONObject friends = new JSONObject();
                friends.put("data", FacebookSdk.accountFriends);
                friends.put("summary", new JSONObject().put("total_count", FacebookSdk.accountFriends.length()));
                return new GraphResponse(friends, null);
            }
        } catch (Exception e) {
            return new GraphResponse(null, new FacebookRequestError(-1, e.toString()));
        }
        return new GraphResponse(null, new FacebookRequestError(803, "Unknown path " + graphPath));
    }
}
