package com.galvano.common;

import java.nio.charset.Charset;

public class Base64 {

	/**
	 * Standard Base64 of the string's UTF-8 bytes, on one line.
	 */
	public static String encode(String text) {
		// NO_WRAP gives one line with no trailing newline.
		return android.util.Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), android.util.Base64.NO_WRAP);
	}
}
