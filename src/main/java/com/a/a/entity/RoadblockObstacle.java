/*
 * A roadblock sits at y 270 and moves left only in slow motion. checkHit follows a hitter's
 * approach and contact and reports changes to the scene. bounds sits 15,5 inside the sprite and is
 * moved only in draw. hitArea is bounds widened 25 to the left, 110 wide. lockState and hitState
 * keep values returned by scene calls, and each is undone with a -1 call when its condition ends.
 */
package com.a.a.entity;

import com.IxraRex.game.beyondthewar.GameScene;
import com.game.engine.animation.Renderable;
import com.a.a.geometry.Rectangle;
import com.a.a.graphics.Texture;
import com.game.engine.canvas.BitmapCanvas;

public final class RoadblockObstacle implements Renderable {

	private com.IxraRex.game.beyondthewar.GameScene game;
	private int lockState = 0;
	/**
	 * Holds game.checkHit()'s result; -1 is undone with addBonus(-1) and +1 with addLoss(-1).
	 */
	private int hitState = 0;
	private boolean wasOverlapping = false;
	private boolean hitFromLeft = false;
	private Texture sprite;
	private com.a.a.geometry.Rectangle bounds;
	private com.a.a.geometry.Rectangle hitArea;
	private int type;
	private float x;
	private float y;

	public RoadblockObstacle(GameScene gameScreen, float startX) {
		this.game = gameScreen;
		this.sprite = Texture.load("assets/roadblock.png");
		this.type = 0;
		this.x = startX;
		this.y = 270f;
		this.bounds = new com.a.a.geometry.Rectangle(x + 15f, y + 05f, 60.0, 70.0);
		this.hitArea = new com.a.a.geometry.Rectangle(bounds.x - 25, bounds.y, 110, 70);
	}

	@Override
	public void update() {
		if (game.isSlowMotion()) {
			x -= game.getMoveSpeed();
		}
	}

	@Override
	public void checkHit(Rectangle hitter, boolean isJet, int actionState) {
		// Only x is resynced here. bounds itself moves in draw, so this uses the last drawn
		// position.
		hitArea.x = bounds.x - 25;
		// Lock on while the hitter is near the obstacle
		if (com.game.engine.math.Geometry.overlaps(hitArea, hitter)) {
			if (lockState == 0) {
				// Sampled only while zero, so a lock taken on entry holds until undone.
				lockState = game.compareBounds(bounds, hitter, +1);
			}
		} else if (lockState != 0) {
			lockState -= game.compareBounds(bounds, hitter, -1);
		}

		if (isJet) {
			if (hitState == -1) {
				hitState = 0;
				game.addBonus(-1);
			}

			// Hitter just left of the obstacle
			if (hitter.x + 137 >= bounds.x && hitter.x < bounds.x) {
				if (hitState == 0) {
					hitState = game.checkHit();
				}
			} else if (hitState == +1) {
				hitState = 0;
				game.addLoss(-1);
			}
		} else {
			if (hitState == +1) {
				hitState = 0;
				game.addLoss(-1);
			}

			// Hitter just right of the obstacle
			if (bounds.x + bounds.width + 82 >= hitter.x && bounds.x < hitter.x) {
				if (hitState == 0) {
					hitState = game.checkHit();
				}
			} else if (hitState == -1) {
				hitState = 0;
				game.addBonus(-1);
			}
		}

		// Contact with the obstacle
		if (com.game.engine.math.Geometry.overlaps(hitter, bounds)) {
			if (!wasOverlapping && game.isAutoMode()) {
				// The first contact's isJet picks which midpoint test (bounds.x+30) later clears
				// the lock.
				hitFromLeft = isJet;
				wasOverlapping = true;
				game.damageHero(+1);
			}

			if (hitFromLeft) {
				if (hitter.x + hitter.width > bounds.x + (bounds.width / 2)) {
					if (lockState == 1) {
						lockState = 0;
						game.addMiss(-1);
					}
				}
			} else if (hitter.x < bounds.x + (bounds.width / 2)) {
				if (lockState == -1) {
					lockState = 0;
					game.addKill(-1);
				}
			}
		} else if (!game.isAutoMode()) {
			// Re-arm once contact has ended
			if (wasOverlapping) {
				wasOverlapping = false;
			}
		}
	}

	@Override
	public void draw(BitmapCanvas screen) {
		this.bounds.setLocation((int) x + 15, (int) y + 5);
		screen.drawImage(sprite, (int) x, (int) y);
	}

	@Override
	public Rectangle getBounds() {
		return bounds;
	}

	@Override
	public int getKind() {
		return type;
	}

	@Override
	public boolean isFinished() {
		// Past x -88 the sprite has scrolled off the left edge and the obstacle reports finished.
		if (x <= -88) {
			return true;
		} else {
			return false;
		}
	}
}
