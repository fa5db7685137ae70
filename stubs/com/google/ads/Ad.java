/* Stand-in for the ad SDK: the type every ad is. */
package com.google.ads;

public interface Ad {
}
