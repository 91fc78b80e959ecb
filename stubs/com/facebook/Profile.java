package com.facebook;

/**
 * Stand-in for the Facebook SDK's Profile: the current user's public profile, fetched for the
 * current access token from the test-set account.
 */
public class Profile {
    private static volatile Profile currentProfile;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static void fetchProfileForCurrentAccessToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        String accountId = FacebookSdk.accountId;
        if (accessToken != null && !accessToken.isExpired() && accessToken.getUserId().equals(accountId)) {
            // Set at once from the test account, whereas the SDK fetches the profile over the
            // network and sets it later.
            currentProfile = new Profile(accountId, FacebookSdk.accountName);
        } else {
            currentProfile = null;
        }
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
