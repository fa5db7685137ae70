/*
 * Holds the state for one resource id: the owning SoundPlayer, the SoundPool sample id (-1 until
 * loaded), the latest stream id (0 when nothing is playing) and a volume. SoundPlayer reads and
 * writes these through the package-private accessors.
 */
package com.game.engine.sound;

public final class SoundHandle {

	private final SoundPlayer pool;
	private final int resourceId;
	private int loadedId;
	private int streamId;
	private float volume;

	public SoundHandle(final SoundPlayer pool, final int resourceId,
			final float volume) {
		this.pool = pool;
		this.resourceId = resourceId;
		this.loadedId = -1;
		this.volume = volume;
	}

	final int getResourceId() {
		return resourceId;
	}

	final void setVolume(final float volume) {
		this.volume = volume;
	}

	final void setLoadedId(final int id) {
		this.loadedId = id;
	}

	final int getLoadedId() {
		return loadedId;
	}

	final void setStreamId(final int id) {
		this.streamId = id;
	}

	final int getStreamId() {
		return streamId;
	}

}
