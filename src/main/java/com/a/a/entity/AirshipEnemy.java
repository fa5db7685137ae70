/*
 * A falling-airship enemy starts at y 30, at x -100 when randomPercent is at most 40 and otherwise
 * at x 980, and flies toward the far side. update moves it and keeps its two boxes in step.
 * trackTarget handles tail contact and the ground limit, and sets passed once the airship is
 * beyond the target, after which update adds descent and extra drift. takeHit drains hp, and draw
 * builds the crash animation on the first draw after a crash. isFinished then waits for that
 * animation to pass frame 4 and wrap to frame 0, or for the airship to leave x -107 to 1000.
 */
package com.a.a.entity;

import com.IxraRex.game.beyondthewar.R;
import com.game.engine.animation.AnimationTimeline;
import com.game.engine.animation.Tileable;
import com.game.engine.data.GameConstants;
import com.a.a.geometry.Rectangle;
import com.a.a.graphics.Texture;
import com.game.engine.canvas.BitmapCanvas;
import com.game.engine.math.FastMath;

import java.util.ArrayList;

/**
 * AirshipEnemy class.
 */

public final class AirshipEnemy implements Tileable {
	/**
	 * Starts from the per-difficulty table and drops in takeHit; at zero or below, while not yet
	 * crashed, it triggers one crash and one score award.
	 */
	private int hp;
	private com.game.engine.animation.AnimationTimeline crashSprite;
	private com.a.a.graphics.Texture sprite;
	private com.IxraRex.game.beyondthewar.GameScene game;
	private com.a.a.geometry.Rectangle bodyBox;
	private com.a.a.geometry.Rectangle tailBox;
	private float worldX;
	private float worldY;
	private int screenX;
	private int screenY;
	private float speed;
	private float driftSpeed;
	private float descentSpeed;
	private boolean fromLeft = false;
	/**
	 * Set only in trackTarget and never cleared, so descent and extra drift last until removal.
	 */
	private boolean passed = false;
	private boolean crashed = false;
	/**
	 * Set once the crash animation reaches frame 4; isFinished then reports finished only when
	 * that animation is back at frame 0.
	 */
	private boolean exploding = false;
	private ArrayList<String> hitValues = new ArrayList<>();
	private boolean pendingHit = false;

	/**
	 * Constructor.<br>
	 * 
	 * @param scene
	 * @param normal
	 */
	public AirshipEnemy(com.IxraRex.game.beyondthewar.GameScene scene, com.a.a.graphics.Texture normal) {
		game = scene;
		hp = GameConstants.airshipHealth[game.getDifficulty()];
		// Enemy aircraft enters from either side
		if (FastMath.randomPercent() <= 40) {
			worldX = -100;
			if (!fromLeft) {
				fromLeft = true;
			}
		} else {
			worldX = 980;
		}

		sprite = normal;
		worldY = 30;
		screenX = (int) worldX;
		screenY = (int) worldY;
		descentSpeed = 2f * game.getFpsScale();
		// The tail box hangs below the 102x102 body (x+36, y+102, 38x50), so its bottom is
		// worldY+152 and trackTarget forces a crash when worldY reaches 188.
		bodyBox = new com.a.a.geometry.Rectangle(worldX, worldY, 102.0, 102.0);
		tailBox = new com.a.a.geometry.Rectangle((worldX + 36), (worldY + 102), 38.0, 50.0);
		speed = 1.65f * game.getFpsScale();
		driftSpeed = 2.75f * game.getFpsScale();
		this.hitValues.add("99");
	}

	/** Marks the airship as crashed. */
	private void crash() {
		crashed = true;
		game.playSound(R.raw.fish, 1f, false);
	}

	@Override
	public void update() {
		// Updates crash sprite
		if (crashSprite != null) {
			crashSprite.advance(game.getFrameDelay());
			// Reaching crash frame 4 lets isFinished wait for the animation to wrap to frame 0.
			if (crashSprite.getFrameIndex() == 4 && !exploding) {
				exploding = true;
			}
		}

		// Horizontal step for this frame
		float diff;
		if (game.isSlowMotion()) {
			if (fromLeft) {
				// In slow motion the scene's move speed pulls both directions leftward: with speed
				// 1.65, factor 1 and move 3, a left entry steps -1.35 and a right entry steps 4.65
				// to the left.
				diff = (speed / game.getSpeedFactor()) - game.getMoveSpeed();
			} else {
				diff = (speed / game.getSpeedFactor()) + game.getMoveSpeed();
			}
		} else {
			diff = speed / game.getSpeedFactor();
		}

		if (fromLeft) {
			worldX += diff;
		} else {
			worldX -= diff;
		}
		if (passed) {
			worldY += descentSpeed / game.getSpeedFactor();
			if (fromLeft) {
				worldX += driftSpeed / game.getSpeedFactor();
			} else {
				worldX -= driftSpeed / game.getSpeedFactor();
			}
		}

		screenX = (int) worldX;
		screenY = (int) worldY;
		// The boxes follow the truncated int position, so hit tests lag the float position by
		// under one pixel.
		bodyBox.setLocation(screenX, screenY);
		tailBox.setLocation(screenX + 36, screenY + 102);
	}

	@Override
	public void trackTarget(Rectangle target, boolean facingRight) {
		if (!crashed) {
			if (target.y >= 270) {
				// Target near the ground: test a 75x30 box and a 60x60 one cut from its hitbox,
				// leaving the caller's rectangle as it is.
				Rectangle box, round;
				if (facingRight) {
					box = new Rectangle((target.x + 5), (target.y + 31), 75, 30);
					round = new Rectangle((target.x + 80), target.y, 60, 60);
				} else {
					box = new Rectangle((target.x + 80), (target.y + 31), 75, 30);
					round = new Rectangle((target.x + 5), target.y, 60, 60);
				}
				// Tail contact with the target
				if (com.game.engine.math.Geometry.overlaps(box, tailBox)
						|| com.game.engine.math.Geometry.circlesOverlap(tailBox, round)) {
					game.damageHero(1);
					crash();
				}
			} else {
				if (com.game.engine.math.Geometry.overlaps(target, tailBox)) {
					game.damageHero(1);
					crash();
				}
			}

			// Airship has descended too low, crash!
			if ((tailBox.y + tailBox.height) >= 340) {
				crash();
			}
		}

		// Start descending once the airship has passed the target
		if (!passed) {
			if (fromLeft) {
				// From the left, passed trips when the body's x plus 150 reaches the target's
				// right edge; from the right, when the target's x plus 200 reaches the body's x.
				if ((bodyBox.x + 150) >= (target.x + target.width)) {
					passed = true;
				}
			} else {
				if ((target.x + 200) >= bodyBox.x) {
					passed = true;
				}
			}
		}
	}

	@Override
	public void draw(BitmapCanvas screen) {
		if (crashed) {
			// Initialize crash animation once
			if (crashSprite == null && crashed) {
				// Zeroing all three speeds holds the wreck in place while the crash frames play.
				speed = 0f;
				driftSpeed = 0f;
				descentSpeed = 0f;
				Texture texture = Texture.load("assets/d_airship.png");
				crashSprite = AnimationTimeline.fromResource(texture, 5, 230, 260, 50);
				texture.dispose();
			}
			screen.drawImage(crashSprite.getCurrentFrame(), (screenX - 70), (screenY - 29));
		} else {
			screen.drawImage(sprite, screenX, screenY);
		}
	}

	@Override
	public void setAnchor(int[] newOffsets) {
	}

	/**
	 * Attach target check.<br>
	 * 
	 * @param impact
	 * @param damage
	 * @return
	 */
	@Override
	public boolean takeHit(Rectangle impact, int damage) {
		boolean result = false;

		if (com.game.engine.math.Geometry.overlaps(tailBox, impact)
				|| (com.game.engine.math.Geometry.circlesOverlap(impact, bodyBox) && !crashed)) {
			if (damage == 0) {
				damage = 10;
			}
			// Values of 100 or more act as shot identifiers: each new value costs 5 hp once, and a
			// repeat (e.g. 150 seen twice) is ignored.
			if (damage >= 100) {
				// Ensures function wasn't called twice for the same bullet
				String prev = String.valueOf(damage);

				pendingHit = true;
				for (String value : this.hitValues) {
					if (value.equals(prev)) {
						pendingHit = false;
					}
				}

				if (pendingHit) {
					hp -= 5;
					this.hitValues.add(prev);
					pendingHit = false;
				}
			} else {
				hp -= damage;
			}

			if (hp <= 0 && !crashed) {
				crash();
				game.addScore(GameConstants.airshipScores[game.getDifficulty()]);
			}
			// Tail overlap reports a hit even after a crash, while body overlap counts only before
			// one.
			result = true;
		}

		return result;
	}

	@Override
	public int getLevelId() {
		return 0;
	}

	@Override
	public boolean isFinished() {
		boolean result = true;

		if (exploding) {
			if (crashSprite.getFrameIndex() == 0) {
				// Clearing crashed and dropping the timeline happen just before removal, as result
				// stays true.
				crashed = false;
				crashSprite.setRunning(false);
				crashSprite.releaseFrames(); // Reclaim memory held
				crashSprite = null;
			} else {
				result = false;
			}
		} else {
			// The right edge is screenX+102, so the -100 entry (edge 2) and the 980 entry both
			// start inside this range.
			if (((screenX + 102) > -5) && (screenX < 1000)) {
				result = false;
			} else {
				crashed = false;
			}
		}

		return result;
	}
}
