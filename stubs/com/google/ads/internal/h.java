/* Stand-in for the ad SDK: an ad's kind, a banner of a size or (h.a) a full-screen ad. */
package com.google.ads.internal;

import android.content.Context;

import com.google.ads.AdSize;

public class h {

	public static final h a = new h(null);

	private final AdSize size;

	private h(final AdSize size) {
		this.size = size;
	}

	public static h a(final AdSize size, final Context context) {
		return new h(size);
	}

	/** Whether the ad fills the screen rather than a banner's place. */
	public boolean a() {
		return size == null;
	}
}
