/*
 * Wraps MD5.getMD5 so callers need not handle NoSuchAlgorithmException, which becomes an
 * IllegalStateException.
 */
package com.taldatec.sdk.googleplay;

import com.taldatec.util.MD5;

import java.security.NoSuchAlgorithmException;

public class MD5Util {

	/** The MD5 of s in lowercase hex, as com.taldatec.util.MD5 makes it. */
	public static String getMD5String(String s) {
		try {
			return MD5.getMD5(s);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
