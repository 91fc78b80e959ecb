/*
 * Carries one purchase order from the game through the pay screen and its upload. It is
 * serializable, so it can travel in an Intent extra. Nearly every field is a plain getter and
 * setter pair. The exceptions are isNoPlatformOrder, which treats an empty transId as no platform
 * order, and getRSA_PUBLIC, which falls back to the stored key. The stored key under
 * PUBLIC_KEY_PREF lets an order rebuilt from an old purchase still be encrypted.
 */
package com.jaltevia.bean;

import android.content.Context;
import android.text.TextUtils;

import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.PrefsUtil;

import java.io.Serializable;

/**
 * The order the game hands in to pay: who pays (user, role, server), for what (product id, goods
 * name, amount, currency, the game's own payload and notice URL), the order's platform transId and
 * pay id, and the key pair its upload is signed (RSA_PRIVATE) and encrypted (RSA_PUBLIC) with.
 * The pay screen keeps it in the SDK store (sdkId, uploadResult) and as JSON in the "KarmaGPV3Pay"
 * cache, so that PayUtils can rebuild an interrupted purchase's order.
 */
public class UserOrder implements Serializable {
    /** Preference under which the pay screen keeps the last order's public key. */
    public static final String PUBLIC_KEY_PREF = "RSA_PUBLIC";
    private String userId;
    private String transId;
    private String payId;
    private String productId;
    private String productSn;
    private String goodsName;
    private double amount;
    private String currency;
    /**
     * The game's payload; SdkUtils.getProductSn parses it as JSON to find productSn when the
     * productSn field is empty.
     */
    private String markMsg;
    private String noticeUrl;
    private String appName;
    private String cpName;
    private String serverId;
    private String language;
    /**
     * Defaults to "inapp", the in-app product type, unless a setter changes it.
     */
    private String payType = "inapp";
    private String gameVersion;
    private String roleId;
    private String roleLevel;
    private String castleLevel;
    private String RSA_PRIVATE;
    private String RSA_PUBLIC;
    /**
     * sdkId stays 0 until it is set, and uploadResult starts as "" rather than null.
     */
    private long sdkId;
    private String uploadResult = "";

    /** An order the platform gave no transId; PayUtils then makes one from the purchase. */
    public boolean isNoPlatformOrder() {
        // Null and "" both count as missing, so an order with transId "" returns true.
        return TextUtils.isEmpty(transId);
    }

    /**
     * An order rebuilt from an old purchase carries no public key: the one the pay screen last
     * kept is used then.
     */
    public String getRSA_PUBLIC() {
        Context context = KarmaSDK.getInstance().getContext();
        // The fallback runs only when the field is null or empty and KarmaSDK has a context;
        // without a context the empty field itself is returned. With RSA_PUBLIC null and a context
        // set, the method returns the PUBLIC_KEY_PREF value.
        if (TextUtils.isEmpty(RSA_PUBLIC) && context != null) {
            return PrefsUtil.getString(context, PUBLIC_KEY_PREF);
        }
        return RSA_PUBLIC;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductSn() {
        return productSn;
    }

    public void setProductSn(String productSn) {
        this.productSn = productSn;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getMarkMsg() {
        return markMsg;
    }

    public void setMarkMsg(String markMsg) {
        this.markMsg = markMsg;
    }

    public String getNoticeUrl() {
        return noticeUrl;
    }

    public void setNoticeUrl(String noticeUrl) {
        this.noticeUrl = noticeUrl;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getCpName() {
        return cpName;
    }

    public void setCpName(String cpName) {
        this.cpName = cpName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getCastleLevel() {
        return castleLevel;
    }

    public void setCastleLevel(String castleLevel) {
        this.castleLevel = castleLevel;
    }

    /**
     * The private key is returned exactly as set, with no fallback of the kind the public key has.
     */
    public String getRSA_PRIVATE() {
        return RSA_PRIVATE;
    }

    public void setRSA_PRIVATE(String RSA_PRIVATE) {
        this.RSA_PRIVATE = RSA_PRIVATE;
    }

    /**
     * The public key has no plain getter; getRSA_PUBLIC, with its fallback, is the only way to
     * read it back.
     */
    public void setRSA_PUBLIC(String RSA_PUBLIC) {
        this.RSA_PUBLIC = RSA_PUBLIC;
    }

    public long getSdkId() {
        return sdkId;
    }

    public void setSdkId(long sdkId) {
        this.sdkId = sdkId;
    }

    public String getUploadResult() {
        return uploadResult;
    }

    public void setUploadResult(String uploadResult) {
        this.uploadResult = uploadResult;
    }
}
