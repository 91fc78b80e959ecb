/*
 * Keeps the SDK's data in one SQLite file at schema version 1. The push_index table maps push ids
 * to stable integer request codes. The orders table mixes orders kept by the pay screen, which
 * carry order_json, with upload rows, which carry signed and encrypted data. Every public method
 * is synchronized on the helper, so calls from different threads run one at a time. Upload rows
 * are addressed by type and trans_id; kept orders are read back by trans_id alone.
 */
package com.jaltevia.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's SQLite store: request codes for scheduled pushes, and the orders kept until their
 * upload is confirmed.
 */
public class SdkDatabase extends SQLiteOpenHelper {

    private static final String NAME = "karma_sdk.db";
    private static final int VERSION = 1;

    public SdkDatabase(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // push_id is UNIQUE, so a push id has at most one row, and getIndex's lookup finds at most
        // one code.
        db.execSQL("CREATE TABLE push_index (id INTEGER PRIMARY KEY AUTOINCREMENT, push_id TEXT UNIQUE NOT NULL)");
        createOrderTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * A stable request code for a push id: create makes one when the id has none, otherwise
     * -1 tells that none exists.
     */
    public synchronized int getIndex(String pushId, boolean create) {
        // The writable database is opened even for a lookup, because the same connection may need
        // the insert below.
        SQLiteDatabase db = getWritableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT id FROM push_index WHERE push_id = ?", new String[]{pushId})) {
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        }
        if (!create) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("push_id", pushId);
        // The AUTOINCREMENT row id, starting at 1, becomes the request code. If insert fails it
        // returns -1, which the caller cannot tell apart from "none exists".
        return (int) db.insert("push_index", null, values);
    }

    // ---- orders (pay) ----

    /*
     * One table holds two kinds of rows: an order the pay screen kept (type is its pay type,
     * "inapp" or "subs"; order_json is the order) and an upload of it (type is the upload kind;
     * signed_data and encrypted_data are what was sent). sdk_id is the row's id.
     */
    private void createOrderTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE orders (sdk_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT NOT NULL,"
                + " trans_id TEXT NOT NULL, upload_result TEXT, order_json TEXT,"
                + " package_name TEXT, signed_data TEXT, encrypted_data TEXT)");
    }

    /** Keeps the order under its pay type; the order gets the row's id as its sdkId. */
    public synchronized long saveOrder(com.jaltevia.bean.UserOrder order) {
        ContentValues values = new ContentValues();
        values.put("type", order.getPayType());
        // trans_id is NOT NULL, so a missing transId is stored as an empty string.
        values.put("trans_id", order.getTransId() == null ? "" : order.getTransId());
        values.put("upload_result", order.getUploadResult());
        // The whole order is stored as JSON. findOrder rebuilds the order from this JSON but takes
        // sdkId and upload result from their own columns.
        values.put("order_json", new com.google.gson.Gson().toJson(order));
        // insert returns -1 on failure, and that -1 is then set as the order's sdkId.
        long sdkId = getWritableDatabase().insert("orders", null, values);
        order.setSdkId(sdkId);
        return sdkId;
    }

    /**
     * Keeps an upload under type, replacing an earlier one of the same transId; its upload result
     * stays null until the server's answer is known.
     */
    public synchronized void saveSdkData(String type, com.jaltevia.bean.DataSDK data) {
        // Deleting first keeps one row per type and transId, so repeating an upload of the same
        // transaction replaces the earlier row instead of adding a second one.
        deleteOrder(type, data.getTransId());
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("trans_id", data.getTransId());
        values.put("package_name", data.getPackageName());
        values.put("signed_data", data.getSignedData());
        values.put("encrypted_data", data.getEncryptedData());
        // upload_result is left unset here, so it stays null until updateUploadResult writes it.
        getWritableDatabase().insert("orders", null, values);
    }

    /**
     * Removes every row, kept order or upload, that matches both type and trans_id.
     */
    public synchronized void deleteOrder(String type, String transId) {
        getWritableDatabase().delete("orders", "type = ? AND trans_id = ?", new String[]{type, transId});
    }

    /**
     * sdk_id is the primary key, so this removes at most one row.
     */
    public synchronized void deleteBySdkId(long sdkId) {
        getWritableDatabase().delete("orders", "sdk_id = ?", new String[]{String.valueOf(sdkId)});
    }

    /**
     * Writes the result to every row with this type and trans_id. Nothing changes when no row
     * matches.
     */
    public synchronized void updateUploadResult(String type, String transId, String result) {
        ContentValues values = new ContentValues();
        values.put("upload_result", result);
        getWritableDatabase().update("orders", values, "type = ? AND trans_id = ?", new String[]{type, transId});
    }

    /** The latest order kept under transId, with its sdkId and upload result; null when none. */
    public synchronized com.jaltevia.bean.UserOrder findOrder(String transId) {
        // Only kept orders have order_json, so upload rows are skipped. The highest sdk_id is the
        // most recently inserted order for the transaction.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT sdk_id, upload_result, order_json FROM orders"
                + " WHERE trans_id = ? AND order_json IS NOT NULL ORDER BY sdk_id DESC LIMIT 1", new String[]{transId})) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            com.jaltevia.bean.UserOrder order = new com.google.gson.Gson().fromJson(cursor.getString(2), com.jaltevia.bean.UserOrder.class);
            // These overwrite the values in the JSON, so the result reflects later
            // updateUploadResult calls, which change only the column.
            order.setSdkId(cursor.getLong(0));
            order.setUploadResult(cursor.getString(1));
            return order;
        }
    }

    /**
     * Removes all rows of one type, for example every kept "inapp" order or every upload of one
     * kind.
     */
    public synchronized void deleteOrdersByType(String type) {
        getWritableDatabase().delete("orders", "type = ?", new String[]{type});
    }
}
