/* Stand-in for the ad SDK: the ad a page message comes from. */
package com.google.ads.internal;

import com.google.ads.m;

public class d {

	private final m state;

	public d(final m state) {
		this.state = state;
	}

	public m a() {
		return state;
	}
}
