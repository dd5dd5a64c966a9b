/*
 * Prepares user text and checks phone numbers. escapeHtml makes typed text safe for Html.fromHtml
 * while keeping its line breaks.
 */
package com.calvitro.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class STextUtils {

	/**
	 * Java's \d matches only ASCII digits here, and the anchors make the whole string match:
	 * exactly 11 characters.
	 */
	private static final Pattern PHONE_NUMBER = Pattern.compile("^1\\d{10}$");

	/**
	 * Escapes text for Html.fromHtml, so typed tags stay literal; line breaks become &lt;br&gt;,
	 * because fromHtml would otherwise fold them into spaces.
	 */
	public static CharSequence escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		// htmlEncode turns <, >, & and quotes into entities; "\r\n" is replaced before "\n" so a
		// Windows line break gives one <br>, not a stray \r. For example "a<b\nc" becomes
		// "a&lt;b<br>c".
		return TextUtils.htmlEncode(text).replace("\r\n", "<br>").replace("\n", "<br>");
	}

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean isPhoneNumber(String number) {
		return number != null && PHONE_NUMBER.matcher(number).matches();
	}
}
