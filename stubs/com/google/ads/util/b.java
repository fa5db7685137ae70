/* Stand-in for the ad SDK's logging: warnings and errors go to the Android log. */
package com.google.ads.util;

import android.util.Log;

public final class b {

	public static void a(final String message) {
		Log.w("Ads", message);
	}

	public static void e(final String message) {
		Log.e("Ads", message);
	}
}
