/*
 * Lays out and scrolls a level's ground as a chain of pieces: a start piece (layer 0),
 * segmentCount copies of a middle piece (layer 2) and an end piece (layer 1), plus a tree strip in
 * slot 3 for layer set 1. All pieces scroll only while the scene reports slow motion, by its move
 * speed. clipLayer converts each x into source and destination rects for an 800 by 480 screen.
 * update also fires level-specific events from these positions and runs a timed eruption hazard,
 * draw paints back to front, and drawOverlay adds exit and entrance images on top.
 */
package com.a.a.entity;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.IxraRex.game.beyondthewar.ChooseScreen;
import com.IxraRex.game.beyondthewar.GameActivity;
import com.IxraRex.game.beyondthewar.GameScene;
import com.IxraRex.game.beyondthewar.R;
import com.game.engine.animation.AnimationTimeline;
import com.game.engine.data.GameConstants;
import com.game.engine.data.LevelProgress;
import com.a.a.geometry.Rectangle;
import com.a.a.graphics.Texture;
import com.engine.core.app.AppContext;
import com.game.engine.canvas.BitmapCanvas;
import com.game.engine.time.Throttle;
import com.game.engine.math.FastMath;
import com.game.engine.math.Geometry;

public final class LevelBackground {

	private boolean finished = false;

	public int levelId;
	private GameScene game;

	/**
	 * Static, so it is shared by every instance; each constructor call overwrites it in
	 * loadLevelLayers.
	 */
	private static int[] layerWidths;
	private Bitmap[] layerImages = new Bitmap[3];
	private float[] layerX = new float[3];
	private Rect[] layerDestRects;
	private Rect[] layerSrcRects;

	private Bitmap treeImage;

	private Texture hideImage,exitImage,entranceImage;

	private int elapsed = 10;
	/**
	 * Set once the eruption hurts the hero and cleared when its animation loops, so each cycle
	 * deals damage at most once.
	 */
	private boolean damaged = false;
	private Throttle eruptionThrottle;
	private AnimationTimeline eruptionEffect;
	private Rectangle effectHitbox;
	private Rect effectSrc, effectDst;
	/**
	 * One entry per middle segment, set to 1 once that segment has had its roadblock roll; only
	 * allocated for layer set 1.
	 */
	private int[] segmentFlags;
	private int layerIndex;
	private int segmentCount;

	public int spawnCount = 0;
	private boolean soundPending = true;
	private GameActivity activity;

	public LevelBackground(GameScene game, float startX, int segmentCount,
			int levelId, Bitmap[] layers, GameActivity activity) {
		this.activity = activity;
		this.segmentCount = segmentCount;
		this.levelId = levelId;
		this.layerImages = layers;
		this.game = game;
		this.layerIndex = game.getLevel();

		loadLevelLayers(layerIndex);

		// Example with widths {71,94,211,...}, startX 0 and 3 segments: layer 2 starts at 71 and
		// layer 1 at 71 + 3*211 = 704.
		layerX[0] = startX;
		layerX[2] = layerX[0] + layerWidths[0];
		layerX[1] = layerX[2] + (this.segmentCount * layerWidths[2]);

		// Rects are bottom-aligned to the 480 pixel screen; only layer 0 gets its horizontal
		// bounds here, and the others get theirs from clipLayer.
		layerDestRects[0] = new Rect((int) layerX[0], 480 - this.layerImages[0].getHeight(), (int) layerX[0] + layerWidths[0], 480);
		layerSrcRects[0] = new Rect(0, 0, layerWidths[0], this.layerImages[0].getHeight());
		layerDestRects[1] = new Rect(0,480 - this.layerImages[1].getHeight(), 0, 480);
		layerSrcRects[1] = new Rect(0, 0, 0, this.layerImages[1].getHeight());
		layerDestRects[2] = new Rect(0,480 - this.layerImages[2].getHeight(), 0, 480);
		layerSrcRects[2] = new Rect(0, 0, 0, this.layerImages[2].getHeight());

		// The tree strip defaults to 256 rows at y 85; tree images of 283 or 264 rows get their
		// own height and top offset.
		if(layerIndex == 1) {
		  layerDestRects[3] = new Rect(0,85,0,256 + 85);
		  layerSrcRects[3] = new Rect(0,0,0,256);
		  if(treeImage.getHeight() == 283) {
		    layerDestRects[3].top = 40;
		    layerDestRects[3].bottom = 283 + 40;
		    layerSrcRects[3].bottom = 283;
		  }
		  if(treeImage.getHeight() == 264) {
		    layerDestRects[3].top = 75;
		    layerDestRects[3].bottom = 264 + 75;
		    layerSrcRects[3].bottom = 264;
		  }
		}

		// Every level id except 1 gets the eruption. Its throttle delay depends on difficulty, and
		// the animation stays paused until the throttle fires.
		if(this.levelId != 1 && eruptionEffect == null) {
			eruptionThrottle = new Throttle(GameConstants.eruptionDelays[game.getDifficulty()]);
			Texture texture = Texture.load("assets/eruption.png");
			eruptionEffect = AnimationTimeline.fromResource(texture, 6, 95, 240, 80);
			eruptionEffect.pause();
			texture.dispose();
			effectSrc = new Rect(0, 0, 95, 240);
			effectDst = new Rect((int) layerX[0] - 120, 0, (int) layerX[0] + 70, 480);
			effectHitbox = new Rectangle(effectDst.left + 65, effectDst.top + 110, 45, 130);
		}
	}

	// Clips layer i drawn at x to the 800 pixel wide screen.
	private void clipLayer(float x, int i) {
		// Example with width 211: x = -50 gives dest 0..161 and src 50..211; x = 700 gives dest
		// 700..800 and src 0..100.
		if((int) x <= 0) {
			layerDestRects[i].left = 0;
			layerDestRects[i].right = layerWidths[i] + (int) x;
			layerSrcRects[i].left = -(int) x;
			layerSrcRects[i].right = layerWidths[i];
		} else if(((int) x) + layerWidths[i] >= 800) {
			layerDestRects[i].left = (int) x;
			layerDestRects[i].right = 800;
			layerSrcRects[i].left = 0;
			layerSrcRects[i].right = (int) (800.5 - x);
		} else {
			layerDestRects[i].left = (int) x;
			layerDestRects[i].right = layerWidths[i] + (int) x;
			layerSrcRects[i].left = 0;
			layerSrcRects[i].right = layerWidths[i];
		}
	}

	/**
	 * Only indexes 1 to 3 set widths; any other index keeps the widths left by an earlier
	 * instance.
	 */
	private void loadLevelLayers(int levelIndex) {
	  
		if(levelIndex == 1) {
			layerWidths = new int[] {645,341,727,1024};
		    segmentFlags = new int[this.segmentCount];
		    for(int j = 0; j < this.segmentCount; j++)
		    	segmentFlags[j] = 0;

		    if(this.levelId < 4)
		    	treeImage = Texture.load("assets/bg_tree1.png").toBitmap();
		    else if(this.levelId >= 9)
		    	treeImage = Texture.load("assets/bg_tree3.png").toBitmap();
	        else
	        	treeImage = Texture.load("assets/bg_tree2.png").toBitmap();
		}
		
		if(levelIndex == 2)
			layerWidths = new int[] {71,94,211,1024};
		
		if(levelIndex == 3) {
			layerWidths = new int[] {213,222,147,1024};
		    exitImage = Texture.load("assets/exit.png");
		}

	    layerDestRects = new Rect[layerWidths.length];
	    layerSrcRects = new Rect[layerWidths.length];
	}

	public final void update() {
		// Middle segments are positioned from layerX[2] alone, so shifting it here moves all of
		// them.
		if(game.isSlowMotion())
			layerX[2] -= game.getMoveSpeed();

		for(int i = 0; i < 2; i++) {
			if(game.isSlowMotion())
				layerX[i] -= game.getMoveSpeed();
			if(layerX[i] + layerWidths[i] < 0 || layerX[i] > 800)
				continue;
			clipLayer(layerX[i], i);
		}

		if(layerX[0] > -50 && levelId > 0)
			game.setPlayerX((int) layerX[0] - GameConstants.playerOffsets[layerIndex]);
		
		// level 13
		if(levelId == 13) {
		  if(layerIndex == 1) {
		    // Level 13, set 1: the tutorial shows from 1116, and at 958 the end piece switches to
		    // a new ground image and loads the entrance and hide images used by draw and
		    // drawOverlay. Setting state -1 stops the trigger from firing again.
		    if(layerX[1] <= 1116 && game.getState() == 4) {
		      game.showTutorial();
		      if(layerX[1] <= 958) {
		        game.setState(-1);
		        layerImages[1].recycle();
		        layerImages[1] = Texture.load("assets/ground_r_b.png").toBitmap();
		        entranceImage = Texture.load("assets/entrance.png");
		        hideImage = Texture.load("assets/hide_b.png");
		        game.releaseLane();
		        game.resetEnergy();
		      }
		    }
		    if(layerX[2] <= 642 && game.getState() == 0) {
		      game.spawnBoss(912, layerIndex);
	          game.setState(-1);
	          game.releaseLane();
		    }
		  } else if(layerIndex == 2) {
			if(layerX[2] <= 242 && game.getState() == 0) {
		      game.spawnBoss(912, layerIndex);
	          game.setState(-1);
	          game.releaseLane();
		    }
		  } else {
		    if(layerX[2] <= 242 && game.getState() == 0) {
			  game.spawnBoss(912, layerIndex);
	          game.setState(-1);
	          game.releaseLane();
		    }
		  }
        }
		
		if(levelId == 6) {
		  if(layerIndex == 3) {
		    if(layerX[2] <= 242 && game.getState() == 0 && game.getMode() == 0) {
		      game.spawnBoss(912, layerIndex);
	          game.setState(-1);
	          game.releaseLane();
		    }
		    // Mode 1 spawns the second boss immediately; moving to mode 2 keeps it from spawning
		    // again.
		    if(game.getMode() == 1) {
		      game.spawnBoss(410, 2);
		      game.setMode(2);
		      game.resetEnergy();
		    }
		  } 
        }
		if(levelId == 3 || levelId == 8) {
		  // soundPending makes the defense spawn only once, 200 pixels left of the end piece.
		  if(soundPending && layerX[1] <= 1100 && layerIndex == 1) {
			  game.spawnDefense(layerX[1] - 200);
			  soundPending = false;
		  }
        }

		// Each frame the effect advances by the frame delay and follows the start piece. It stops
		// after one loop and restarts from frame 0 when the throttle, ticked with a tenth of the
		// delay, fires.
		if(eruptionEffect != null) {
		  elapsed = game.getFrameDelay();
		  eruptionEffect.advance(elapsed);
		  effectDst.left = (int) layerX[0] - 120;
		  effectDst.right = (int) layerX[0] + 70;

		  if(eruptionEffect.hasLooped()) {
			eruptionEffect.setRunning(false);
			damaged = false;
		  }

		  if(!eruptionEffect.isRunning()) {
			if(eruptionThrottle.tick((int) (elapsed / 10.0f))) {
			  eruptionEffect.setFrameIndex(0);
			  eruptionEffect.setRunning(true);
			}
		  }

		  effectHitbox.x = effectDst.left + 65;

		  // Once the effect is 200 pixels past the left edge its frames are released, and the null
		  // value disables later draws and hit checks.
		  if(effectDst.left < -200) {
			eruptionEffect.releaseFrames();
			eruptionEffect = null;
		  }
		}

		// Counts up to 2 once the end piece's right edge is on screen.
		if(spawnCount != 2 && (layerX[1] + layerWidths[1]) < 800)
		  spawnCount++;

		if(layerIndex == 1) {
		  // The section is finished only for layer set 1, once the end piece has scrolled fully
		  // off the left.
		  if(layerX[1] + layerImages[1].getWidth() < 0) {
			finished = true;
			if(levelId == 3 || levelId == 8) {
			  treeImage.recycle();
			  treeImage = null;
			}
		  }

		  // Waves are requested on every update while the end piece is at 900 or more and the
		  // start piece at 550 or less.
		  if(layerX[1] >= 900 && layerX[0] <= 550)
			game.spawnWave(layerX[0]);
		}
		
		if(layerIndex == 3 && layerX[1] >= 1000 && layerX[0] <= 550)
		  game.spawnRush(layerX[0]);
	}

	public final void checkEruptionHit(Rectangle rect) {
		if(eruptionEffect != null && Geometry.overlaps(rect, effectHitbox) && !damaged) {
		  // Only frames 2 and 3 hurt the hero.
		  if(eruptionEffect.getFrameIndex() == 2 || eruptionEffect.getFrameIndex() == 3) {
		    damaged = true;
		    game.damageHero(1);
		  }
		}
	}

	public final void draw(BitmapCanvas g) {
		// The eruption is drawn only for layer set 3, although checkEruptionHit does not test the
		// layer set.
		if(eruptionEffect != null && layerIndex == 3 && eruptionEffect.isRunning())
		  g.drawBitmapRect(eruptionEffect.getCurrentFrame().toBitmap(), effectSrc, effectDst);

		// Trees sit behind the ground, one per segment and shifted 149 pixels left; the visibility
		// test is widened by the same 149.
		for(int i = 1; i <= segmentCount; i++) {
		  float lastXPos = (layerX[2] + (layerWidths[2] * i));
		  if(lastXPos + 149 < 0 || layerX[2] + ((i - 1) * layerWidths[2]) - 149 > 800)
			continue;
		  if(layerIndex == 1) {
		    clipLayer(layerX[2] + ((i - 1) * layerWidths[2]) - 149, 3);
		    g.drawBitmapRect(treeImage, layerSrcRects[3], layerDestRects[3]);
		  }
		}

		for(int i = 1; i <= segmentCount; i++) {
  		  float lastXPos = (layerX[2] + (layerWidths[2] * i));
		  float startXPos = (layerX[2] + ((i - 1) * layerWidths[2]));
		  if(lastXPos < 0 || startXPos > 800) {
			// Off-screen segments may spawn a missile once.
			if(layerIndex == 1 && segmentFlags[i - 1] == 0 && levelId != 13) {
		      // Level ids 3 and 8 roll for every segment and other ids only for the first two;
		      // each roll has a 50 percent chance of placing a roadblock anywhere across the
		      // segment's span.
		      if(levelId == 3 || levelId == 8) {
		        if((FastMath.randomPercent() <= 50))
		          game.spawnRoadblock(FastMath.randomFloat(startXPos, lastXPos));
		      } else if(i <= 2)
		    	if(FastMath.randomPercent() <= 50)
		    	  game.spawnRoadblock(FastMath.randomFloat(startXPos, lastXPos));

		      segmentFlags[i - 1] = 1;
			}

			continue;
		  }

		  clipLayer(layerX[2] + ((i - 1) * layerWidths[2]), 2);
		  g.drawBitmapRect(layerImages[2], layerSrcRects[2], layerDestRects[2]);
		}

		// The start and end pieces are drawn last so they cover the segments.
		for(int i = 0; i < 2; i++) {
		  if((int) layerX[i] + layerWidths[i] <= 0 || (int) layerX[i] > 800)
			continue;
		  if(levelId == 13 && layerIndex == 1)
			g.drawImage(hideImage,(int)layerX[1]+90,196);
		  g.drawBitmapRect(layerImages[i], layerSrcRects[i], layerDestRects[i]);
		}
	}
	
	public final void drawOverlay(BitmapCanvas g) {
		if(levelId == 13 && layerX[1] <= 800 && layerIndex == 1) {
		    int posX = (int)layerX[1] + 64;
		    g.drawImage(entranceImage,posX,17);
		    // Once the entrance passes x 351 the level is complete: stars are saved from the score
		    // and elapsed minutes, and the screen switches.
		    if(posX < 351) {
		    	if(game.getHealth() <= 3)game.getSoundPlayer().stopHandle(game.getSoundPlayer().getHandle(R.raw.bobo));
		    	LevelProgress.updateLevelStars(AppContext.getActivity().getBaseContext(), game.getScore(), game.getElapsedMinutes());
				game.setScreen(new ChooseScreen(activity));
		    }
		}
			
		if(levelId == 1 && layerIndex == 3) {
		  int posX = (int) layerX[0] - 32;
		  if(posX >= -430)
			g.drawImage(exitImage,posX,17);
		  else if(exitImage != null) {
			exitImage.dispose();
			exitImage = null;
		  }
		}
	}
	
	public final int[] getAnchor() {
		return new int[] { (int) layerX[0], (int) layerX[1] + layerWidths[1] };
	}

	public final boolean isDone() {
		return finished;
	}
}
