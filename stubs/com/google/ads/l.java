/* Stand-in for the ad SDK's application-wide state: one instance, handed out by a(). */
package com.google.ads;

public class l {

	private static final l instance = new l();

	public static l a() {
		return instance;
	}
}
