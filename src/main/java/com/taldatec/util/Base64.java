/*
 * A thin wrapper over android.util.Base64 in DEFAULT mode, with one option flag for encoding.
 */
package com.taldatec.util;

/** Base64 on the platform's codec. */
public class Base64 {

	/** encodeBytes option: no line breaks. */
	public static final int DONT_BREAK_LINES = 8;

	public static byte[] decode(String s) {
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}

	public static String encodeBytes(byte[] source, int options) {
		// Only bit 8 counts: 8 gives one unbroken line, and 0 gives DEFAULT's line break every 76
		// characters.
		return android.util.Base64.encodeToString(source,
				(options & DONT_BREAK_LINES) != 0 ? android.util.Base64.NO_WRAP : android.util.Base64.DEFAULT);
	}
}
