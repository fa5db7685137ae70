/*
 * Holds the static state that the activity, its loop and the screens share: the activity sets
 * itself first in onCreate, the game view writes the scale when its size changes, and the loop
 * writes the frame time and rate once per frame.
 */
package com.engine.core.app;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * The running game's shared state: its activity, the game picture's size and scale on the view,
 * the frame timing of the loop and one random source for every entity.
 */
public final class AppContext {

	public static final Random Random2 = new Random();

	public static String pathSeparator = "/";

	/**
	 * The size of the back buffer. It is read when the buffer is created and by fills over the
	 * whole picture, so a change after createBackBuffer does not resize the buffer.
	 */
	public static int screenWidth = 800;
	public static int screenHeight = 480;

	/** View pixels per game pixel; touch coordinates are divided by them. */
	public static float scaleX = 1.0F;
	public static float scaleY = 1.0F;

	private static Activity activity;
	private static long deltaTime;
	private static int fps;
	/**
	 * Frames per second. The loop divides one second by this value, so it must be positive.
	 */
	private static long frameRate = 60L;

	public static void setActivity(final Activity gameActivity) {
		activity = gameActivity;
	}

	public static Activity getActivity() {
		return activity;
	}

	public static Context getContext() {
		return activity;
	}

	public static InputStream openResource(final String name) throws IOException {
		return activity.getAssets().open(name);
	}

	/** Milliseconds that the last frame took. */
	public static long getDeltaTime() {
		return deltaTime;
	}

	/** Frames the loop ran in the last second. */
	public static int getFps() {
		return fps;
	}

	/** The frame rate the loop paces itself to. */
	public static long getMaxFps() {
		return frameRate;
	}

	public static void setFrameRate(final long rate) {
		frameRate = rate;
	}

	/**
	 * The loop calls this once per frame. Its fps value changes only after a full second has
	 * passed.
	 */
	public static void frameDone(final long frameMillis, final int framesPerSecond) {
		deltaTime = frameMillis;
		fps = framesPerSecond;
	}
}
