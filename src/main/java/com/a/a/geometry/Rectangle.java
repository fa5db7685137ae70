/*
 * Holds an integer rectangle whose setters truncate decimal arguments toward zero, so 3.9 becomes
 * 3 and -1.7 becomes -1; the max edges are plain sums and the centre stays fractional.
 */
package com.a.a.geometry;

/**
 * A rectangle on whole game pixels; coordinates given as decimals are truncated.
 */
public final class Rectangle {

	public int x;
	public int y;
	public int width;
	public int height;

	public Rectangle(final double x, final double y, final double width, final double height) {
		setBounds(x, y, width, height);
	}

	public final void setBounds(final double x, final double y, final double width, final double height) {
		this.x = (int) x;
		this.y = (int) y;
		this.width = (int) width;
		this.height = (int) height;
	}

	public final void setLocation(final double x, final double y) {
		this.x = (int) x;
		this.y = (int) y;
	}

	/**
	 * The edge one past the last column: x 10 and width 5 give 15.
	 */
	public final int getMaxX() {
		return x + width;
	}

	public final int getMaxY() {
		return y + height;
	}

	/**
	 * Adds half the width as a float, so x 10 and width 5 give 12.5 rather than 12.
	 */
	public final float getCenterX() {
		return x + width / 2.0F;
	}
}
