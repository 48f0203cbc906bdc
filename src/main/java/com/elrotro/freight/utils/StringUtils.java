/*
 * Computes the lower-case hexadecimal MD5 digest of the text's UTF-8 bytes, hashing null the same
 * way as the empty string, so the result contains only 0-9 and a-f.
 */
package com.elrotro.freight.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {

	/**
	 * Lower-case hex MD5 of the UTF-8 text (32 characters, safe as a file name).
	 */
	public static String md5(String text) {
		if (text == null) {
			text = "";
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(bytes.length * 2);
			for (int i = 0; i < bytes.length; i++) {
				int b = bytes[i] & 0xff;
				// Integer.toHexString writes a byte below 0x10 with one digit, so 0x0a gives "a";
				// the leading zero keeps every byte at two digits and the whole result at 32
				// characters.
				if (b < 0x10) {
					sb.append('0');
				}
				sb.append(Integer.toHexString(b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5 and UTF-8, so these branches only rethrow and
			// should not occur.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
