package com.dorvozo.freight.driver.security;

/** Standard Base64 on one line, as the server decodes it. */
public class Base64 {

	public static String byteArrayToBase64String(byte[] bytes) {
		// NO_WRAP leaves out the line breaks DEFAULT inserts every 76 characters.
		return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
	}
}
