/*
 * Scrolls a level backdrop built from side-by-side image segments, and draws a progress bar that
 * shows how far it has scrolled. The constructor lays out levels 1, 2 and 3 through loadLevel, and
 * at first loads only the image for segment 0. update runs only while the scene reports slow
 * motion. It shifts every segment left by the move speed divided by speedDivisor and recomputes
 * each segment's pair of rectangles. It stops once the last segment's right edge reaches x 800.
 * draw loads segment images lazily as they come into the 800-pixel view and recycles segment
 * images left behind.
 */
package com.a.a.entity;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.IxraRex.game.beyondthewar.GameScene;
import com.a.a.graphics.Texture;
import com.game.engine.canvas.BitmapCanvas;
import com.game.engine.math.BitmapKeys;

public final class ScrollingBackground
{
	/**
	 * Despite the names, update stores the on-screen x span in srcRects and the span within the
	 * segment image in dstRects; draw passes the image span first.
	 */
	private Rect[]  srcRects;
	private Rect[]  dstRects;
	private Bitmap[] bitmaps;
	/**
	 * Screen x of each segment's left edge; it starts as the running sum of the widths and
	 * decreases as the backdrop scrolls.
	 */
	private float[] offsets;
	private int[]   widths;
	/**
	 * The game move speed is divided by this to get the shift per update, so the smaller values
	 * set for difficulty 2 or below scroll faster.
	 */
	private float   speedDivisor;
	private int     levelId;
	private GameScene game;
	/**
	 * Width of the progress fill in pixels; it grows until it passes 280.
	 */
	private float   scrollX;
	private float   scale;
	private Texture[] progressBar;
	private Texture progressBall;
	private Rect    progressRect;
	private Rect    progressKnobRect;
	
	public ScrollingBackground(GameScene scene, int mapType)
	{
		this.game = scene;
		this.levelId = mapType;
		loadLevel();
		
		Texture tex = Texture.load("assets/progressbar.png");
		// Piece 0 is drawn at (270, 10) as the bar outline and piece 1 supplies the fill.
		this.progressBar = BitmapKeys.split(tex, 280, 15);
		tex.dispose();
		
		this.progressBall = Texture.load("assets/progressball.png");
		// Both rectangles start zero-wide; update widens each of them by scrollX, so the fill
		// shows that many pixels of piece 1 from x 270.
		this.progressRect = new Rect(0, 0, 0, 15);
		this.progressKnobRect = new Rect(270, 10, 270, 25);
	}
	
	private void loadLevel()
	{
		if (this.levelId == 1)
		{
			this.srcRects   = new Rect[6];
			this.dstRects   = new Rect[6];
			this.bitmaps    = new Bitmap[6];
			this.offsets    = new float[6];
			this.offsets[0] = 0.0f;
			for (int i = 1; i < 6; i++)
				this.offsets[i] = this.offsets[i - 1] + 1000.0f;
			this.widths = new int[] { 1000, 1000, 1000, 1000, 1000, 1000 };
			this.speedDivisor = 10.0f;
			if (this.game.getDifficulty() <= 2)
				this.speedDivisor = 6.8f;
			this.dstRects[0] = new Rect((int) this.offsets[0], 0, 800, 480);
			this.srcRects[0] = new Rect(0, 0, 800, 480);
			for (int i = 1; i < 6; i++)
			{
				this.dstRects[i] = new Rect(0, 0, 800, 480);
				this.srcRects[i] = new Rect(-1000, 0, 800, 480);
			}
			this.bitmaps[0] = Texture.load("assets/bg1_0.jpg").getBitmap();
			// 280 × 18.571428 ≈ 5200, which is level 1's total scroll: 6000 pixels of segments
			// minus the 800-pixel view. The bar therefore fills just as the backdrop ends.
			this.scale = 18.571428f;
		}
		if (this.levelId == 2)
		{
			this.srcRects   = new Rect[4];
			this.dstRects   = new Rect[4];
			this.bitmaps    = new Bitmap[4];
			this.offsets    = new float[4];
			this.offsets[0] = 0.0f;
			// The offsets follow the widths 688, 800, 800, 800, so each segment starts where the
			// previous one ends.
			this.offsets[1] = 688.0f;
			this.offsets[2] = 1488.0f;
			this.offsets[3] = 2288.0f;
			this.widths = new int[] { 688, 800, 800, 800 };
			this.speedDivisor = 20.0f;
			if (this.game.getDifficulty() <= 2)
				this.speedDivisor = 13.2f;
			this.dstRects[0] = new Rect((int) this.offsets[0], 0, 688, 480);
			this.srcRects[0] = new Rect(0, 0, 688, 480);
			// Segment 1 starts straddling the right edge: screen x 688 to 800 shows image columns
			// 0 to 112.
			this.dstRects[1] = new Rect(0, 0, 112, 480);
			this.srcRects[1] = new Rect(688, 0, 800, 480);
			for (int i = 2; i < 4; i++)
			{
				this.dstRects[i] = new Rect(0, 0, 800, 480);
				this.srcRects[i] = new Rect(1488, 0, 800, 480);
			}
			this.bitmaps[0] = Texture.load("assets/bg2_0.jpg").getBitmap();
			this.scale = 7.8142858f;
		}
		if (this.levelId == 3)
		{
			this.srcRects   = new Rect[4];
			this.dstRects   = new Rect[4];
			this.bitmaps    = new Bitmap[4];
			this.offsets    = new float[4];
			this.offsets[0] = 0.0f;
			this.offsets[1] = 800.0f;
			this.offsets[2] = 1600.0f;
			this.offsets[3] = 2400.0f;
			this.widths = new int[] { 800, 800, 800, 800 };
			this.speedDivisor = 20.0f;
			if (this.game.getDifficulty() <= 2)
				this.speedDivisor = 13.2f;
			this.dstRects[0] = new Rect((int) this.offsets[0], 0, 800, 480);
			this.srcRects[0] = new Rect(0, 0, 800, 480);
			for (int i = 1; i < 4; i++)
			{
				this.dstRects[i] = new Rect(0, 0, 800, 480);
				this.srcRects[i] = new Rect(800, 0, 800, 480);
			}
			this.bitmaps[0] = Texture.load("assets/bg3_0.jpg").getBitmap();
			this.scale = 7.142857f;
		}
	}
	
	public final void update()
	{
		if (this.game.isSlowMotion())
		{
			if (this.scrollX <= 280.0f)
			{
				// The bar moves by the backdrop shift divided by scale. Because the check comes
				// before the add, the last step can take scrollX slightly past 280.
				this.scrollX += this.game.getMoveSpeed() / (this.speedDivisor * this.scale);
				this.progressRect.right = (int) this.scrollX;
				this.progressKnobRect.right = this.progressRect.right + 270;
			}
			for (int i = 0; i < this.srcRects.length; i++)
			{
				// Segments whose right edge is already left of the screen are neither moved nor
				// clipped again.
				if (this.offsets[i] + this.widths[i] < 0.0f)
					continue;
				// Scrolling stops once the last segment is fully on screen
				if (i == this.srcRects.length - 1 && this.offsets[this.srcRects.length - 1] + this.widths[i] <= 800.0f)
				{
					if (this.bitmaps[i - 1] != null)
					{
						this.bitmaps[i - 1].recycle();
						this.bitmaps[i - 1] = null;
					}
					return;
				}
				this.offsets[i] -= this.game.getMoveSpeed() / this.speedDivisor;
				float pos = this.offsets[i];
				Rect src = this.srcRects[i];
				Rect dst = this.dstRects[i];
				int width = this.widths[i];
				// Example: at pos -300 with width 1000, the segment covers screen 0 to 700 and
				// shows image columns 300 to 1000.
				if ((int) pos <= 0)
				{
					src.left = 0;
					src.right = (int) pos + width;
					dst.left = -(int) pos;
					dst.right = width;
				}
				else if ((int) pos + width >= 800)
				{
					src.left = (int) pos;
					src.right = 800;
					dst.left = 0;
					// With pos 688, the screen span is 688 to 800 and the image span is 0 to 112;
					// adding 0.5 rounds 800 - pos rather than truncating it.
					dst.right = (int) (800.5 - pos);
				}
				else
				{
					src.left = (int) pos;
					src.right = (int) pos + width;
					dst.left = 0;
					dst.right = width;
				}
			}
		}
	}
	
	public final void draw(BitmapCanvas canvas)
	{
		for (int i = 0; i < this.srcRects.length; i++)
		{
			// An off-screen segment (right edge at or left of 0, or left edge past 800) is not
			// drawn. Instead it frees the bitmap of the segment before it once that segment lies
			// left of the view; segment 0 checks itself.
			if (this.offsets[i] + this.widths[i] <= 0.0f || this.offsets[i] > 800.0f)
			{
				int prevIdx = i - 1;
				if (prevIdx < 0)
					prevIdx = 0;
				if (this.bitmaps[prevIdx] != null && this.offsets[prevIdx] + this.widths[i] < 0.0f)
				{
					this.bitmaps[prevIdx].recycle();
					this.bitmaps[prevIdx] = null;
				}
			}
			else
			{
				// Segments are loaded lazily when they scroll into view
				if (this.bitmaps[i] == null)
				{
					if (this.levelId == 1)
						this.bitmaps[i] = Texture.load("assets/bg1_" + i + ".jpg").getBitmap();
					if (this.levelId == 2)
						this.bitmaps[i] = Texture.load("assets/bg2_" + i + ".jpg").getBitmap();
					if (this.levelId == 3)
						this.bitmaps[i] = Texture.load("assets/bg3_" + i + ".jpg").getBitmap();
				}
				canvas.drawBitmapRect(this.bitmaps[i], this.dstRects[i], this.srcRects[i]);
			}
		}
		// The fill is drawn first so that the outline image drawn next at (270, 10) sits on top of
		// it.
		canvas.drawBitmapRect(this.progressBar[1].getBitmap(), this.progressRect, this.progressKnobRect);
		canvas.drawImage(this.progressBar[0], 270, 10);
		// The ball follows the fill's right end less 8, but never sits left of x 270.
		if (this.progressKnobRect.right > 278)
			canvas.drawImage(this.progressBall, this.progressKnobRect.right - 8, 9);
		else
			canvas.drawImage(this.progressBall, 270, 9);
	}
}
