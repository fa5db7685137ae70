/*
 * Treats a null string and a zero-length string alike as empty.
 */
package com.belsavel.core.io;

public final class TextUtil {

	public static boolean isEmpty(final String text) {
		return text == null || text.length() == 0;
	}
}
