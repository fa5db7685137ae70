/*
 * Holds a long value and a maximum; getValue reads value synchronized.
 */
package com.game.engine.time;

public final class Counter {
	public long value = 0L;
	public long maximum;

	public final synchronized long getValue() {
		return value;
	}
}
