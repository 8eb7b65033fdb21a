/*
 * Turns a string into its lowercase hexadecimal MD5 digest, two characters per byte, and returns
 * the input unchanged if hashing throws.
 */
package com.elnolio.commonapp.loginsdk;

import java.security.MessageDigest;

public class MD5ToText {

	private static final String hexDigits[] = { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

	public static String MD5Encode(String source) {
		String text = source;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII input is hashed according
			// to that charset.
			byte[] byteValues = md.digest(source.getBytes());
			text = byteArrayToHexString(byteValues);
		} catch (Exception e) {
		}
		return text;
	}

	public static String byteArrayToHexString(byte b[]) {
		StringBuffer resultSb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			resultSb.append(byteToHexString(b[i]));
		}
		return resultSb.toString();
	}

	private static String byteToHexString(byte b) {
		int n = b;
		// Shifts a negative byte into 0..255: -1 becomes 255, which splits into 15 and 15, giving
		// "ff".
		if (n < 0)
			n = 256 + n;
		int d1 = n / 16;
		int d2 = n % 16;
		return hexDigits[d1] + hexDigits[d2];
	}
}
