/*
 * Measures elapsed time from wall-clock milliseconds but reports it in microseconds.
 */
package com.game.engine.time;

public final class Stopwatch {
	private long startMillis = 0L;
	private long elapsedMillis = 0L;

	public Stopwatch() {
		this.startMillis = System.currentTimeMillis();
		this.elapsedMillis = 0L;
	}

	public final long elapsedMicros() {
		final long now = System.currentTimeMillis();
		// Only forward clock steps are added, so a clock set back never reduces the total. The
		// result moves in steps of 1000 µs.
		if (now > startMillis) elapsedMillis += now - startMillis;
		startMillis = now;
		return elapsedMillis*1000L;
	}
	
	public final long sleepUntil(final long goalMicros) {
		final long remaining = goalMicros - elapsedMicros();
		if (remaining > 100L) {
			try { 
				// Converts µs to ms, e.g. 2500 remaining gives 2 ms; an interrupt is re-flagged
				// rather than lost.
				Thread.sleep((int) ((remaining + 100L)/1000L)); 
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		return elapsedMicros();
	}
}
