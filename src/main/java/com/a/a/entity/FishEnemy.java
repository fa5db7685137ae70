package com.a.a.entity;

import com.IxraRex.game.beyondthewar.R;
import com.engine.core.app.AppContext;
import com.game.engine.animation.AnimationTimeline;
import com.game.engine.animation.Tileable;
import com.game.engine.data.GameConstants;
import com.a.a.geometry.Rectangle;
import com.a.a.graphics.Texture;
import com.game.engine.canvas.BitmapCanvas;

import java.util.ArrayList;

/**
 * FishEnemy class.
 */

public final class FishEnemy implements Tileable {
	private boolean dead = false;
	private boolean special = false;
	private boolean swimming = true;
	private ArrayList<String> hitValues = new ArrayList<>();
	private com.IxraRex.game.beyondthewar.GameScene game;
	private com.game.engine.animation.AnimationTimeline bodySprite;
	private com.game.engine.animation.AnimationTimeline finSprite;
	private com.game.engine.animation.AnimationTimeline tailSprite;
	private com.a.a.geometry.Rectangle hitbox;
	private boolean offscreen = false;
	private float worldX;
	private float worldY;
	private int screenX;
	private int screenY;
	private float speed = 1.0f;
	private int frameDelay = 10;
	private float swimSpeed;
	private float baseSpeed;
	private boolean fromRight; // true when the enemy enters from the left and moves right
	private int dropRange;
	private int triggerRange;
	private float timer;
	private float gap;
	private int hp;
	private int shotsLeft;
	private float baseY;

	/**
	 * Constructor.<br>
	 * 
	 * @param scene
	 * @param normal
	 * @param warning
	 * @param risk
	 */
	public FishEnemy(com.IxraRex.game.beyondthewar.GameScene scene, com.a.a.graphics.Texture[] normal,
			com.a.a.graphics.Texture[] warning, com.a.a.graphics.Texture[] risk) {
		this.game = scene;
		this.baseSpeed = game.getFpsScale();

		// Starting hit points come from towerRanges indexed by difficulty, so getDifficulty() must
		// be a valid index into that array.
		hp = GameConstants.fishAndVolcanoHealth[game.getDifficulty()];
		// Random starting position
		baseY = worldY = AppContext.Random2.nextInt(120) - 30;
		// About 64% of fish (rolls 36..99) start at x 800..1099 and swim left. The rest start at x
		// -399..-200 and swim right. The start y is -30..89.
		if (AppContext.Random2.nextInt(100) > 35) {
			worldX = AppContext.Random2.nextInt(300) + 800;
			fromRight = false; // enters from the right, moving left
			// Of the fish starting on the right, 59% (rolls 41..99) swim at y 90 instead.
			if (AppContext.Random2.nextInt(100) > 40) {
				worldY = 90;
				baseY = 90;
			}
		} else {
			worldX = 0 - 200 - AppContext.Random2.nextInt(200);
			fromRight = true;
		}

		// Initialize animations
		bodySprite = AnimationTimeline.fromArray(normal, 5, 80);
		// The body stays on its first frame while alive. takeHit starts it on death, and update
		// removes the fish once it has looped.
		bodySprite.setRunning(false);
		if (!fromRight) {
			finSprite = AnimationTimeline.fromArray(warning, 2, 220);
			tailSprite = AnimationTimeline.fromArray(risk, 3, 150);
			// Frame 1 is appended again, so the tail cycle gets an extra last frame.
			tailSprite.addFrame(tailSprite.getFrame(1), 100);
		} else {
			// Right-moving fish get their own texture copies, and isFinished releases frames for these
			// instead of disposing them.
			finSprite = AnimationTimeline.fromArray(cloneSprites(warning), 2, 220);
			tailSprite = AnimationTimeline.fromArray(cloneSprites(risk), 3, 150);
			tailSprite.addFrame(tailSprite.getFrame(1), 100);
		}

		// Some fish ignore the target entirely
		if (AppContext.Random2.nextInt(100) > 75) {
			// About 24% of fish are special. trackTarget does nothing for them, so they never sink,
			// stop or resume.
			special = true;
		}
		// triggerRange is 100..399, dropRange 60..109, timer starts at 0..99 and swimSpeed is 1..2
		// times baseSpeed.
		triggerRange = AppContext.Random2.nextInt(300) + 100;
		dropRange = AppContext.Random2.nextInt(50) + 60;
		timer = AppContext.Random2.nextInt(100);
		swimSpeed = (1f + AppContext.Random2.nextFloat()) * baseSpeed;

		// Activate hit-detection attributes
		hitbox = new com.a.a.geometry.Rectangle((worldX + 40), (worldY + 40), 80.0, 80.0);
		// Hit values of 100 or more always print with three or more digits, so this seed never
		// blocks a hit.
		this.hitValues.add("99");
		screenX = (int) worldX;

		// ...and fish-shooting attributes
		shotsLeft = AppContext.Random2.nextInt(3) + 1;
	}

	private static Texture[] cloneSprites(Texture[] src) {
		Texture[] flipped = new Texture[src.length];
		for (int i = 0; i < src.length; i++) {
			flipped[i] = src[i].flipped();
		}
		return flipped;
	}

	@Override
	public void update() {
		// speed divides every step below, so a factor above 1 slows the fish.
		speed = game.getSpeedFactor();
		frameDelay = game.getFrameDelay();
		bodySprite.advance(frameDelay);
		finSprite.advance(frameDelay);
		tailSprite.advance(frameDelay);
		if (game.isSlowMotion()) {
			// Slow motion scrolls the fish left on top of its own movement.
			worldX -= game.getMoveSpeed();
		}

		if (!fromRight) {
			worldX -= swimSpeed / speed;
		} else {
			worldX += swimSpeed / speed;
		}
		screenX = (int) worldX;
		screenY = (int) worldY;

		// Reposition the hitbox relative to fish model
		if (!fromRight) {
			hitbox.setLocation((screenX + 40), (screenY + 40));
			if (worldX <= -200) {
				offscreen = true;
			}
		} else {
			hitbox.setLocation((screenX + 25), (screenY + 40));
			// Right-moving fish are removed past x 790, or when scrolling pushes them back beyond
			// -400, left of where they start.
			if (worldX >= 790 || worldX <= -400) {
				offscreen = true;
			}
		}

		// Disable enemy once its body animation has looped or the game state is -1
		if (bodySprite.hasLooped() || game.getState() == -1) {
			offscreen = true;
		}

		// Fire a shot at the start of each attack cycle
		if (swimming) {
			// A shot fires only when timer is exactly 0, which is the first update after trackTarget
			// turns swimming back on.
			if (timer == 0) {
				if (!fromRight) {
					game.spawnRocket(-20, (screenX + 68), (screenY + 100), fromRight);
				} else {
					game.spawnRocket(-20, (screenX - 10), (screenY + 100), fromRight);
				}
				shotsLeft = shotsLeft - 1;
				game.playSound(R.raw.aairfish1, 1f, false);
			}
			// A step below 1 (baseSpeed 1, speed 2 gives 0.5) takes two updates per unit.
			timer += baseSpeed / speed;

			// Attack cycle length depends on the distance to the target
			if (gap <= 250) {
				// gap comes from the last trackTarget call. The cycle lasts 120 ticks when close and
				// 210 when far.
				if (timer >= 120) {
					timer = 0;
					swimming = false;
				}
			} else {
				// Resume moving when far from the target
				if (swimSpeed < 1.0f) {
					swimSpeed = 1.0f * baseSpeed;
				}
				if (timer >= 210) {
					timer = 0;
					swimming = false;
				}
			}
		}
	}

	@Override
	public void trackTarget(Rectangle target, boolean facingRight) {
		if (!special) {
			// Horizontal gap between the fish and the target
			if (fromRight) {
				// gap is positive while the target is still ahead in the direction of travel.
				gap = target.x - hitbox.getMaxX();
			} else {
				gap = hitbox.x - target.getMaxX();
			}

			// Out of shots: resume moving
			if (shotsLeft <= 0) {
				if (swimSpeed < 1.0f) {
					swimSpeed = (1f + AppContext.Random2.nextFloat()) * baseSpeed;
				}
			} else {
				// Target ahead within range: sink towards the attack depth
				if ((gap <= triggerRange + 150) && (gap >= triggerRange) && hitbox.getMaxY() <= 272) {
					// The fish sinks only while gap is within triggerRange..triggerRange+150 (e.g.
					// 200..350) and the hitbox bottom is at most 272.
					if (worldY <= (baseY + dropRange)) {
						// Depth stops growing once worldY passes baseY + dropRange.
						worldY += baseSpeed / speed;
					}
				} else if (gap <= -250) {
					// When the target is 250 or more behind, a stopped fish resumes and the fish
					// rises back to baseY.
					if (swimSpeed < 1.0f) {
						swimSpeed = (1.1f + AppContext.Random2.nextFloat()) * baseSpeed;
						swimming = false;
					}
					if (worldY > baseY) {
						worldY -= baseSpeed / speed;
					}
				} else if ((fromRight || screenX < 850) && !swimming) {
					// Close to the target: stop and attack
					if (gap <= 250 && gap >= -25) {
						// The fish stops and attacks when gap is -25..250. Right-side fish do this
						// only once screenX is below 850, and never during a running cycle.
						swimming = true;
						swimSpeed = 0f;
					} else {
						// Small random chance to attack anyway
						if (AppContext.Random2.nextInt(100) < 3) {
							// This is a 3% chance per call, so a far fish still stops now and
							// then.
							swimming = true;
							swimSpeed = 0f;
						}
					}
				}
			}
		}
	}

	@Override
	public void draw(BitmapCanvas screen) {
		// The body advances only after death, so fins and tail (drawn on body frame 0) show while
		// alive and disappear during the death frames.
		if (!fromRight) {
			screen.drawImage(bodySprite.getCurrentFrame(), screenX, screenY);
		} else {
			if (bodySprite.getFrameIndex() == 0) {
				screen.drawCachedImage(bodySprite.getCurrentFrame(), screenX, screenY);
			} else {
				screen.drawRecycled(bodySprite.getCurrentFrame(), screenX, screenY);
			}
		}

		// Fins and tail are only drawn on the first body frame
		if (bodySprite.getFrameIndex() == 0) {
			if (!fromRight) {
				screen.drawImage(finSprite.getCurrentFrame(), (screenX + 102), (screenY + 59));
				screen.drawImage(tailSprite.getCurrentFrame(), (screenX + 80), (screenY + 65));
			} else {
				// Fin and tail offsets are mirrored for the right-moving fish.
				screen.drawImage(finSprite.getCurrentFrame(), (screenX + 23), (screenY + 59));
				screen.drawImage(tailSprite.getCurrentFrame(), (screenX + 45), (screenY + 65));
			}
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
	 * @return boolean
	 */
	@Override
	public boolean takeHit(Rectangle impact, int damage) {
		boolean result = false;

		if (impact != null) {
			// A dead fish takes no more hits and returns false.
			if (com.game.engine.math.Geometry.overlaps(hitbox, impact) && !dead) {
				// Values of 100 and above deal a fixed 5 damage once per value
				if (damage >= 100) {
					// Ensures function wasn't called twice for the same bullet
					String prev = String.valueOf(damage);
					// Each distinct value of 100 or more deals 5 once. A repeat of the same value
					// deals nothing but still returns true.
					int dupCount = 0;

					for (String value : hitValues) {
						if (value.equals(prev)) {
							dupCount++;
						}
					}
					if (dupCount == 0) {
						hp -= 5;
						hitValues.add(prev);
					}
				} else {
					// Values below 100 are subtracted as they are.
					hp -= damage;
				}

				// Out of hit points: sink the fish
				if (hp <= 0) {
					// This runs once, since dead keeps any later hit from getting here.
					swimSpeed = 0f;
					dead = true;
					bodySprite.setRunning(true);
					game.addScore(GameConstants.fishScores[game.getDifficulty()]);
					game.playSound(R.raw.fish, 1f, false);
				}
				result = true;
			}
		}

		return result;
	}

	@Override
	public int getLevelId() {
		return 0;
	}

	@Override
	public boolean isFinished() {
		// Once offscreen, every call frees the animations and clears the hit list before returning
		// true.
		if (offscreen) {
			if (fromRight) {
				tailSprite.releaseFrames();
				finSprite.releaseFrames();
			} else {
				finSprite.dispose();
				tailSprite.dispose();
			}
			bodySprite.dispose();
			hitValues.clear();
		}

		return offscreen;
	}
}
