/*
 * Records one order upload. The package name is fixed from the context at construction, while the
 * transId, signature and encrypted order start empty and are set afterwards.
 */
package com.jaltevia.bean;

import android.content.Context;

/**
 * An order upload as it was sent: the order's transId, the signature and the encrypted order.
 * It is kept in the SDK store until the server confirms the upload.
 */
public class DataSDK {
    private final String packageName;
    private String transId = "";
    private String signedData = "";
    private String encryptedData = "";

    public DataSDK(Context context) {
        // The context is only read here and is not kept; a null context throws.
        this.packageName = context.getPackageName();
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public String getSignedData() {
        return signedData;
    }

    public void setSignedData(String signedData) {
        this.signedData = signedData;
    }

    public String getEncryptedData() {
        return encryptedData;
    }

    public void setEncryptedData(String encryptedData) {
        this.encryptedData = encryptedData;
    }
}
