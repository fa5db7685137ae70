/*
 * Holds an AdMob request object and a publisher id, with no behavior of its own.
 */
package com.IxraRex.game.beyondthewar;

import com.google.ads.AdRequest;

public final class AdData {
	AdRequest adRequest = new AdRequest();
	String publisherId = "YOUR_ADMOB_PUBLISHER_ID";
}
