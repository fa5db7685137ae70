/*
 * Recolors a texture into a new one by running each pixel with alpha above 1 through ChannelSwap
 * via PixelFilter.
 */
package com.game.engine.filter;

import android.graphics.Bitmap;

import com.a.a.graphics.Texture;

public final class BitmapFilter
{
	private static BitmapFilter instance = null;

	public BitmapFilter ()
	{
		super();
	}

	public static Texture applyFilter (Texture texture)
	{
		Texture result;
		Bitmap  bitmap;

		result = null;
		bitmap = null;

		// The instance exists to create ChannelSwap, an inner class that needs an enclosing
		// object.
		if (null == instance)
			instance = new BitmapFilter();

		final BitmapFilter owner = instance;

		if (null != texture)
		 {
			final Bitmap source = texture.getBitmap();

			if (null != source)
			 {
				final ChannelSwap channelSwap = owner.new ChannelSwap();
				final PixelFilter filter      = new PixelFilter(source, channelSwap);
				bitmap = filter.apply();
			 }

			// A texture without a bitmap still yields a Texture wrapping null; a null texture
			// yields null.
			result = new Texture(bitmap);
		 }

		return result;
	}

	// Keeps alpha, moves the blue channel into red and clears green and blue.
	final class ChannelSwap implements PixelMapper
	{
		@Override
		public final int mapPixel (int pixel)
		 {
			final int r;

			r = pixel & 0xFF;

			pixel = pixel & 0xFF000000;
			// For 0x80112233 the result is 0x80330000.
			pixel = pixel | (r << 16);

			return pixel;
		}
	}
}
