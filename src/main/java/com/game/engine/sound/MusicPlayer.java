/*
 * Plays one asset file through a MediaPlayer on its own worker thread. play or playLooping starts
 * a worker that runs run(): it creates the player, registers this object as listener, opens and
 * prepares the asset, starts it, then polls every 3 s while state is 1. stop, completion and error
 * set state to 3 and notify lock, which ends the poll loop so the worker stops and releases the
 * player. Shared fields are read and written under lock.
 */
package com.game.engine.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.engine.core.app.AppContext;

public final class MusicPlayer implements MediaPlayer.OnBufferingUpdateListener,
                                        MediaPlayer.OnCompletionListener,
                                        MediaPlayer.OnErrorListener,
                                        Runnable {
	private Context context;
	
	private String path;

	private MediaPlayer player;
	private Thread thread;

	private boolean looping;
	private boolean started;
	private boolean reachedEnd;

	private boolean playing;
	/**
	 * 0 before any request, 1 while playback is requested or running, 3 once stopped; the worker
	 * keeps playing only while it is 1.
	 */
	private int state = 0;

	private int bufferPercent;
	private Object lock = new Object();

	public MusicPlayer(String filePath) {
		this.path = filePath;
		this.context = AppContext.getContext();
	}

	/**
	 * Acts only if the last request was looping. Setting state to 3 here lets the state check in
	 * play or playLooping go on and start a new worker.
	 */
	private void releasePlayer() {
		if (looping)
			if (player != null) {
				state = 3;
				player.stop();
				player.release();
				player = null;
			}
	}

	public final void play() {
		try {
			synchronized (lock) {
				releasePlayer();
				// While state is 1, a repeated request is ignored and the running playback
				// continues. Otherwise the last worker is let finish first, as it shares player
				// and state.
				if (state != 1) {
					lock.notifyAll();
					// Waiting in 10 ms slices releases lock, so the old worker can take it and
					// finish.
					while (thread != null && thread.isAlive())
						lock.wait(10);
					// Flags are reset before the new worker starts, because run reads looping.
					looping = false;
					started = false;
					state = 1;
					thread = new Thread(this);
					thread.start();
					lock.notifyAll();
				}
			}
		} catch (Exception exc) {
		}
	}

	public final void mute(int percent) {
		synchronized (lock) {
			if (player != null)
				if (playing) {
					// log10(1.0) is 0, so both channels are set to zero volume.
					player.setVolume((float) Math.log10(1.0),
							(float) Math.log10(1.0));
					lock.notifyAll();
				}
		}
	}

	public final void playLooping() {
		try {
			synchronized (lock) {
				releasePlayer();
				if (state != 1) {
					lock.notifyAll();
					while (thread != null && thread.isAlive())
						lock.wait(10);
					looping = true;
					started = false;
					state = 1;
					thread = new Thread(this);
					thread.start();
					lock.notifyAll();
				}
			}
		} catch (Exception exc) {
		}
	}

	public final void stop() {
		synchronized (lock) {
			looping = false;
			state = 3;
			lock.notifyAll();
		}
	}

	@Override
	protected final void finalize() throws Throwable {
		synchronized (lock) {
			looping = false;
			state = 3;
			lock.notifyAll();
		}
		try {
			thread.join();
		} catch (InterruptedException ie) {
		}
		super.finalize();
	}

	@Override
	public final void onBufferingUpdate(MediaPlayer mp, int percent) {
		synchronized (lock) {
			bufferPercent = percent;
		}
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		synchronized (lock) {
			state = 3;
			lock.notifyAll();
		}
	}

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		synchronized (lock) {
			state = 3;
			lock.notifyAll();
		}
		return false;
	}

	@Override
	public final void run() {
		synchronized (lock) {
			// A player left from an earlier worker is reused.
			if (player == null) 
				player = new MediaPlayer();
		}

		try {
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
			player.setOnBufferingUpdateListener(this);

			// wait for a path to be set
			synchronized (lock) {
				// The constructor sets path, so this wait only happens when it is null and no stop
				// has come.
				while ((path == null) && ((state == 0) || (state == 1))) {
					lock.wait(250);
				}
			}

			// no path to play: mark as stopped
			if (path == null) {
				synchronized (lock) {
					state = 3;
				}
			} else {
				// set data source and prepare mediaPlayer
				String source = path;
				// Copies are taken so the data source and looping flag stay consistent for this
				// worker.
				boolean loop = looping;
				
				synchronized (lock) {
					try {
	                       AssetFileDescriptor fd = context.getAssets().openFd(source);
	                       player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
	                       fd.close();
	                       player.prepare();
	                       player.setLooping(loop);
					} catch (Exception exc) {
					}

					lock.notifyAll();
				}
			}

			// now wait for state to be something other than 0
			synchronized (lock) {
				while (state == 0) {
					lock.wait();
				}
			}

			int current;
			synchronized (lock) {
				current = state;
			}
			
			// Playback starts only if no stop arrived in between.
			if (current == 1) 
				player.start();
			
			synchronized (lock) {
				playing = true;

				while (state == 1) {

					if (!reachedEnd) {
						int mediaDuration = player.getDuration();
						int currentPosition = player.getCurrentPosition();

						if (mediaDuration > 0) {
							// reachedEnd is set once the position is within 10 s of the end, e.g.
							// duration 180000 and position 171000 give 181000, which is above
							// 180000.
							currentPosition += 10000;
							if (currentPosition > mediaDuration) {
								reachedEnd = true;
							}
						}
					}
					// Wakes after 3 s or at once when stop, completion or error notifies lock.
					lock.wait(3000);
				}
				playing = false;
			}

			player.stop();
			player.release();
			synchronized (lock) {
				player = null;
			}

		} catch (Exception e) {

		}

		synchronized (lock) {
			// Always ends at 3, even after an exception, so the next play call starts a fresh
			// worker.
			state = 3;
		}
	}
}
