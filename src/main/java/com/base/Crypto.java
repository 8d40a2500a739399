/*
 * Encrypts the text "time:value" with AES/ECB/PKCS5Padding under the MD5 of the package name, and
 * returns the cipher bytes, not a key.
 */
package com.base;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The account protocol's encoding of a value with the time it was sent: "time:value" in AES,
 * keyed with the MD5 of the application's package name, which the account server shares.
 */
public class Crypto {

	public static byte[] generateKey(Context context, String value, String time) {
		try {
			byte[] key = MessageDigest.getInstance("MD5").digest(
					context.getPackageName().getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			// Padding fills whole 16-byte blocks. For example, time "12" and value "ab" give
			// "12:ab", which is 5 bytes and encrypts to one 16-byte block.
			return cipher.doFinal((time + ":" + value).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
