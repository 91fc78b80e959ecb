/*
 * Encrypts a string for the server. The AES-128 key is the MD5 digest of the sign key. A random IV
 * is drawn on each call and stored in front of the cipher text, so equal inputs give different
 * outputs.
 */
package com.jaltevia.core;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the device facts sent in the X-PT-BASE header: AES/CBC/PKCS5Padding under the MD5 of
 * the sign key, the random 16-byte IV put before the cipher text, so the server, which knows the
 * sign key, can read them back.
 */
public abstract class Crypto {

    public static byte[] encrypt(String str, String charset) throws Exception {
        // An MD5 digest is 16 bytes, which is exactly an AES-128 key, so whatever the length of
        // the sign key, the key size is always valid.
        byte[] key = MessageDigest.getInstance("MD5").digest(ChannelInfo.getSignKey().getBytes("UTF-8"));
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        // PKCS5 padding rounds the input up to the next multiple of 16 bytes and always adds at
        // least one byte. A 20-byte input gives 32 bytes of cipher text, for a 48-byte result with
        // the IV.
        byte[] body = cipher.doFinal(str.getBytes(charset));
        byte[] result = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, result, 0, iv.length);
        System.arraycopy(body, 0, result, iv.length, body.length);
        return result;
    }
}
