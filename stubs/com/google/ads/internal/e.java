/* Stand-in for the ad SDK: what an ad activity is opened for, and the page's params. */
package com.google.ads.internal;

import java.util.HashMap;

public class e {

	public final String a;
	public final HashMap b;

	public e(final String action, final HashMap params) {
		a = action;
		b = params;
	}
}
