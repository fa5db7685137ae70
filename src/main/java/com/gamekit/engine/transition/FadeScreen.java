/*
 * Each update lowers the overlay's alpha by STEP, and each draw fills the whole game picture with
 * the colour's RGB at that alpha. The activity draws it after the current screen and drops it once
 * finished is set.
 */
package com.gamekit.engine.transition;

import com.a.a.graphics.Color;
import com.engine.core.app.AppContext;
import com.game.engine.canvas.BitmapCanvas;
import com.gamekit.engine.graphics.Screen;

/**
 * A colour laid over the current screen that fades out; finished turns true once it has cleared.
 */
public final class FadeScreen extends Screen {

	/**
	 * Starting from 255, the alpha reaches 0 on the 128th update, which is about two seconds at 60
	 * frames per second.
	 */
	private static final int STEP = 2;

	public volatile boolean finished;

	private final Color color;
	private int alpha = 255;

	private FadeScreen(final Color color) {
		this.color = color;
	}

	public static FadeScreen create(final Color color) {
		return new FadeScreen(color);
	}

	/** The opacity the fade starts from, 0 to 255. */
	public final void setAlpha(final int value) {
		alpha = value;
	}

	@Override
	public void load() {
	}

	@Override
	public void update() {
		alpha -= STEP;
		if (alpha <= 0) {
			alpha = 0;
			finished = true;
		}
	}

	@Override
	public void draw(final BitmapCanvas canvas) {
		final Color save = canvas.getColor();
		final int rgb = color.getRGB();
		// The colour's own alpha byte is ignored, and the fade's alpha takes its place.
		canvas.setColor((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, alpha);
		canvas.fillRect(0, 0, AppContext.screenWidth, AppContext.screenHeight);
		// Restoring the saved colour keeps the fill colour out of the next frame's drawing.
		canvas.setColor(save);
	}
}
