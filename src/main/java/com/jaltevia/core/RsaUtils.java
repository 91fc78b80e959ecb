/*
 * Turns Base64 RSA keys into key objects through KeyFactory and returns Base64 results without
 * line breaks. sign makes a SHA256withRSA signature over a string's UTF-8 bytes. encryptBytes
 * encrypts input of any length with the public key. Both methods keep no state and share only the
 * algorithm constants, so they can be called in any order.
 */
package com.jaltevia.core;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA for order uploads. Keys are Base64: PKCS#8 private keys, X.509 public keys. Results are
 * Base64 without line breaks.
 */
public class RsaUtils {

    public static final String SIGN_ALGORITHM = "SHA256withRSA";
    public static final String CIPHER = "RSA/ECB/PKCS1Padding";

    /** Signs the data's UTF-8 bytes with the private key. */
    public static String sign(String data, String privateKey) throws Exception {
        PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
        Signature signature = Signature.getInstance(SIGN_ALGORITHM);
        signature.initSign(key);
        signature.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    /**
     * Encrypts with the public key in blocks, as PKCS#1 padding takes at most the key's size less
     * 11 bytes at a time; the encrypted blocks are joined.
     */
    public static String encryptBytes(byte[] data, String publicKey) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
        // This is the number of bytes per block: the modulus length in bytes less the 11 bytes
        // that PKCS#1 padding takes. A 2048-bit key gives 256 - 11 = 245, so 600 bytes are
        // encrypted as blocks of 245, 245 and 110.
        int block = ((RSAPublicKey) key).getModulus().bitLength() / 8 - 11;
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each block is encrypted on its own, and the outputs are appended in order. Empty data
        // runs no block and returns an empty string.
        for (int offset = 0; offset < data.length; offset += block) {
            out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
