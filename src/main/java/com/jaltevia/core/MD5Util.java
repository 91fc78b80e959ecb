/*
 * Returns the MD5 digest of the string's UTF-8 bytes as 32 lower-case hex characters.
 */
package com.jaltevia.core;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 digests as lower-case hex, used for the request signs.
 */
public abstract class MD5Util {

    public static String md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask makes a negative byte print as two digits, so -1 becomes "ff" rather
                // than "ffffffff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure is logged and gives "", and callers get no exception.
            Logger.logError("MD5Util-md5:" + e.toString());
            return "";
        }
    }
}
