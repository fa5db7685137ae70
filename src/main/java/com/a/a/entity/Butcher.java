/*
 * Drives one melee enemy. update moves it and runs a random walk-and-pause cycle. trackTarget
 * turns it toward the target, swings when the target comes within reach and hurts the hero once
 * per swing. draw renders the current animation and then realigns the body box, and takeHit
 * applies damage and starts the death sequence. The body, front and bite boxes all take their x
 * from the body box, which only draw sets, so trackTarget and takeHit work from the last drawn
 * position.
 */
package com.a.a.entity;

import com.IxraRex.game.beyondthewar.GameScene;
import com.IxraRex.game.beyondthewar.R;
import com.game.engine.animation.AnimationTimeline;
import com.game.engine.animation.Tileable;
import com.game.engine.data.GameConstants;
import com.a.a.geometry.Rectangle;
import com.a.a.graphics.Texture;
import com.game.engine.canvas.BitmapCanvas;
import com.game.engine.math.FastMath;
import com.game.engine.math.Geometry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public final class Butcher implements Tileable {
	private GameScene game;

	private Texture texture;

	private AnimationTimeline walkAnim;

	private AnimationTimeline attackAnim;

	private AnimationTimeline deathAnim;

	private Rectangle bodyBox;

	private Rectangle frontBox;

	private Rectangle biteBox;

	private boolean movingLeft = false;

	private float posX;

	private int posY;

	private int drawX;

	/**
	 * Current walk step before time scaling: baseSpeed times 1.1 while walking, 0 while stopped.
	 */
	private float speed = 1.1F;

	private float baseSpeed;

	private float timeScale = 1.0F;

	private int frameTime = 10;

	private int damage = 1;

	private int health;

	private int type;

	/**
	 * Starts at 1 and grows each update once the last death frame is reached; isFinished ends the
	 * enemy when it reaches 250.
	 */
	private float fadeAlpha = 1.0F;

	/**
	 * Ids of damage sources of 100 and up that have already hit; each such id lowers health only
	 * once.
	 */
	private ArrayList hitIds;

	private int pendingSound = -1;

	private float walkTimer = 0.0F;

	private float waitTimer = 0.0F;

	/**
	 * Holds the last 0–9 roll while walking, and the wait threshold (120–179) while paused.
	 */
	private int nextRoll = 0;

	/**
	 * Walk time, in accumulated baseSpeed/timeScale units, between two random decisions; picked
	 * once per enemy from 300..450.
	 */
	private int walkDelay = FastMath.randomInt(300, 450);
	private Random random;

	private boolean turning = false;

	private boolean attacking = false;

	/**
	 * compareBounds result recorded when the current attack began; on death a value of -1 or 1 is
	 * reported back to the game with -1.
	 */
	private int hitResult = 0;

	/**
	 * 0, or the non-zero checkHit result while the target stands beside the enemy; a -1 is later
	 * undone with addBonus(-1) and a 1 with addLoss(-1).
	 */
	private int sideState = 0;

	private boolean bitePlayed = false;

	private boolean dead = false;

	public Butcher(GameScene scene, Texture[] walkImgs, Texture[] attackImgs, Texture[] deathImgs, float startX, int zone) {
		this.hitIds = new ArrayList();
		this.random = new Random();
		this.game = scene;
		this.baseSpeed = this.game.getFpsScale();
		this.health = GameConstants.butcherHealth[this.game.getDifficulty()];
		this.type = zone;
		this.walkAnim = AnimationTimeline.fromArray(walkImgs, 3, 112);
		// Appends frame 1 after the loaded frames so the walk cycle passes back through it.
		this.walkAnim.addFrame(this.walkAnim.getFrame(1), 112L);
		this.walkAnim.setFrameIndex(0);
		this.attackAnim = new AnimationTimeline();
		// Five attack frames, 800 ms in all; frame 2 is the one whose bite box deals damage in
		// trackTarget.
		this.attackAnim.addFrame(attackImgs[0], 300L);
		this.attackAnim.addFrame(attackImgs[1], 150L);
		this.attackAnim.addFrame(attackImgs[2], 100L);
		this.attackAnim.addFrame(attackImgs[3], 100L);
		this.attackAnim.addFrame(attackImgs[4], 150L);

		this.attackAnim.setRunning(false);
		this.deathAnim = AnimationTimeline.fromArray(deathImgs, 5, 165);
		this.deathAnim.setRunning(false);
		this.posX = startX;
		this.posY = 172;
		this.drawX = (int) this.posX;
		// The starting direction comes from the parity of the start x: an odd integer x sets
		// movingLeft.
		if (this.drawX % 2 != 0) this.movingLeft = (!this.movingLeft);
		// All boxes are 150 high at y 192; the front box reaches 25 px and the bite box 55 px left
		// of the 90-wide body.
		this.bodyBox = new Rectangle(this.posX, 192.0D, 90.0D, 150.0D);
		this.frontBox = new Rectangle(this.posX - 25.0F, 192.0D, 140.0D, 150.0D);
		this.biteBox = new Rectangle(this.posX - 55.0F, 192.0D, 145.0D, 150.0D);
		this.hitIds.add("99");
	}

	/**
	 * speed is a multiple of baseSpeed (0 halts, 1.1 walks); the walk frame and running state
	 * change with it.
	 */
	private void changeState(float newSpeed, int frameIndex, boolean running) {
		this.speed = (this.baseSpeed * newSpeed);
		this.walkAnim.setRunning(running);
		this.walkAnim.setFrameIndex(frameIndex);
	}

	@Override
	public final void update() {
		frameTime = game.getFrameDelay();
		timeScale = game.getSpeedFactor();
		if (walkAnim != null) {
			walkAnim.advance(frameTime);
			float nx;
			// In slow motion posX also moves by -getMoveSpeed() in both directions, e.g. speed
			// 1.1, timeScale 1, move 2: posX += 1.1 - 2 one way, posX -= 1.1 + 2 the other.
			if (game.isSlowMotion()) {
				if (movingLeft){
					nx = speed / timeScale - game.getMoveSpeed();
				} else {
					nx = speed / timeScale + game.getMoveSpeed();
				}
			} else {
				nx = speed / timeScale;
			}
			// A set movingLeft grows posX; a clear one shrinks it.
			if (movingLeft) {
				posX = (nx + posX);
			} else {
				posX = (posX - nx);
			}
			drawX = (int)posX;
		}
		// idle wandering: randomly turn around or stop for a while
		if ((!turning) && (!attacking) && (!dead)) {
			// While walking, after each walkDelay of accumulated time a 0–9 roll turns around on
			// 0–2, stops on 3–6 for 120–179 units and keeps walking on 7–9.
			if (walkAnim.isRunning()) {
				walkTimer = (walkTimer + baseSpeed / timeScale);
				if (walkTimer > walkDelay) {
					nextRoll = random.nextInt(10);
					if (nextRoll < 7) {
						if (nextRoll < 3) {
							movingLeft = (!movingLeft);
						} else {
							changeState(0.0F, 1, false);
							nextRoll = (random.nextInt(60) + 120);
						}
					}
					walkTimer = 0.0F;
				}
			} else {
				// While paused, once the wait passes nextRoll it rolls again, turns around on 5–9
				// and resumes walking.
				waitTimer = (waitTimer + baseSpeed / timeScale);
				if (waitTimer > nextRoll) {
					nextRoll = random.nextInt(10);
					if (nextRoll > 4) movingLeft = (!movingLeft);
					changeState(1.1F, 0, true);
					waitTimer = 0.0F;
				}
			}
		}
		attackAnim.advance(frameTime);
		deathAnim.advance(frameTime);
		// At death frame 4 the animation is held and the fade counter rises, by 2 per update when
		// baseSpeed/timeScale is 1.
		if ((dead) && (
				(deathAnim.getFrameIndex() == 4))) {
			if (deathAnim.isRunning()) deathAnim.setRunning(false);
			fadeAlpha += (int)(2.0F * baseSpeed / timeScale);
		}
	}

	@Override
	public final void trackTarget(Rectangle target, boolean facingRight) {
		// No tracking after death or while the enemy is at x 805 or beyond.
		if ((dead) || (posX >= 805.0F)) return;
		// Outside an attack, a target more than 180 px past the body's right edge (movingLeft) or
		// whose right edge is at most 180 px left of the body (otherwise) sets turning and resumes
		// walking; turning blocks the random wander in update.
		if (!attacking) {
			if (movingLeft) {
				if (target.x - (bodyBox.x + bodyBox.width) > 180) {
					if (!turning) {
						turning = true;
						changeState(1.1F, 0, true);
					}
				}
			} else if (target.x + target.width - bodyBox.x >= -180) {
				if (!turning) {
					turning = true;
					changeState(1.1F, 0, true);
				}
			}
		}
		frontBox.x = (bodyBox.x - 25);
		if (Geometry.overlaps(frontBox, target)) {
			// Starting an attack runs once: it records hitResult, clears turning and the wander
			// timers, restarts the swing at frame 0 and halts walking.
			if (!attacking) {
				hitResult = game.compareBounds(bodyBox, target, 1);
				if (turning) turning = false;
				walkTimer = 0f;
				waitTimer = 0f;
				attacking = true;
				attackAnim.setRunning(true);
				attackAnim.setFrameIndex(0);
				changeState(0f, 1, false);
			}
			// While the target is in reach the enemy keeps facing it; turning toward a target on
			// the right also restarts the swing.
			if (target.x < bodyBox.x) {
				if (movingLeft) movingLeft = false;
			} else if (!movingLeft) {
				attackAnim.setFrameIndex(0);

				movingLeft = true;
			}
		} else if ((attacking) && (attackAnim.getFrameIndex() == 0)) {
			attacking = false;
			attackAnim.setRunning(false);
			changeState(1.1F, 1, true);
			hitResult -= game.compareBounds(bodyBox, target, -1);
		}
		biteBox.x = (bodyBox.x - 55);
		// The bite box sits on the body when movingLeft, else 55 px to its left.
		if (attacking) {
			if (movingLeft) {
				biteBox.x = bodyBox.x;
			} else {
				biteBox.x = (bodyBox.x - 55);
			}
			// Damage lands once per pass through frame 2: bitePlayed blocks repeats during that
			// frame and is cleared once the frame moves on.
			if (attackAnim.getFrameIndex() == 2) {
				if (Geometry.overlaps(biteBox, target)) {
					if (!bitePlayed) {
						bitePlayed = true;
						game.damageHero(damage);
						game.playSound(R.raw.abutcher, 1f, false);
					}
				}
			} else if (bitePlayed) {
				bitePlayed = false;
			}
		}
		// Beside means within 137 px to the left of the body when facingRight, else a left edge
		// between the body's left edge and 82 px past its right edge; leaving that zone or
		// flipping side undoes the last result.
		if (facingRight) {
			if (sideState == -1) {
				sideState = 0;
				game.addBonus(-1);
			}
			if ((target.x + 137 >= bodyBox.x) &&
					(target.x < bodyBox.x)) {
				if (sideState == 0) sideState = game.checkHit();
			} else if (sideState == 1) {
				sideState = 0;
				game.addLoss(-1);
			}
		} else {
			if (sideState == 1) {
				sideState = 0;
				game.addLoss(-1);
			}

			if ((bodyBox.x + bodyBox.width + 82 >= target.x) &&
					(bodyBox.x < target.x)) {
				if (sideState == 0) sideState = game.checkHit();
			} else if (sideState == -1) {
				sideState = 0;
				game.addBonus(-1);
			}
		}
	}

	@Override
	public final void draw(BitmapCanvas canvas) {
		// Past x 800 nothing is drawn and the body box is not moved.
		if (posX > 800.0F) return;
		if (attacking) {
			Texture bmp = attackAnim.getCurrentFrame();
			if (movingLeft) {
				canvas.drawRecycled(bmp, drawX + 70, posY);
			} else {
				canvas.drawImage(bmp, drawX, posY);
			}
		} else if (dead) {
			Texture bmp = deathAnim.getCurrentFrame();
			// The fade counter is the canvas alpha for the death frame only, then alpha goes back
			// to 1.
			canvas.setAlpha(fadeAlpha);
			if (movingLeft) {
				canvas.drawRecycled(bmp, drawX - 50, posY - 35);
			} else {
				canvas.drawImage(bmp, drawX + 40, posY - 35);
			}
			canvas.setAlpha(1.0F);
		} else {
			Texture bmp = walkAnim.getCurrentFrame();
			if (movingLeft) {
				canvas.drawCachedImage(bmp, drawX + 70, posY);
			} else {
				canvas.drawImage(bmp, drawX, posY);
			}
		}
		// The body box follows the sprite, at drawX+80 when movingLeft and drawX+60 otherwise;
		// every other box derives from it.
		if (movingLeft) {
			bodyBox.x = (drawX + 80);
		} else {
			bodyBox.x = (drawX + 60);
			if (pendingSound != -1) {
				pendingSound = -1;
				texture.dispose();
				texture = null;
			}
		}
		canvas.resume();
	}

	@Override
	public final void setAnchor(int[] frameEdges) {
		// frameEdges[0] and [1] act as limits: the enemy turns once posX+200 reaches frameEdges[1]
		// while movingLeft, or once posX+50 is at or left of frameEdges[0] otherwise.
		if (frameEdges != null) {
			if (movingLeft) {
				if (frameEdges[1] <= posX + 50.0F + 150.0F) {
					movingLeft = false;
				}
			} else if (frameEdges[0] >= posX + 50.0F) {
				movingLeft = true;
			}
		}
	}

	@Override
	public final boolean takeHit(Rectangle shot, int damage) {
		boolean result = false;
		if (shot != null) {
			if (damage == 0) {
				if (Geometry.overlaps(bodyBox, shot)) {
					if (movingLeft) {
						if (bodyBox.x < shot.x) {
							movingLeft = false;
							turning = false;
						}
					} else if (bodyBox.x > shot.x) {
						movingLeft = true;
						turning = false;
					}
				}
			} else {
				if (Geometry.overlaps(bodyBox, shot) && !dead){
					// owners from 100 up deal their damage only once each
					if (damage >= 100) {
						String sig = String.valueOf(damage);
						int matches = 0;

						Iterator it = hitIds.iterator();
						while (it.hasNext()) {
							String elem = (String)it.next();
							if (elem.equals(sig)) matches++;
						}
						// Example: damage 150 twice costs 5 health the first time and nothing the
						// second, as "150" is then in hitIds.
						if (matches == 0) {
							health -= 5;
							hitIds.add(sig);
						}
					} else {
						health -= damage;
						// Outside an attack, a plain hit turns the enemy to face the shot.
						if (!attacking) {
							if (shot.x < bodyBox.x) {
								if (movingLeft) movingLeft = false;
							} else if (movingLeft == false) movingLeft = true;
						}
					}
					// On death, a hitResult or sideState of -1 or 1 is first reported back to the
					// game with -1, then the enemy stops and the score is added.
					if (health <= 0) {
						if (hitResult == -1) game.addKill(-1);
						if (hitResult == 1) {
							game.addMiss(-1);
						}
						if (sideState == -1) game.addBonus(-1);
						if (sideState == 1) {
							game.addLoss(-1);
						}
						game.playSound(R.raw.butcher, 1.0F, false);
						dead = true;
						attacking = false;
						deathAnim.setRunning(true);
						attackAnim.setRunning(false);
						changeState(0.0F, 1, false);
						game.addScore(GameConstants.unitScores[game.getDifficulty()]);
					}
					result = true;
				}
			}
		}
		
		return result; 
	}

	@Override
	public final int getLevelId() {
		return this.type;
	}

	@Override
	public final boolean isFinished() {
		// Ends the enemy once the fade counter reaches 250 or it is past x -400, and releases its
		// list, animations and texture.
		if ((fadeAlpha >= 250.0F) || (posX < -400.0F)) {
			hitIds.clear();
			walkAnim.dispose();
			attackAnim.dispose();
			deathAnim.dispose();
			if (texture != null) {
				texture.dispose();
				texture = null;
			}
			return true;
		}
		return false;
	}
}
