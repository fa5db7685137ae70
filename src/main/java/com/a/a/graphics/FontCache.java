/*
 * Keeps one lazily built anti-aliased Paint with the default typeface at text size 20, and every
 * caller shares it.
 */
package com.a.a.graphics;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * The default text style of a canvas: the system typeface at one size.
 */
public final class FontCache {

	private static FontCache instance;

	private final Paint paint;

	private FontCache(final Typeface typeface, final float size) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(typeface);
		paint.setTextSize(size);
	}

	/**
	 * Synchronized so that two threads asking at once cannot build two instances.
	 */
	public static synchronized FontCache getInstance() {
		if (instance == null) {
			instance = new FontCache(Typeface.DEFAULT, 20.0F);
		}
		return instance;
	}

	/**
	 * Returns the shared Paint itself, so a change made through it shows for every later user.
	 */
	public final Paint getPaint() {
		return paint;
	}

	public final float getSize() {
		return paint.getTextSize();
	}
}
