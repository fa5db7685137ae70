/* Stand-in for the update service: there is none to reach here, so the check only says so. */
package com.gamekit.engine.update;

import android.content.Context;
import android.util.Log;

public final class UpdateAgent {

	public static void update(final Context context) {
		Log.i("UpdateAgent", "no update service is reachable");
	}
}
