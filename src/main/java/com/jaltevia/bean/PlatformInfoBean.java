/*
 * Captures the context of an order upload once. It holds the game values passed in, plus the app's
 * package and version and the device's OS version and model.
 */
package com.jaltevia.bean;

import android.content.Context;

import com.jaltevia.core.ChannelInfo;

/**
 * The game and device facts sent with an order upload: the role's game version, castle level,
 * role level and id, with the app's package and version and the device's system.
 */
public class PlatformInfoBean {
    private final String gameVer;
    private final String castleLevel;
    private final String roleLevel;
    private final String roleId;
    private final String packageName;
    private final String packageVersion;
    private final String osVersion;
    private final String deviceModel;

    /**
     * All fields are final and set here, so a bean reflects the app and device at the moment it
     * was built. A null context throws.
     */
    public PlatformInfoBean(Context context, String gameVer, String castleLevel, String roleLevel, String roleId) {
        this.gameVer = gameVer;
        this.castleLevel = castleLevel;
        this.roleLevel = roleLevel;
        this.roleId = roleId;
        this.packageName = context.getPackageName();
        this.packageVersion = ChannelInfo.getPackageVersion(context, false);
        this.osVersion = ChannelInfo.getOsVersion();
        this.deviceModel = ChannelInfo.getDeviceModel();
    }
}
