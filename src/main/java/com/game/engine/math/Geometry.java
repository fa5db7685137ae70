/*
 * Tests two rectangles for contact, either by their edges or by comparing center distances with
 * half extents on each axis.
 */
package com.game.engine.math;

import com.a.a.geometry.Rectangle;
import com.game.engine.animation.Point2D;

public final class Geometry {
	public static boolean overlaps(final Rectangle r1, final Rectangle r2) {
		final int x = r2.x;
		final int y = r2.y;
		final int w = r2.width;
		final int h = r2.height;
		// The comparisons are strict, so r1 at x 0 with width 10 and r2 at x 10 only share an edge
		// and do not overlap.
		return (x + w > r1.x) && (x < r1.x + r1.width)
				&& (y + h > r1.y)	&& (y < r1.y + r1.height);
	}

	public static boolean circlesOverlap(final Rectangle r1, final Rectangle r2) {
		// The int division happens before widening, e.g. width 5 gives 2. r2's half-width is used
		// for both axes.
		final double radius = (r2.width)/2;
		final Point2D r1Center = centerOf(r1);
		final Point2D r2Center = centerOf(r2);
		final double distX = Math.abs(r1Center.x - r2Center.x);
		final double distY = Math.abs(r1Center.y - r2Center.y);
		return (distX < ((r1.width)/2 + radius) && (distY < (radius + (r1.height)/2)));
	}

	private static Point2D centerOf(final Rectangle r) {
		return new Point2D(r.getCenterX(), r.y + r.height/2.0F);
	}
}
