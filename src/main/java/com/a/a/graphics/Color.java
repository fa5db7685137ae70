/*
 * Wraps one ARGB int and packs separate channels into that same layout.
 */
package com.a.a.graphics;

/**
 * A packed ARGB colour.
 */
public final class Color {

	public static final Color BLACK = new Color(0xFF000000);

	private final int argb;

	public Color(final int argb) {
		this.argb = argb;
	}

	public final int getRGB() {
		return argb;
	}

	/**
	 * Each channel is masked to eight bits, so 256 wraps to 0; r 1, g 2, b 3, a 255 give
	 * 0xFF010203.
	 */
	public static int toRGB(final int r, final int g, final int b, final int a) {
		return ((a & 0xFF) << 24) | ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
	}
}
