package com.dorvozo.freight.utils;

import com.elrotro.freight.utils.StringUtils;

public class MD5 {

	/** Lower-case 32-character hex MD5 of the UTF-8 text. */
	public static String encode(String text) {
		// The result is exactly what StringUtils.md5 returns; nothing is added here.
		return StringUtils.md5(text);
	}
}
