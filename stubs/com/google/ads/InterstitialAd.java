/* Stand-in for the ad SDK: a full-screen ad, known to the code by its type only. */
package com.google.ads;

/**
 * An empty class here, unlike the ad SDK's, which loads and shows full-screen ads.
 */
public class InterstitialAd implements Ad {
}
