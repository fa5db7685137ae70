/*
 * Uses the identity hash, so two different bitmaps may still share a key.
 */
package com.game.engine.util;

import android.graphics.Bitmap;

public final class BitmapUtils {

	/** A key for one bitmap object: the same bitmap always gives the same key. */
	public static int hash(final Bitmap bitmap) {
		return System.identityHashCode(bitmap);
	}
}
