/*
 * Runs the game loop on the main thread's Handler: run posts itself again after each frame, so
 * updates, drawing, touches and keys all happen on the main thread, and only Screen.load runs
 * elsewhere. setUp, which onCreate calls, must call the start-up methods in order: useFullScreen
 * before any content is set, createBackBuffer once the game size is final, then addGameView,
 * showGameView and startLoop. A frame draws into the back buffer and invalidates GameView, whose
 * onDraw scales the buffer onto the view.
 */
package org.obvorio.framework.android.game;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.engine.core.app.AppContext;
import com.game.engine.canvas.BitmapCanvas;
import com.game.engine.time.Stopwatch;
import com.gamekit.engine.graphics.Screen;
import com.gamekit.engine.transition.FadeScreen;

/**
 * The game's activity: it shows one screen at a time in a game view, runs the loop that updates and
 * draws the screen into a back buffer at the set frame rate, and hands touches and keys to it.
 */
public abstract class LGameAndroid2DActivity extends Activity implements Runnable {

	private FrameLayout frame;
	private GameView view;
	/**
	 * Fill scales each axis on its own; every other mode uses one scale for both axes.
	 */
	private FitMode mode = FitMode.Fill;
	private Bitmap backBuffer;
	private BitmapCanvas canvas;
	private Screen screen;
	private FadeScreen fade;
	private final Handler loop = new Handler(Looper.getMainLooper());
	private Stopwatch stopwatch;
	private long lastFrameMicros;
	private long secondStartMicros;
	private int framesThisSecond;
	private boolean running;

	/** The game's set-up: it chooses the orientation, the first screen and runs the start-up steps. */
	public abstract void setUp();

	/** Runs when the activity pauses. */
	public void onGamePaused() {
	}

	/** Runs when the activity resumes. */
	public void onGameResumed() {
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before setUp, so that setUp and the screens can reach the activity through
		// AppContext.
		AppContext.setActivity(this);
		// Created before setUp, because addGameView and addLayout both add to it.
		frame = new FrameLayout(this);
		setUp();
	}

	/** Sets the orientation and how the game picture fits the view. */
	public final void setOrientation(final boolean landscape, final FitMode fitMode) {
		setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mode = fitMode;
	}

	/** Start-up: a full-screen window without a title. */
	public final void useFullScreen() {
		// Android needs window features requested before any content is set, so this must come
		// before showGameView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/** Start-up: the back buffer of the game picture and its canvas. */
	public final void createBackBuffer() {
		// Uses AppContext's size at the moment of the call; run and onDraw both use the buffer and
		// its canvas, so this call must happen first.
		backBuffer = Bitmap.createBitmap(AppContext.screenWidth, AppContext.screenHeight, Bitmap.Config.ARGB_8888);
		canvas = new BitmapCanvas(backBuffer);
	}

	/** Start-up: the game view, beneath the layouts that screens put over it. */
	public final void addGameView() {
		view = new GameView(this);
		// Index 0 keeps the game view at the bottom, under the layouts added later.
		frame.addView(view, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Start-up: shows the game view. */
	public final void showGameView() {
		setContentView(frame);
		view.requestFocus();
	}

	/** Start-up: starts the loop. */
	public final void startLoop() {
		stopwatch = new Stopwatch();
		lastFrameMicros = stopwatch.elapsedMicros();
		secondStartMicros = lastFrameMicros;
		running = true;
		loop.post(this);
	}

	/** Puts a layout, such as an ad banner, over the game view. */
	public final void addLayout(final View layout) {
		frame.addView(layout);
	}

	public final Screen getScreen() {
		return screen;
	}

	/**
	 * Replaces the current screen, which is disposed, and loads the new one while the loop goes on
	 * drawing it. A fade is not a screen of its own: it runs over the current one until it clears.
	 */
	public final void setScreen(final Screen next) {
		// A fade only sets the overlay, and the current screen keeps running as it is.
		if (next instanceof FadeScreen) {
			fade = (FadeScreen) next;
			return;
		}
		final Screen old = screen;
		screen = next;
		fade = null;
		if (old != null) {
			// The old screen is disposed on the calling thread before the next one starts loading.
			old.dispose();
		}
		// Returns at once; the next screen is updated and drawn while its load is still running.
		next.startLoading();
	}

	/** One frame: update and draw the screen, show it, and come back at the set frame rate. */
	@Override
	public final void run() {
		// Once running is cleared, this run posts nothing more, which ends the loop.
		if (!running) {
			return;
		}
		final long now = stopwatch.elapsedMicros();
		framesThisSecond++;
		int fps = AppContext.getFps();
		// framesThisSecond counts this frame too. Once a second has passed it becomes the fps, so
		// at 60 frames per second fps reads about 60; until then the last value is kept.
		if (now - secondStartMicros >= 1000000L) {
			fps = framesThisSecond;
			framesThisSecond = 0;
			secondStartMicros = now;
		}
		// The delta is truncated to whole milliseconds: 16,667 microseconds give 16.
		AppContext.frameDone((now - lastFrameMicros) / 1000L, fps);
		lastFrameMicros = now;
		// An update may switch screens, so the screen drawn is the one set after it.
		if (screen != null) {
			screen.update();
			if (fade != null) {
				// Checked after screen.update, because that update may set a fade or clear it by
				// switching screens.
				fade.update();
			}
			canvas.clear();
			screen.draw(canvas);
			if (fade != null) {
				fade.draw(canvas);
				// Cleared only after drawing, so the last frame still draws the fade at alpha 0.
				if (fade.finished) {
					fade = null;
				}
			}
		}
		view.invalidate();
		// At 60 fps the period is 16,666 microseconds. A frame that took 4,000 waits 12 ms, and a
		// frame slower than the period posts with no delay.
		final long periodMicros = 1000000L / AppContext.getMaxFps();
		final long spent = stopwatch.elapsedMicros() - now;
		loop.postDelayed(this, Math.max(0L, (periodMicros - spent) / 1000L));
	}

	@Override
	protected void onPause() {
		super.onPause();
		running = false;
		loop.removeCallbacks(this);
		onGamePaused();
		if (screen != null) {
			screen.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		onGameResumed();
		if (screen != null) {
			screen.onResume();
		}
		// stopwatch stays null until startLoop, so a resume before start-up ends does not start
		// the loop; the running check stops a second loop from being posted.
		if (stopwatch != null && !running) {
			running = true;
			loop.post(this);
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (screen != null) {
			screen.onEvent(new Screen.Event(keyCode));
		}
		// Returning true claims every key, so the system's own back and volume handling does not
		// run and the screen must handle those keys.
		return true;
	}

	/** Shows the back buffer fitted to the view, and turns touches into screen calls. */
	private final class GameView extends View {

		private final Rect source = new Rect();
		private final Rect target = new Rect();

		GameView(final Context context) {
			super(context);
			setFocusable(true);
		}

		@Override
		protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
			// Example: a 1280 by 800 view over 800 by 480 gives 1.6 and about 1.67. Fill keeps
			// both values, while other modes use 1.6 for each axis.
			final float sx = (float) w / AppContext.screenWidth;
			final float sy = (float) h / AppContext.screenHeight;
			if (mode == FitMode.Fill) {
				AppContext.scaleX = sx;
				AppContext.scaleY = sy;
			} else {
				AppContext.scaleX = Math.min(sx, sy);
				AppContext.scaleY = AppContext.scaleX;
			}
		}

		@Override
		protected void onDraw(final Canvas c) {
			source.set(0, 0, backBuffer.getWidth(), backBuffer.getHeight());
			// Drawn from the top-left corner; with one scale for both axes, part of the view is
			// left outside the target.
			target.set(0, 0, (int) (backBuffer.getWidth() * AppContext.scaleX),
					(int) (backBuffer.getHeight() * AppContext.scaleY));
			c.drawBitmap(backBuffer, source, target, null);
		}

		@Override
		public boolean onTouchEvent(final MotionEvent event) {
			if (screen == null) {
				return true;
			}
			// The event goes on unscaled, in view pixels.
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				screen.onTouchDown(event);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				screen.onTouchUp(event);
				break;
			case MotionEvent.ACTION_MOVE:
				screen.onTouchMove(event);
				break;
			default:
				break;
			}
			// Returning true keeps the view receiving the rest of the gesture, even when there is
			// no screen.
			return true;
		}
	}
}
