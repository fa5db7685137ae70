/*
 * Keeps a single SoundManager that caches one MusicPlayer per path. play reuses a cached player
 * when there is one; otherwise it creates a new player, starts it, remembers it as current and
 * adds it to the cache. stopAll stops every cached player, and the stop and mute helpers act on
 * current only.
 */
package com.game.engine.sound;

import com.app.base.util.InsertionOrderedMap;

import java.util.Iterator;
import java.util.Map;

public final class SoundManager {

	private static SoundManager instance;

	private InsertionOrderedMap cache;
	
	private MusicPlayer current;
	private boolean disabled;
	
	private int size = 0;

	private SoundManager() {
		cache = new InsertionOrderedMap(50);
	}

	public static final SoundManager getInstance() {
		if (instance == null) instance = new SoundManager();
		
		return instance;
	}

	public final synchronized void play(final String path, final boolean loop) {
		if (!disabled) {
			if (cache.containsKey(path)) {
				final MusicPlayer mp = (MusicPlayer) cache.get(path);
				if (loop) mp.playLooping();
				else mp.play();
			} else {
				// size counts entries added, so eviction starts on the 52nd new path: size 51
				// drops to 50 and then returns to 51. The evicted player is the one at the last
				// index of keySet().toArray(), and it is stopped.
				if (size > 50) {
					final int pos = cache.size() - 1;
					final String key = (String) cache.keySet().toArray()[pos];
					final MusicPlayer mp = (MusicPlayer) cache.remove(key);
					mp.stop();
					size--;
				}
				current = new MusicPlayer(path);
				if (loop) current.playLooping();
				else current.play();
				cache.put(path, current);
				size++;
			}
		}
	}
	
	public final synchronized void stopAll() {
		if (cache != null) {
			final Iterator iterator = cache.insertionIterator();
			while (iterator.hasNext()) {
				final Map.Entry entry = (Map.Entry) iterator.next();
				if (entry != null) { 
					final MusicPlayer mp = (MusicPlayer) entry.getValue();
					if (mp != null) mp.stop();
				}
			}
		}
	}
	
	public final synchronized void stopCurrent() {
		if (current != null)
			current.stop();
	}
	
	public final synchronized void muteCurrent() {
		if (current != null)
			current.mute(1);
	}
}
