/*
 * Reads getActionIndex, which only has meaning for pointer down and pointer up actions.
 */
package com.game.engine.util;

import android.view.MotionEvent;

public final class MotionUtils {

	/** The index of the pointer that went down or up in this event. */
	public static int pointerIndex(final MotionEvent event) {
		return event.getActionIndex();
	}
}
