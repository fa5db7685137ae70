/*
 * Plays short sounds from Android resource ids through a SoundPool that is created on first use.
 * loadSound registers one SoundHandle per resource id and loads its sample once. playHandle plays
 * a sample and records the stream id in the handle. stopHandle and stopAll stop those streams
 * through the recorded ids.
 */
package com.game.engine.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public final class SoundPlayer {

	private final Context context;
	private HashMap handles;
	private SoundPool pool;
	private final int maxStreams;
	private float volume = 1.0f;

	// Sound pool for playing repeated sounds and loops. Simultaneously plays a
	// specified number of streams.
	public SoundPlayer(final Context context, final int maxStreams) {
		this.context = context;
		this.maxStreams = maxStreams;
		this.handles = new HashMap();
		this.pool = null;
	}

	public SoundPlayer(final Context context) {
		this(context, 4);
	}

	private void ensurePool() {
		// The third argument is the sample-rate quality passed to SoundPool.
		if (pool == null)
			pool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 100);
	}

	public final SoundHandle getHandle(final int resourceId) {
		return (SoundHandle) handles.get(resourceId);
	}

	public final synchronized SoundHandle loadSound(final int resourceId, final float volume) {
		// A repeated load of the same id only updates the handle's volume and does not load the
		// sample again.
		SoundHandle handle = (SoundHandle) handles.get(resourceId);
		if (handle == null)
			handle = new SoundHandle(this, resourceId, volume);
		else
			handle.setVolume(volume);

		synchronized (this) {
			if (!handles.containsKey(resourceId)) {
				handles.put(resourceId, handle);

				ensurePool();
				// The load priority is 1, and the returned sample id is kept in the handle for
				// playHandle.
				handle.setLoadedId(pool.load(context, handle.getResourceId(),	1));
			}
		}
		
		return handle;
	}

	public final void stopAll() {
		synchronized (this) {
			final Collection values = handles.values();
			for (final Iterator it = values.iterator(); it.hasNext();) {
				final SoundHandle handle = (SoundHandle) it.next();
				stopHandle(handle);
			}
		}
	}
	
	public final void stopHandle(final SoundHandle handle) {
		synchronized (this) {
			if (pool != null) {
				final int streamId = handle.getStreamId();
				// A stream id of 0 means nothing is playing. It is reset after stopping, so a
				// repeated stop does nothing.
				if (streamId != 0) {
					pool.stop(streamId);
					handle.setStreamId(0);
				}
			}
		}
	}

	public final void playHandle(final SoundHandle handle, final float volume,
			final boolean loop) {
		synchronized (this) {

			ensurePool();
			
			// The player volume is multiplied by the per-call volume. Results of 0 or less play
			// nothing, and values above 1 are capped, e.g. 0.8 × 1.5 = 1.2 becomes 1.0.
			final float effective = this.volume * volume;
			if (!(effective <= 0.0f)) {
				final float volModified = ((effective > 1.0f) ? 1.0f : effective);

				// Returns the stream id, or 0 if playback failed
				final int streamId = pool.play(handle.getLoadedId(),
						volModified, volModified, 1, (loop ? -1 : 0), 1.0f);
				handle.setStreamId(streamId);
			}
		}
	}
}
