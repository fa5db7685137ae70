/* Stand-in for the ad SDK's state holder: named slots for the parts of one ad. */
package com.google.ads.util;

import java.lang.ref.WeakReference;

public class i {

	/** A named value fixed when the ad is made. */
	public static class b {
		private final Object value;

		public b(final String name, final Object value) {
			this.value = value;
		}

		public Object a() {
			return value;
		}
	}

	/** A named slot filled later, such as the ad's listener. */
	public static class c {
		public c(final String name) {
		}
	}

	/** A named value held weakly, so an activity can be let go. */
	public static class d {
		private final WeakReference<Object> value;

		public d(final String name, final Object value) {
			this.value = new WeakReference<Object>(value);
		}

		public Object a() {
			return value.get();
		}
	}
}
