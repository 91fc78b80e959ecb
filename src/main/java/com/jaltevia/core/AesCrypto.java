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
	public static String encrypt(String str, String key) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		byte[] iv = new byte[12];
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		SecretKey secretKey = new SecretKeySpec(Base64.decode(key, Base64.DEFAULT), "AES");
		GCMParameterSpec ivspec = new GCMParameterSpec(128, iv);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivspec);
		byte[] result = cipher.doFinal(str.getBytes());
		String result2 = Base64.encodeToString(result, Base64.DEFAULT);
		return result2;
	}

//key须使用base64编码，第一个参数为key，第二个参数为密文
	public static String decrypt(String key, String str) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		byte[] b1 = Base64.decode(str, Base64.DEFAULT);
		byte[] iv = new byte[12];
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		SecretKey secretKey = new SecretKeySpec(Base64.decode(key, Base64.DEFAULT), "AES");
		GCMParameterSpec ivspec = new GCMParameterSpec(128, iv);
		cipher.init(Cipher.DECRYPT_MODE, secretKey, ivspec);
		byte[] b2 = cipher.doFinal(b1);
		String result = new String(b2, "utf-8");
		return result;
	}

}
