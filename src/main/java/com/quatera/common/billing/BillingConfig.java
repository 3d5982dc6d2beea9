/*
 * Static constants and helpers for the billing classes: a salted SHA-256 hash of a URL path, a
 * debug log that skips null messages, and the network check that BillingHttpPostBase runs before
 * posting.
 */
package com.quatera.common.billing;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.MalformedURLException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jp.co.pelberix.pen.PPLog;

public class BillingConfig {

	public static final String PACKAGE_NAME = "jp.co.pelberix.pen";

	/** 商品アイテム購入時に使う */
	public static final int REQUEST_CODE = 1234;

	public static final String CHECK_PURCHASE_BASEURL = "";

	public static final String RESPONSE_SUCCESS = "SUCCESS";
	public static final String SALT = "YOUR_SALT_HERE";

	public static final int ERROR_VERIFY_FAILED = 10;
	public static final int ERROR_CONSUME_EXCEPTION = 11;

	public static String makeHash(String sUrl) throws NoSuchAlgorithmException,
			MalformedURLException {

		String url = sUrl.replaceAll("http.?://.+?/", "/");
		String hashseed = url + SALT;
		return makePlainHash(hashseed);
	}

	private static String makePlainHash(String hashseed)
			throws NoSuchAlgorithmException, MalformedURLException {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		md.reset();
		md.update(hashseed.getBytes());
		byte[] digest = md.digest();
		StringBuilder buf = new StringBuilder();
		// Each byte gives two hex digits, high nibble first, so 0x0A yields "0a" rather than "a"
		// and a SHA-256 digest always gives 64 characters.
		for (int i = 0; i < digest.length; i++) {
			buf.append(Integer.toHexString((digest[i] >> 4) & 0xf));
			buf.append(Integer.toHexString(digest[i] & 0xf));
		}
		return buf.toString();
	}

	public static void debugLog(String message) {
		if(message != null)
		PPLog.d(message);
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// No active network counts as disconnected.
		return ni == null ? false : ni.isConnected();
	}

}
