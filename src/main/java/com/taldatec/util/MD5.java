/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex characters.
 */
package com.taldatec.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/** The MD5 of s's UTF-8 bytes in lowercase hex. */
	public static String getMD5(String s) throws NoSuchAlgorithmException {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			// %02x prints each byte as two unsigned digits: 10 becomes "0a" and -1 becomes "ff".
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
