/*
 * Fires once per interval of accumulated elapsed time, 450 by default, in the caller's time unit.
 */
package com.game.engine.time;

import java.io.Serializable;

public final class Throttle implements Serializable {
	private boolean enabled;
	private long accumulated;
	private long interval;

	public Throttle() {
		this(450L);
	}

	public Throttle(final long interval) {
		this.enabled = true;
		if (interval > Long.MAX_VALUE) this.interval = 0L;
		else	this.interval = interval;
	}
	
	public final boolean tick(final long elapsedTime) {
		if (enabled) {
			accumulated += elapsedTime;
			if (accumulated >= interval) {
				//Discount the threshold from the accumulated time, not just reset it to 0
				accumulated -= interval;
				return true;
			}
		}
		return false;
	}
	
	public final void setInterval(final long interval) {
		// Changing the interval discards any partly accumulated time.
		this.interval = interval;
		this.accumulated = 0L;
	}
}
