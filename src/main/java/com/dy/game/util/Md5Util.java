/*
 * Hashes a string to a 32-character lowercase hex MD5.
 */
package com.dy.game.util;

import java.security.MessageDigest;

public class Md5Util {

	/** lowercase hex MD5 of the UTF-8 bytes */
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff and padding to two digits keeps every byte two characters
				// long; for example byte -1 becomes ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are required on every Java platform, so callers get an unchecked
			// exception instead of a checked one.
			throw new IllegalStateException(e);
		}
	}
}
