package com.welsavel.adserver;

/**
 * Encodes the app token for the ad request; hands on to android.util.Base64 without line
 * wrapping, since the token goes into a URL.
 */
public class Base64 {
	public static String encodeBytes(byte[] source) {
		// Padding is kept; only the line breaks are left out.
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
