/* Stand-in for the analytics service: events, timed spans and session pauses go to the Android log. */
package com.a.a.e;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public final class Analytics {

	private static final String TAG = "Analytics";
	private static final HashMap<String, Long> timers = new HashMap<String, Long>();

	public static void onEvent(final Context context, final String event) {
		Log.i(TAG, "event " + event);
	}

	public static synchronized void startTimer(final Context context, final String name) {
		timers.put(name, System.currentTimeMillis());
	}

	public static synchronized void endTimer(final Context context, final String name) {
		final Long start = timers.remove(name);
		if (start != null) {
			Log.i(TAG, "timer " + name + " " + (System.currentTimeMillis() - start) + " ms");
		}
	}

	public static void onPause(final Context context) {
		Log.i(TAG, "session paused");
	}

	public static void onResume(final Context context) {
		Log.i(TAG, "session resumed");
	}
}
