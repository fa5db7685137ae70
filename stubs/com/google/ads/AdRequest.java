/* Stand-in for the ad SDK: what a banner asks the ad server for. */
package com.google.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdRequest {

	private final Set<String> keywords = new LinkedHashSet<String>();

	public void addKeyword(final String keyword) {
		keywords.add(keyword);
	}

	public Set<String> getKeywords() {
		return keywords;
	}
}
