/*
 * Serves as the base for the game's screens. Each frame, the activity's loop calls update and then
 * draw on the main thread, and touches and keys arrive through the on methods. startLoading runs
 * load on a new thread, which sets loaded when load returns. The helpers reach the activity
 * through AppContext and cast it to LGameAndroid2DActivity, so that activity must already be set.
 */
package com.gamekit.engine.graphics;

import android.view.MotionEvent;
import android.view.View;

import com.engine.core.app.AppContext;
import com.game.engine.canvas.BitmapCanvas;
import com.game.engine.sound.SoundManager;

import org.obvorio.framework.android.game.LGameAndroid2DActivity;

/**
 * One screen of the game. load runs on its own thread when the screen is set, while the loop
 * already updates and draws it; isLoaded tells when it is done.
 */
public abstract class Screen {

	/** A key pressed while the screen shows. */
	public static final class Event {
		private final int keyCode;

		public Event(final int keyCode) {
			this.keyCode = keyCode;
		}

		public final int getKeyCode() {
			return keyCode;
		}
	}

	/**
	 * Volatile so the main thread sees the write made by the loading thread; nothing here sets it
	 * back to false.
	 */
	private volatile boolean loaded;

	public abstract void load();

	public abstract void update();

	public abstract void draw(BitmapCanvas canvas);

	public void onTouchDown(final MotionEvent e) {
	}

	public void onTouchUp(final MotionEvent e) {
	}

	public void onTouchMove(final MotionEvent e) {
	}

	public void onEvent(final Event e) {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void dispose() {
	}

	public final boolean isLoaded() {
		return loaded;
	}

	public final void startLoading() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				load();
				// Set only after load returns; if load throws, the thread ends and loaded stays
				// false.
				loaded = true;
			}
		}, "load " + getClass().getSimpleName()).start();
	}

	public final void setScreen(final Screen next) {
		((LGameAndroid2DActivity) AppContext.getActivity()).setScreen(next);
	}

	public void playMusic(final String path) {
		SoundManager.getInstance().play(path, true);
	}

	public final void stopMusic() {
		SoundManager.getInstance().stopAll();
	}

	public final void addAdLayout(final View layout) {
		((LGameAndroid2DActivity) AppContext.getActivity()).addLayout(layout);
	}
}
