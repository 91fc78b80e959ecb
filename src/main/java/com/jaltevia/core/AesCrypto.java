/*
 * Turns text into Base64 AES-GCM ciphertext and back, using an AES key that the caller passes in
 * Base64. Both static methods build the cipher the same way, with a 12-byte IV array and a 128-bit
 * tag. So decrypt only accepts output that encrypt produced with the same key.
 */
package com.jaltevia.core;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class AesCrypto {

//key须使用base64编码
	public static String encrypt(String plainText, String key) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		byte[] iv = new byte[12];
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		// The length of the decoded key picks the AES variant. 16, 24 and 32 bytes are accepted;
		// any other length makes init throw InvalidKeyException.
		SecretKey secretKey = new SecretKeySpec(Base64.decode(key, Base64.DEFAULT), "AES");
		GCMParameterSpec ivspec = new GCMParameterSpec(128, iv);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivspec);
		// getBytes() uses the platform default charset, while decrypt always decodes as UTF-8, so
		// the two agree when the default is UTF-8. doFinal returns the ciphertext with the 16-byte
		// tag appended.
		byte[] encrypted = cipher.doFinal(plainText.getBytes());
		return Base64.encodeToString(encrypted, Base64.DEFAULT);
	}

//key须使用base64编码，第一个参数为key，第二个参数为密文
	public static String decrypt(String key, String cipherText) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		byte[] encrypted = Base64.decode(cipherText, Base64.DEFAULT);
		byte[] iv = new byte[12];
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		SecretKey secretKey = new SecretKeySpec(Base64.decode(key, Base64.DEFAULT), "AES");
		GCMParameterSpec ivspec = new GCMParameterSpec(128, iv);
		cipher.init(Cipher.DECRYPT_MODE, secretKey, ivspec);
		// doFinal checks the GCM tag first, so a wrong key or altered text throws
		// AEADBadTagException, a subclass of BadPaddingException, instead of returning garbage.
		byte[] decrypted = cipher.doFinal(encrypted);
		return new String(decrypted, "utf-8");
	}

}
