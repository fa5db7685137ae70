/*
 * Builds an array of frame textures from a sheet, each one a sub-bitmap made with
 * Bitmap.createBitmap.
 */
package com.game.engine.math;

import android.graphics.Bitmap;

import com.a.a.graphics.Texture;

/**
 * Cuts a sheet into equal frames in reading order: left to right, then top to bottom.
 */
public final class BitmapKeys {

	public static Texture[] split(final Texture sheet, final int width, final int height) {
		final Bitmap bitmap = sheet.getBitmap();
		// Integer division drops any partial frame: a 100 by 64 sheet cut into 32 by 32 frames
		// gives 3 columns, 2 rows and 6 frames, and the frame at row 1, column 2 lands at index 5.
		final int columns = bitmap.getWidth() / width;
		final int rows = bitmap.getHeight() / height;
		final Texture[] frames = new Texture[columns * rows];
		for (int row = 0; row < rows; row++) {
			for (int column = 0; column < columns; column++) {
				frames[row * columns + column] = new Texture(
						Bitmap.createBitmap(bitmap, column * width, row * height, width, height));
			}
		}
		return frames;
	}

	public static Texture[] splitFile(final String path, final int width, final int height) {
		final Texture sheet = new Texture(path);
		final Texture[] frames = split(sheet, width, height);
		// The sheet is not returned, so it is freed here once split has cut the frames.
		sheet.dispose();
		return frames;
	}
}
