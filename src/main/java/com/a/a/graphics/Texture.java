/*
 * Wraps an Android Bitmap that is either decoded from a path or given directly, and keeps the
 * textures made by load in a static list so that disposeAll can recycle them together. Only load
 * registers a texture; the constructors, scaled and flipped give textures that their caller must
 * dispose. After dispose the bitmap is null, so the size getters and the copying methods need a
 * texture that has not been disposed.
 */
package com.a.a.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.game.engine.resource.ResourceLoader;

import java.util.ArrayList;

/**
 * An image decoded from an asset path or wrapping a bitmap. Textures made by load are kept until
 * disposeAll frees them all.
 */
public class Texture {

	/**
	 * Every access locks on the list itself, because load and disposeAll may be called from
	 * different threads, such as a screen's loading thread.
	 */
	private static final ArrayList<Texture> loaded = new ArrayList<Texture>();

	private Bitmap bitmap;

	public Texture(final String path) {
		// BitmapFactory.decodeStream gives null when the data is not an image, which leaves a
		// texture with no bitmap.
		this(BitmapFactory.decodeStream(ResourceLoader.getStream(path)));
	}

	public Texture(final Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public static Texture load(final String path) {
		final Texture texture = new Texture(path);
		synchronized (loaded) {
			loaded.add(texture);
		}
		return texture;
	}

	public static void disposeAll() {
		synchronized (loaded) {
			for (final Texture texture : loaded) {
				texture.dispose();
			}
			loaded.clear();
		}
	}

	public final Bitmap getBitmap() {
		return bitmap;
	}

	/** A copy of the pixels that stays usable after this texture is disposed. */
	public final Bitmap toBitmap() {
		return bitmap.copy(bitmap.getConfig(), true);
	}

	public final int getWidth() {
		return bitmap.getWidth();
	}

	public final int getHeight() {
		return bitmap.getHeight();
	}

	/**
	 * The null check makes a second call do nothing.
	 */
	public final void dispose() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	/** The image scaled to width x height; the callers use it to enlarge frames. */
	public final Texture scaled(final int width, final int height) {
		// The last argument turns on filtering for the resize.
		return new Texture(Bitmap.createScaledBitmap(bitmap, width, height, true));
	}

	/** A copy mirrored left to right. */
	public final Texture flipped() {
		final Matrix mirror = new Matrix();
		mirror.setScale(-1.0F, 1.0F);
		// The -1 x scale mirrors the image, and createBitmap places the result back at the origin;
		// filtering is off.
		return new Texture(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mirror, false));
	}
}
