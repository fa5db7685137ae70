/*
 * Scrolls a row of five cliff images along the bottom of an 800x480 view. The constructor chains
 * them left to right from x 420, each picked at random from three assets. update moves them only
 * in slow motion, moves any cliff that leaves the left edge to the right end of the row with a new
 * image, and clips each visible one to the screen by rewriting its rects, which draw then uses.
 */
package com.a.a.entity;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.IxraRex.game.beyondthewar.GameScene;
import com.engine.core.app.AppContext;
import com.a.a.graphics.Texture;
import com.game.engine.canvas.BitmapCanvas;

public final class CliffBackground {
	private GameScene game;

	private Bitmap[] cliffImages;

	private Rect[] dstRects;

	private Rect[] srcRects;

	private float[] cliffX;

	/**
	 * Index of the rightmost cliff; 4 after construction since the row is built in index order.
	 */
	private int lastIndex = 4;

	public CliffBackground(GameScene game){
		this.game = game;
		this.cliffImages = new Bitmap[5];
		this.dstRects = new Rect[this.cliffImages.length];
		this.srcRects = new Rect[this.cliffImages.length];
		this.cliffX = new float[this.cliffImages.length];
		this.cliffX[0] = 420.0F;
		for (int i = 0; i < 5; i++) {
			this.cliffImages[i] = Texture.load("assets/cliff_" + AppContext.Random2.nextInt(3) + ".png").getBitmap();
			if (i != 0) {
				this.cliffX[i] = (this.cliffX[(i - 1)] + this.cliffImages[(i - 1)].getWidth());
				// Later cliffs get bottom-aligned rects of zero width; update fills in their
				// horizontal extent once they are in view.
				this.dstRects[i] = new Rect(0, 480 - this.cliffImages[i].getHeight(), 0, 480);
				this.srcRects[i] = new Rect(0, 0, 0, this.cliffImages[i].getHeight());
			}
		}
		// Cliff 0 starts inside the view at x 420, so its rects are complete from the start.
		this.dstRects[0] = new Rect((int)this.cliffX[0], 480 - this.cliffImages[0].getHeight(), (int)this.cliffX[0] + this.cliffImages[0].getWidth(), 480);
		this.srcRects[0] = new Rect(0, 0, this.cliffImages[0].getWidth(), this.cliffImages[0].getHeight());
	}

	public final void update(){
		for (int i = 0; i < 5; i++) {
			if (this.game.isSlowMotion()) this.cliffX[i] -= this.game.getMoveSpeed();

			// a cliff that scrolled off the left edge is replaced and placed after the last one
			if (this.cliffX[i] + this.cliffImages[i].getWidth() < 0.0F) {
				this.cliffImages[i] = null;
				int randIndex = AppContext.Random2.nextInt(3);

				this.cliffImages[i] = Texture.load("assets/cliff_" + randIndex + ".png").getBitmap();
				// lastIndex always points at the rightmost cliff, so a recycled cliff is placed
				// directly after it, as it stands once this update has moved it, and then becomes
				// the new rightmost.
				this.cliffX[i] = (this.cliffX[this.lastIndex] + this.cliffImages[this.lastIndex].getWidth()
						- (this.lastIndex > i ? this.game.getMoveSpeed() : 0));
				this.dstRects[i] = new Rect(0, 480 - this.cliffImages[i].getHeight(), 0, 480);
				this.srcRects[i] = new Rect(0, 0, 0, this.cliffImages[i].getHeight());
				this.lastIndex = i;
			}
			// Cliffs still right of the view keep their old rects, and draw skips them too.
			if (this.cliffX[i] > 800.0F) continue;
			// Left-clipped: e.g. x -30 and width 200 give dst 0..170 and src 30..200.
			if ((int)this.cliffX[i] <= 0) {
				this.dstRects[i].left = 0;
				this.dstRects[i].right = ((int)this.cliffX[i] + this.cliffImages[i].getWidth());
				this.srcRects[i].left = (-(int)this.cliffX[i]);
				this.srcRects[i].right = this.cliffImages[i].getWidth();
			} else if ((int)this.cliffX[i] + this.cliffImages[i].getWidth() >= 800) {
				this.dstRects[i].left = (int)this.cliffX[i];
				this.dstRects[i].right = 800;
				this.srcRects[i].left = 0;
				this.srcRects[i].right = ((int)(800.5D - this.cliffX[i]));
			} else {
				this.dstRects[i].left = (int)this.cliffX[i];
				this.dstRects[i].right = ((int)this.cliffX[i] + this.cliffImages[i].getWidth());
				this.srcRects[i].left = 0;
				this.srcRects[i].right = this.cliffImages[i].getWidth();
			}
		}
	}
	
	public final void draw(BitmapCanvas canvas) {
		for (int i = 0; i < 5; i++) {
			if (((int)this.cliffX[i] + this.cliffImages[i].getWidth() > 0) && ((int)this.cliffX[i] <= 800)) {
				canvas.drawBitmapRect(this.cliffImages[i], this.srcRects[i], this.dstRects[i]);
			}
		}
	}
}
