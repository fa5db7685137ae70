/* Stand-in for the ad SDK's activity that shows an opened ad; it shows nothing of its own. */
package com.google.ads;

import android.app.Activity;
import android.content.Intent;

public class AdActivity extends Activity {

	public static class StaticMethodWrapper {

		/** Starts the ad activity from the ad's activity, carrying the action and its params. */
		public void launchAdActivity(final com.google.ads.internal.d requestContext,
				final com.google.ads.internal.e launch) {
			final Activity activity = (Activity) requestContext.a().c.a();
			final Intent intent = new Intent(activity, AdActivity.class);
			intent.putExtra("action", launch.a);
			intent.putExtra("params", launch.b);
			activity.startActivity(intent);
		}
	}
}
