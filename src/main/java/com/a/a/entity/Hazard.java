/*
 * Models one hazard of type -10, -20 or -30. update moves it until its effect animation starts,
 * checkHit starts that effect on contact and hurts the hero when told to, and draw shows either
 * the moving sprite or the effect. Type -10 drops diagonally and bursts at y 280, -20 travels
 * sideways until it leaves the view, and -30 falls faster and faster to y 317, rolls left and
 * loads its explosion only on first contact. Once the effect animation has looped, the hazard is
 * finished.
 */
package com.a.a.entity;

import android.graphics.Matrix;

import com.IxraRex.game.beyondthewar.GameScene;
import com.IxraRex.game.beyondthewar.R;
import com.game.engine.animation.AnimationTimeline;
import com.game.engine.animation.Animated;
import com.game.engine.data.GameConstants;
import com.a.a.geometry.Rectangle;
import com.a.a.graphics.Texture;
import com.game.engine.canvas.BitmapCanvas;
import com.game.engine.math.Geometry;

public final class Hazard implements Animated {
	private GameScene game;

	private int frameTime;

	private float posX;

	private float posY;

	private float speed = 1f;

	private float baseSpeed;

	private int type;

	private int damage;

	private int lastFrame = 0;

	private int drawX;

	private int drawY;

	private boolean reversed;

	private boolean finished = false;

	/**
	 * Collision box moved with the sprite each update; its offset from the draw position depends
	 * on type and direction.
	 */
	private Rectangle hitBox;

	private Matrix matrix;

	private AnimationTimeline mainAnim;

	private AnimationTimeline effectAnim;

	private Texture shadowTexture;

	private float slideSpeed;

	/**
	 * Fall speed: fixed per difficulty for -10; for -30 it starts at 0 and grows by 0.3*baseSpeed
	 * per update.
	 */
	private float velocity;

	private float rotation = 0f;

	public Hazard(GameScene game, float startX, float startY, int type, Texture[] mainFrames, Texture[] effectFrames, boolean reversed){
		frameTime = 10;
		this.game = game;
		this.posX = startX;
		this.posY = startY;
		this.type = type;
		this.reversed = reversed;
		if (this.type == -10) {
			this.mainAnim = AnimationTimeline.fromArray(mainFrames, 3, 100);
			// Appends frames 1 and 2 after the loaded frames.
			this.mainAnim.addFrame(mainFrames[1], 100L);
			this.mainAnim.addFrame(mainFrames[2], 100L);
			this.effectAnim = AnimationTimeline.fromArray(effectFrames, 5, 80);
			// Effect animations start stopped; contact, setHit or reaching y 280 starts them.
			this.effectAnim.pause();
			this.effectAnim.setRunning(false);
			this.hitBox = new Rectangle(this.posX + 10.0F, this.posY + 40.0F, 15.0D, 28.0D);
			this.damage = 1;
			this.velocity = GameConstants.hazardSpeeds[this.game.getDifficulty()];
		}
		if (this.type == -20){
			this.mainAnim = AnimationTimeline.fromArray(mainFrames, 3, 50);
			this.mainAnim.setRunning(true);
			this.mainAnim.pause();
			this.effectAnim = AnimationTimeline.fromArray(effectFrames, 3, 80);
			this.effectAnim.pause();
			this.effectAnim.setRunning(false);
			this.hitBox = new Rectangle(this.posX + 2.0F, this.posY + 8.0F, 40.0D, 16.0D);
			this.damage = 1;
		}
		if (this.type == -30){
			this.matrix = new Matrix();
			this.mainAnim = new AnimationTimeline();
			this.mainAnim.addFrame(mainFrames[0], 50L);
			this.mainAnim.setRunning(true);
			this.hitBox = new Rectangle(this.posX, this.posY, 25.0D, 25.0D);
			this.damage = 1;
			this.velocity = 0.0F;
			this.shadowTexture = Texture.load("assets/shadow.png");
			this.slideSpeed = GameConstants.hazardSlideSpeeds[this.game.getDifficulty()];
		}
		this.drawX = (int)this.posX;
		this.drawY = (int)this.posY;
		this.baseSpeed = this.game.getFpsScale();
	}

	@Override
	public final void update() {
		frameTime = this.game.getFrameDelay();
		speed = this.game.getSpeedFactor();
		this.mainAnim.advance(frameTime);
		// While the effect runs the hazard stays in place; once it has looped, the hazard is
		// finished.
		if (this.effectAnim != null) {
			this.effectAnim.advance(frameTime);
			if (this.effectAnim.hasLooped()){
				this.finished = true;
				return;
			}
			if (this.effectAnim.isRunning()) return;
		}
		if (this.type == -10) {
			// -10 moves down by baseSpeed*velocity/speed and left by 0.27 of that, e.g. velocity
			// 4, baseSpeed 1, speed 1: 4 px down and 1.08 px left.
			this.posY = (this.posY + this.baseSpeed * this.velocity / this.speed);
			this.posX = (this.posX - this.baseSpeed * this.velocity * 0.27F / this.speed);
			if ((this.posY >= 280.0F) &&
					(!this.effectAnim.isRunning())) {
				this.effectAnim.setRunning(true);
				this.mainAnim.setRunning(false);
			}
			this.drawX = (int)this.posX;
			this.drawY = (int)this.posY;
			this.hitBox.setLocation(this.drawX + 10, this.drawY + 40);
		} else if (this.type == -20) {
			// -20 also shifts with the scene scroll in slow motion.
			if (this.game.isSlowMotion()) {
				this.posX -= this.game.getMoveSpeed();
			}
			if (!this.reversed) {
				// 7 px per update at baseSpeed 1 and speed 1; finished past x -200 going left or x
				// 810 going right.
				this.posX -= this.baseSpeed * 7.0F / this.speed;
				if (this.posX <= -200.0F) this.finished = true;
			} else {
				this.posX += this.baseSpeed * 7.0F / this.speed;
				if (this.posX >= 810.0F) this.finished = true;
			}
			this.drawX = (int)this.posX;
			this.drawY = (int)this.posY;
			if (!this.reversed) {
				this.hitBox.setLocation(this.drawX + 5, this.drawY + 8);
			} else {
				this.hitBox.setLocation(this.drawX + 55, this.drawY + 8);
			}
		} else {
			// falls until it reaches the ground line, then keeps rolling to the left
			if (this.posY < 317.0F) {
				// Velocity grows by 0.3*baseSpeed each update, so at baseSpeed 1 the fall steps
				// are 0.3, 0.6, 0.9 ... divided by speed.
				this.velocity += 0.3F * this.baseSpeed;
				this.posY = (this.posY + this.baseSpeed * this.velocity / this.speed);
			} else if (this.posY != 317.0F) {
				this.posY = 317.0F;
			}
			this.posX -= this.baseSpeed * this.slideSpeed / this.speed;
			// Rotation drops 10 degrees per update at speed 1 and is applied about the sprite
			// centre in draw.
			this.rotation -= 10.0F / this.speed;
			this.drawX = (int)this.posX;
			this.drawY = (int)this.posY;
			this.hitBox.setLocation(this.drawX, this.drawY);
			if (this.drawX <= -25) {
				this.finished = true;
			}
			// release the explosion frame that was just shown
			if ((this.effectAnim != null) &&
					(this.lastFrame != this.effectAnim.getFrameIndex())) {
				this.lastFrame = this.effectAnim.getFrameIndex();
				this.effectAnim.getFrame(this.lastFrame - 1).dispose();
			}
		}
	}

	@Override
	public final void checkHit(Rectangle frame, boolean hit) {
		// -30 builds its explosion and plays its sound only on first contact, while effectAnim is
		// still null; the texture is disposed after the frames are built from it.
		if (this.type == -30) {
			if (Geometry.overlaps(this.hitBox, frame)) {
				if (this.effectAnim == null) {
					Texture explosionTex = Texture.load("assets/e_boss3bt.png");
					this.effectAnim = AnimationTimeline.fromResource(explosionTex, 5, 145, 110, 80);
					this.effectAnim.pause();
					this.effectAnim.setRunning(false);
					this.game.playSound(R.raw.gasbomb, 1.0F, false);
					explosionTex.dispose();
				}
				// A running effect blocks repeat triggers, so contact during the effect causes no
				// further damage.
				if (!this.effectAnim.isRunning()) {
					this.effectAnim.setRunning(true);
					this.mainAnim.setRunning(false);
					if (hit) this.game.damageHero(this.damage);
				}
			}
		} else if (Geometry.overlaps(this.hitBox, frame) &&
				(!this.effectAnim.isRunning())) {
			this.effectAnim.setRunning(true);
			this.mainAnim.setRunning(false);
			if (hit) this.game.damageHero(this.damage);
		}
	}

	@Override
	public final void draw(BitmapCanvas canvas) {
		if (this.mainAnim.isRunning()) {
			if (this.type == -30) {
				// Rotates the 25x25 sprite about its centre (12.5, 12.5) and then moves it to the
				// hazard position; the shadow shows only once it is on the ground line.
				this.matrix.setRotate(this.rotation, 12.5F, 12.5F);
				this.matrix.postTranslate(this.posX, this.posY);
				if (this.posY >= 317.0F) {
					canvas.drawImage(this.shadowTexture, this.drawX - 8, this.drawY + 13);
				}
				canvas.drawImageMatrix(this.mainAnim.getFrame(0), this.matrix);
			} else if (this.reversed) {
				if (this.mainAnim.getFrameIndex() == 2) {
					canvas.drawCachedImage(this.mainAnim.getCurrentFrame(), this.drawX, this.drawY);
				}
				canvas.drawRecycled(this.mainAnim.getCurrentFrame(), this.drawX, this.drawY);
			} else {
				canvas.drawImage(this.mainAnim.getCurrentFrame(), this.drawX, this.drawY);
			}
		} else if (this.type == -10) {
			canvas.drawImage(this.effectAnim.getCurrentFrame(), this.drawX - 120, this.drawY - 30);
		} else if (this.type == -20) {
			if (!this.reversed) {
				canvas.drawImage(this.effectAnim.getCurrentFrame(), this.drawX - 30, this.drawY - 38);
			} else {
				canvas.drawRecycled(this.effectAnim.getCurrentFrame(), this.drawX, this.drawY - 38);
			}
		} else {
			canvas.drawImage(this.effectAnim.getCurrentFrame(), this.drawX - 60, this.drawY - 73);
		}
	}

	@Override
	public final void setHit(boolean hit) {
		// Only true does anything here: it starts the effect, once the hazard has one. False is
		// ignored.
		if (hit && this.effectAnim != null) this.effectAnim.setRunning(true);
	}

	@Override
	public final Rectangle getBounds() {
		return this.hitBox;
	}

	@Override
	public final int getKind() {
		// The type code: -10, -20 or -30.
		return this.type;
	}

	@Override
	public final int getDamage() {
		return this.damage;
	}

	@Override
	public final boolean isFinished() {
		// Once finished, a -30 hazard releases its explosion frames and drops the reference; any
		// shadow texture is disposed.
		if ((this.finished) && (this.type == -30) && (this.effectAnim != null)) {
			this.effectAnim.releaseFrames();
			this.effectAnim = null;
		}
		if (this.finished && this.shadowTexture != null) this.shadowTexture.dispose();
		return this.finished;
	}
}
