/*
 * Joins the parts with the separator between each pair, through String.join.
 */
package com.belsavel.core.feedback;

import java.util.List;

public final class TextJoiner {

	public static String join(final String separator, final List<String> parts) {
		return String.join(separator, parts);
	}
}
