package com.dorvozo.freight.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/** Format checks for what users type. */
public class RegExpUtil {

	/** 11-digit mainland mobile number: 1, then 3-9, then nine digits. */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/**
	 * First digit 1-9, sixteen more digits, then a digit or X in either case, so the date and
	 * checksum steps below only ever see digits in the first 17 places.
	 */
	private static final Pattern ID_CARD = Pattern.compile("^[1-9]\\d{16}[0-9Xx]$");
	private static final int[] ID_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String ID_CHECK_CODES = "10X98765432";

	public static boolean checkMobile(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	/**
	 * 18-character resident ID number: 17 digits whose birth date (characters 7-14, yyyyMMdd) is a
	 * real past date, then the check character computed from them (0-9 or X).
	 */
	public static boolean checkIDCard(String idCard) {
		if (idCard == null || !ID_CARD.matcher(idCard).matches()) {
			return false;
		}
		// A new formatter on each call, as SimpleDateFormat is not thread-safe.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Strict parsing rejects impossible dates such as 20230230 instead of rolling them into
		// March.
		format.setLenient(false);
		try {
			Date birth = format.parse(idCard.substring(6, 14));
			if (birth.after(new Date())) {
				return false;
			}
		} catch (ParseException e) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idCard.charAt(i) - '0') * ID_WEIGHTS[i];
		}
		// Lower-case x is accepted; e.g. a remainder of 2 picks 'X'.
		return Character.toUpperCase(idCard.charAt(17)) == ID_CHECK_CODES.charAt(sum % 11);
	}
}
