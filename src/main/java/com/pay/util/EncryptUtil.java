/*
 * Computes the MD5 digest that request signs are built from, and renders it as text.
 */
package com.pay.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtil {

	// Lowercase 32-digit hex MD5 of the UTF-8 bytes
	public static String md5(String content) {
		try {
			// A null content throws NullPointerException from getBytes before any hashing.
			byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// For a byte, %02x prints the unsigned value padded to two digits, so -1 gives ff
				// and 5 gives 05.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
