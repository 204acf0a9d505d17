package com.obsavel.videoeditor.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	public static byte[] encrypt(byte[] bytes) {
		byte[] dest = null;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");

			messageDigest.update(bytes);

			dest = messageDigest.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Null when the MD5 algorithm is unavailable.
		return dest;
	}

	/**
	 * Returns the MD5 digest of the bytes as hex values, each followed by the separator.
	 */
	public static String encrypt(byte[] bytes, final String separator) {
		return toHexString(encrypt(bytes), separator);
	}

	public static String toHexString(byte[] bytes, final String separator) {
		StringBuilder paramsStrBuilder = new StringBuilder();
		for (byte b : bytes) {
			// Masking stops sign extension, so byte -1 gives "ff" rather than "ffffffff"; each byte
			// takes two digits, so 0x0A becomes "0a".
			paramsStrBuilder.append(String.format("%02x", b & 0xFF)).append(separator);
		}
		return paramsStrBuilder.toString();
	}
}
