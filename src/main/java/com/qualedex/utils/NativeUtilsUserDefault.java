package com.qualedex.utils;

import android.util.Base64;

import org.cocos2dx.lib.Cocos2dxHelper;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Values kept encrypted (AES-GCM, random IV before the cipher text, Base64) in the engine's UserDefault.
 */
public class NativeUtilsUserDefault {
	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;

	private static SecretKeySpec getKey() throws GeneralSecurityException {
		byte[] key = MessageDigest.getInstance("SHA-256").digest("com.qualedex.utils.UserDefault".getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(key, "AES");
	}

	public static String getEncryptedStringForKey(String key, String defaultValue) {
		String stored = Cocos2dxHelper.getStringForKey(key, "");
		if (stored.isEmpty()) {
			return defaultValue;
		}
		try {
			byte[] data = Base64.decode(stored, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(128, data, 0, IV_LENGTH));
			return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return defaultValue;
		}
	}

	public static void setEncryptedStringForKey(String key, String value) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(128, iv));
			byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
			byte[] data = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
			System.arraycopy(encrypted, 0, data, IV_LENGTH, encrypted.length);
			Cocos2dxHelper.setStringForKey(key, Base64.encodeToString(data, Base64.NO_WRAP));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
