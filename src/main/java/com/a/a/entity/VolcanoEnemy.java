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
 * VolcanoEnemy class.
 */

public final class VolcanoEnemy implements Tileable {
	private boolean dead = false;
	private boolean offscreen = false;
	private boolean fromRight;
	private boolean erupting = false;
	private boolean special = false;
	private com.IxraRex.game.beyondthewar.GameScene game;
	private com.a.a.geometry.Rectangle hitbox;
	private com.a.a.geometry.Rectangle eruptionBox;
	private Texture[] frames;
	private com.game.engine.animation.AnimationTimeline bodySprite;
	private com.game.engine.animation.AnimationTimeline finSprite;
	private com.game.engine.animation.AnimationTimeline tailSprite;
	private com.game.engine.animation.AnimationTimeline eruptionSprite;
	private com.game.engine.animation.AnimationTimeline wreckSprite;
	private float baseSpeed;
	private int screenX;
	private int screenY;
	private float gap;
	private float worldX;
	private float worldY;
	private float speed = 1.0f;
	private int frameDelay = 10;
	private float moveSpeed;
	private int shotsLeft;
	private int triggerRange;
	private ArrayList<String> hitValues = new ArrayList<>();
	private int hp;
	private float cooldown = 0;
	private boolean eruptionHit = false;

	/**
	 * Constructor.<br>
	 * 
	 * @param scene
	 * @param base
	 * @param fin
	 * @param tail
	 * @param eruption
	 */
	public VolcanoEnemy(com.IxraRex.game.beyondthewar.GameScene scene, com.a.a.graphics.Texture[] base,
			com.a.a.graphics.Texture[] fin, com.a.a.graphics.Texture[] tail,
			com.a.a.graphics.Texture[] eruption) {
		this.game = scene;
		this.baseSpeed = game.getFpsScale();
		hp = GameConstants.fishAndVolcanoHealth[game.getDifficulty()];

		// Randomly generate enemy and its starting position
		worldY = AppContext.Random2.nextInt(120) - 30;
		// About 59% start at x 900..1299 and move left, 64% of those at y 90. The rest start at x
		// -399..-200. Start y is otherwise -30..89.
		if (AppContext.Random2.nextInt(100) > 40) {
			worldX = AppContext.Random2.nextInt(400) + 900;
			fromRight = false; // enters from the right, moving left
			if (AppContext.Random2.nextInt(100) > 35) {
				worldY = 90;
			}
		} else {
			worldX = 0 - 200 - AppContext.Random2.nextInt(200);
			fromRight = true;
		}
		// In game state 2 always enter from the right
		if (this.game.getState() == 2) {
			// State 2 forces the right side but keeps the y already rolled.
			worldX = AppContext.Random2.nextInt(400) + 900;
			fromRight = false;
		}

		// Initialize animations
		frames = base;
		// Only frames 0 and 1 form the living body. Frames from index 2 on become the wreck
		// animation.
		bodySprite = new com.game.engine.animation.AnimationTimeline();
		bodySprite.addFrame(frames[0], 1500);
		bodySprite.addFrame(frames[1], 1500);

		// Instantiate animations
		if (!fromRight) {
			finSprite = AnimationTimeline.fromArray(fin, 2, 220);
			tailSprite = AnimationTimeline.fromArray(tail, 3, 150);
			tailSprite.addFrame(tailSprite.getFrame(1), 100);
			eruptionSprite = AnimationTimeline.fromArray(eruption, 5, 100);
		} else {
			finSprite = AnimationTimeline.fromArray(cloneSprites(fin), 2, 220);
			tailSprite = AnimationTimeline.fromArray(cloneSprites(tail), 3, 150);
			tailSprite.addFrame(tailSprite.getFrame(1), 100);
			eruptionSprite = AnimationTimeline.fromArray(cloneSprites(eruption), 5, 100);
		}
		// The eruption stays stopped until trackTarget finds the target in range.
		eruptionSprite.setRunning(false);
		eruptionSprite.pause();
		wreckSprite = new com.game.engine.animation.AnimationTimeline();

		// Some volcanoes ignore the target entirely
		if (AppContext.Random2.nextInt(100) > 80) {
			// About 19% of volcanoes are special and skip all of trackTarget's logic.
			special = true;
		}

		// Activate hit-detection attributes
		hitbox = new com.a.a.geometry.Rectangle((worldX + 30), (worldY + 52), 85.0, 74.0);
		// The eruption box sits 62 px ahead of a left-moving volcano. update moves it to +128 for
		// right-moving ones.
		eruptionBox = new com.a.a.geometry.Rectangle((worldX - 62), (worldY + 49), 70.0, 60.0);
		this.hitValues.add("99");
		screenX = (int) worldX;
		// moveSpeed is 1.25..2.25 times baseSpeed, shotsLeft 1..3 and triggerRange 100..199.
		moveSpeed = (1.25f + AppContext.Random2.nextFloat()) * baseSpeed;
		shotsLeft = 1 + AppContext.Random2.nextInt(3);
		triggerRange = AppContext.Random2.nextInt(100) + 100;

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
		speed = game.getSpeedFactor();
		frameDelay = game.getFrameDelay();
		bodySprite.advance(frameDelay);
		finSprite.advance(frameDelay);
		tailSprite.advance(frameDelay);
		eruptionSprite.advance(frameDelay);
		wreckSprite.advance(frameDelay);

		// The wreck animation has frames only after death. Once it loops, the volcano is removed
		// and no longer moves.
		if (wreckSprite.hasLooped()) {
			offscreen = true;
		} else {
			if (game.isSlowMotion()) {
				worldX -= game.getMoveSpeed();
			}

			// Move horizontally
			if (!fromRight) {
				worldX -= (moveSpeed / speed);
			} else {
				worldX += (moveSpeed / speed);
			}
			screenX = (int) worldX;
			screenY = (int) worldY;
			if (!fromRight) {
				hitbox.setLocation((screenX + 30), (screenY + 52));
				eruptionBox.setLocation((screenX - 62), (screenY + 49));
				if (worldX <= -150) {
					offscreen = true;
				}
			} else {
				hitbox.setLocation((screenX + 20), (screenY + 52));
				eruptionBox.setLocation((screenX + 128), (screenY + 49));
				if (worldX >= 790 || worldX <= -400) {
					offscreen = true;
				}
			}

			// Disable enemy in game state -1
			if (game.getState() == -1) {
				offscreen = true;
			}

			// Restore base state once volcanic-eruption cycle completes
			if (eruptionSprite.hasLooped()) {
				// Raising cooldown above 0 starts the wait, and each finished eruption uses one
				// shot.
				cooldown += baseSpeed / speed;
				// Stop and rewind the eruption
				eruptionSprite.setRunning(false);
				// Rewinding to frame 0 lets trackTarget resume movement and start the next eruption
				// from the beginning.
				eruptionSprite.setFrameIndex(0);
				eruptionHit = false;
				shotsLeft = shotsLeft - 1;
			}

			// Cooldown before the next eruption
			if (cooldown > 0) {
				cooldown += baseSpeed / speed;
				// No new eruption starts until cooldown counts up to 45 and returns to 0.
				if (cooldown >= 45) {
					cooldown = 0;
				}
			}
		}
	}

	@Override
	public void trackTarget(Rectangle target, boolean facingRight) {
		if (!special) {
			// With no shots left, the volcano only moves on.
			if (shotsLeft <= 0) {
				if (moveSpeed < 1.0f) {
					moveSpeed = (1.5f + AppContext.Random2.nextFloat()) * baseSpeed;
				}
				if (erupting) {
					erupting = false;
				}
			} else {
				// An active eruption damages the target once, on frames 2 and 3
				if (!eruptionHit && erupting) {
					// Each eruption can damage the target once. On frame 3 the box reaches 38 px
					// further out (-62 to -100, +128 to +166).
					int currentEruptFrame = eruptionSprite.getFrameIndex();
					if (currentEruptFrame == 2 || currentEruptFrame == 3) {
						if (currentEruptFrame == 3) {
							if (!fromRight) {
								eruptionBox.setLocation((screenX - 100), (screenY + 49));
							} else {
								eruptionBox.setLocation((screenX + 166), (screenY + 49));
							}
						}
						if (com.game.engine.math.Geometry.overlaps(eruptionBox, target)) {
							game.damageHero(+1); // target reached while in eruption phase
							eruptionHit = true;
						}
					}
				}

				// If not currently eruping, set new behaviors depending on range
				if (!dead && !eruptionSprite.isRunning()) {
					// Decisions are made only between eruptions.
					if (fromRight) {
						gap = target.x - hitbox.getMaxX();
					} else {
						gap = hitbox.x - target.getMaxX();
					}
					// This test comes first, so any gap up to 400 sinks the volcano by baseSpeed /
					// speed per call until the hitbox bottom passes 290. Only then can the other
					// branches run.
					if (gap <= 400 && hitbox.getMaxY() <= 290) {
						// Sink towards the target
						worldY += (1f * baseSpeed) / speed;
					} else if (gap <= -triggerRange) {
						// Target is behind the enemy: move on
						if (moveSpeed < 1.0f) {
							// When the target is triggerRange or more behind, a stopped volcano
							// resumes, but only with the eruption rewound to frame 0.
							if (eruptionSprite.getFrameIndex() == 0) {
								moveSpeed = (1.3f + AppContext.Random2.nextFloat()) * baseSpeed;
								erupting = false;
								eruptionSprite.setRunning(false);
							}
						}
					} else if (gap < (triggerRange + 10)) {
						// Target in range and cooldown over: erupt
						if (cooldown == 0 && !eruptionSprite.isRunning()) {
							// When the target is within triggerRange + 10 and cooldown is over,
							// the volcano erupts and stops.
							eruptionSprite.setRunning(true);
							game.playSound(R.raw.erouption, 1f, false);
							erupting = true;
							moveSpeed = 0f;
						}
					} else if (moveSpeed < 1.25) {
						// Resume moving
						moveSpeed = (1.3f + AppContext.Random2.nextFloat()) * baseSpeed;
						erupting = false;
					}
				}
			}
		}
	}

	@Override
	public void draw(BitmapCanvas screen) {
		if (dead) {
			// Volcano enemy has been destroyed
			screen.drawImage(wreckSprite.getCurrentFrame(), screenX, screenY);
		} else if (!fromRight) {
			// Entered from the right
			if (erupting) {
				// While erupting, the eruption frame replaces body, fin and tail.
				screen.drawImage(eruptionSprite.getCurrentFrame(), (screenX - 118), (screenY + 29));
			} else {
				screen.drawImage(bodySprite.getCurrentFrame(), screenX, screenY);
				screen.drawImage(finSprite.getCurrentFrame(), (screenX + 92), (screenY + 64));
				screen.drawImage(tailSprite.getCurrentFrame(), (screenX + 71), (screenY + 70));
			}
		} else {
			// Entered from the left
			if (erupting) {
				screen.drawImage(eruptionSprite.getCurrentFrame(), (screenX + 15), (screenY + 29));
			} else {
				screen.drawCachedImage(bodySprite.getCurrentFrame(), screenX, screenY);
				screen.drawImage(finSprite.getCurrentFrame(), (screenX + 15), (screenY + 64));
				screen.drawImage(tailSprite.getCurrentFrame(), (screenX + 33), (screenY + 70));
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
			if (com.game.engine.math.Geometry.overlaps(hitbox, impact) && !dead) {
				if (damage >= 100) {
					// Ensures function wasn't called twice for the same bullet
					String prev = String.valueOf(damage);
					int dupCount = 0;

					for (String value : this.hitValues) {
						if (value.equals(prev)) {
							dupCount++;
						}
					}
					if (dupCount == 0) {
						this.hp -= 5;
						this.hitValues.add(prev);
					}
				} else {
					this.hp -= damage;
				}

				// Destroy the volcano
				if (this.hp <= 0) {
					dead = true;
					moveSpeed = 0f;
					// Right-moving volcanoes use copies of the wreck frames.
					for (int i = 2; i < frames.length; i++) {
						if (fromRight) {
							wreckSprite.addFrame(frames[i].flipped(), 80);
						} else {
							wreckSprite.addFrame(frames[i], 80);
						}
					}
					wreckSprite.pause();
					game.addScore(GameConstants.unitScores[game.getDifficulty()]);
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
		if (offscreen) {
			// Remove references
			if (fromRight) {
				tailSprite.releaseFrames();
				finSprite.releaseFrames();
				wreckSprite.releaseFrames();
			} else {
				finSprite.dispose();
				tailSprite.dispose();
				wreckSprite.dispose();
			}
			bodySprite.dispose();
			hitValues.clear();
		}

		return offscreen;
	}
}
