/*
 * An enemy tank that wanders along x, stops to fire volleys of up to three shots when the player
 * comes near, takes damage and fades out after dying. update runs the timers, moves the tank and
 * fires the shot when the attack animation reaches frame 7. trackTarget reacts to the player's
 * rectangle: it starts attacks, turns to face the player and keeps two hit-state values in step
 * with the scene's counters. draw renders the current animation and is the only place that moves
 * bodyBox to the drawn x, which trackTarget and takeHit then test against. isFinished frees the
 * animations once the fade is complete or the tank is far off the left edge.
 */
package com.a.a.entity;

import com.IxraRex.game.beyondthewar.GameScene;
import com.IxraRex.game.beyondthewar.R;
import com.game.engine.animation.AnimationTimeline;
import com.game.engine.animation.Tileable;
import com.engine.core.app.AppContext;
import com.game.engine.data.GameConstants;
import com.a.a.geometry.Rectangle;
import com.a.a.graphics.Texture;
import com.game.engine.canvas.BitmapCanvas;
import com.game.engine.math.FastMath;
import com.game.engine.math.Geometry;

import java.util.ArrayList;
import java.util.Iterator;

public final class TankUnit implements Tileable
{
	/**
	 * Health comes from a per-difficulty table, and moveStep is the scene's fps scale, which every
	 * timer and speed is multiplied by.
	 */
	private GameScene     game;
	private int           health;
	private float         moveStep;
	private int           index;
	private int           baseY;

	private AnimationTimeline walkAnim;
	private AnimationTimeline attackAnim;
	private AnimationTimeline deathAnim;
	private Rectangle     bodyBox;
	private Rectangle     attackBox;
	/**
	 * Distance in pixels, from 200 to 399, within which a player ahead of the tank makes it stop
	 * and attack.
	 */
	private int           randomRange;
	/**
	 * When true, update increases positionX, so the tank travels toward larger x.
	 */
	private boolean       facingLeft = false;
	private float         speed = 1.1f;
	private float         animTick = 0;
	private float         deathTimer = 1.0f;
	private float         timeScale = 1.0f;
	private int           frameDelta = 10;
	/**
	 * Labels of damage sources of 100 or more that have already cost health.
	 */
	private ArrayList     hitLabels = new ArrayList();
	private Texture       cachedFrame;
	private int           cachedFrameKey = -1;
	private boolean       attackFlag = false;
	private boolean       readyToShoot = true;
	/**
	 * Shots started in the current volley; at 3 the volley ends, and activateIfInRange refuses to
	 * start another until the count is reset.
	 */
	private int           shotCount = 0;
	private int           positionIntX;
	private float         positionX;
	private float         chargeTimer = 0.0f;
	private float         idleTimer = 0.0f;
	/**
	 * Holds a random roll in update, and after a stop it also holds the idle duration in ticks.
	 */
	private int           nextChange = 0;
	/**
	 * Charge ticks to walk before the next random decision; set to 60 after each volley.
	 */
	private int           chargeLimit = FastMath.randomInt(300, 400);
	private boolean       dead = false;
	private boolean       attacking = false;
	private boolean       inRange = false;
	/**
	 * Each of these holds a value returned by the scene, and it is undone with a matching -1 call
	 * when the player leaves or the tank dies.
	 */
	private int           leftHitState = 0;
	private int           rightHitState = 0;
	
	public TankUnit(GameScene scene, Texture[] walkFrames, Texture[] attackFrames, Texture[] deathFrames,
	                float startX, int slotIndex)
	{
		this.game = scene;
		this.health = GameConstants.tankHealth[ scene.getDifficulty() ];
		this.moveStep = scene.getFpsScale();
		this.index = slotIndex;
		this.baseY = 203;
		
		this.walkAnim = AnimationTimeline.fromArray(walkFrames, 3, 136);
		// The second walk frame is appended once more, so the cycle ends by passing back through
		// it.
		this.walkAnim.addFrame(this.walkAnim.getFrame(1), 136);
		
		this.attackAnim = new AnimationTimeline();
		// Eight frames: 0 and 1 alternate three times, then 2 (duration 100) and 3. Index 7 is the
		// last frame. update() fires the shot there, and the cycle wraps from it to 0.
		this.attackAnim.addFrame(attackFrames[0], 80);
		this.attackAnim.addFrame(attackFrames[1], 80);
		this.attackAnim.addFrame(attackFrames[0], 80);
		this.attackAnim.addFrame(attackFrames[1], 80);
		this.attackAnim.addFrame(attackFrames[0], 80);
		this.attackAnim.addFrame(attackFrames[1], 80);
		this.attackAnim.addFrame(attackFrames[2], 100);
		this.attackAnim.addFrame(attackFrames[3], 80);
		this.attackAnim.setRunning(false);
		
		this.deathAnim = AnimationTimeline.fromArray(deathFrames, 4, 180);
		this.deathAnim.setRunning(false);
		
		// The start x is truncated to whole pixels; a tank starting left of x 400 travels toward
		// larger x.
		this.positionX = (int) startX;
		this.positionIntX = (int) startX;
		
		if (this.positionX < 400.0f)
			this.facingLeft = true;
		
		// bodyBox sits 55 pixels right of positionX and is 58 by 140; attackBox is wider, 108 by
		// 130, starting 30 pixels right.
		this.bodyBox = new Rectangle(this.positionX + 55.0f, (int)(this.baseY + 5), 58.0, 140.0);
		this.attackBox = new Rectangle(this.positionX + 30.0f, this.baseY, 108.0, 130.0);
		
		this.hitLabels.add("99");
		this.randomRange = AppContext.Random2.nextInt(200) + 200;
	}
	
	/**
	 * startSpeed 0 halts movement. running false freezes the walk animation, which also moves
	 * update() from the charge-timer branch to the idle-timer branch.
	 */
	private void setAnimation(float startSpeed, int startFrame, boolean running)
	{
		// For example, with moveStep 1 and startSpeed 1.1 the tank walks 1.1 pixels per tick
		// before timeScale is applied.
		this.speed = this.moveStep * startSpeed;
		this.walkAnim.setRunning(running);
		this.walkAnim.setFrameIndex(startFrame);
	}
	
	private void activateIfInRange()
	{
		// An attack starts only while x is between -100 and 740 and the volley has fewer than 3
		// shots.
		if (this.positionX >= -100.0f && this.positionX <= 740.0f && this.shotCount < 3)
			this.attacking = true;
	}
	
	@Override
	public final void update()
	{
		this.frameDelta = this.game.getFrameDelay();
		this.timeScale = this.game.getSpeedFactor();
		
		if (!this.dead)
		{
			if (this.attacking)
			{
				// The volley ends, the tank walks again, and it makes its next random decision
				// after only 60 charge ticks.
				if (this.shotCount >= 3)
				{
					this.attacking = false;
					this.attackAnim.setRunning(false);
					setAnimation(1.1f, 0, true);
					this.chargeLimit = 60;
				}
				// animTick wraps from 100 to 0, so one shot cycle starts every 100 ticks when
				// moveStep and speed factor are both 1.
				if (this.animTick == 0)
				{
					this.attackAnim.setFrameIndex(0);
					this.attackAnim.setRunning(true);
					this.shotCount++;
				}
				// readyToShoot allows only one shot per pass through frame 7. Facing toward larger
				// x, the shot starts at x + 164; otherwise it starts at x - 90.
				if (this.attackAnim.getFrameIndex() == 7 && this.readyToShoot)
				{
					if (this.facingLeft)
						this.game.spawnShot(-4, this.positionIntX + 164, this.baseY + 29, true);
					else
						this.game.spawnShot(-4, this.positionX - 90.0f, this.baseY + 29, false);
					this.readyToShoot = false;
					this.game.playSound(R.raw.aarmoured, 1.0f, false);
				}
				if (this.attackAnim.getFrameIndex() == 7 && this.attackFlag == false)
					this.attackFlag = true;
				// After frame 7 the pass wraps to frame 0, so the animation stops and the next
				// shot is re-armed.
				if (this.attackFlag && this.attackAnim.getFrameIndex() == 0)
				{
					this.attackAnim.setRunning(false);
					this.attackFlag = false;
					this.readyToShoot = true;
				}
				this.animTick += this.moveStep / this.game.getSpeedFactor();
				if (this.animTick >= 100)
					this.animTick = 0;
			}
			else if (this.animTick != 0)
				this.animTick = 0;
		}
		
		if (this.walkAnim != null)
		{
			this.walkAnim.advance(this.frameDelta);
			float dx;
			// In slow motion both directions are offset by the scene's move speed, so the tank
			// drifts left with the scrolling backdrop. For example, with speed 1.1, timeScale 1
			// and move 2, a tank heading to larger x moves by -0.9 and one heading the other way
			// moves by -3.1.
			if (this.game.isSlowMotion())
			{
				if (this.facingLeft)
					dx = this.speed / this.timeScale - this.game.getMoveSpeed();
				else
					dx = this.speed / this.timeScale + this.game.getMoveSpeed();
			}
			else
				dx = this.speed / this.timeScale;
			
			if (this.facingLeft)
				this.positionX += dx;
			else
				this.positionX -= dx;
			
			this.positionIntX = (int) this.positionX;
		}
		
		if (!this.attacking && !this.dead)
		{
			if (this.walkAnim.isRunning())
			{
				this.chargeTimer += this.moveStep / this.timeScale;
				// A roll of 0 to 9 decides: 0 to 2 turn around, 3 to 6 stop for 120 to 179 idle
				// ticks, and 7 to 9 keep walking.
				if (this.chargeTimer > this.chargeLimit)
				{
					this.nextChange = AppContext.Random2.nextInt(10);
					if (this.nextChange < 7)
					{
						if (this.nextChange < 3)
							this.facingLeft = !this.facingLeft;
						else
						{
							setAnimation(0.0f, 1, false);
							this.nextChange = AppContext.Random2.nextInt(60) + 120;
						}
					}
					this.chargeTimer = 0.0f;
					this.shotCount = 0;
					// Past x 1500, the tank is sent back toward smaller x.
					if (this.positionX > 1500.0f)
						this.facingLeft = false;
				}
			}
			else
			{
				this.idleTimer += this.moveStep / this.timeScale;
				// After an idle, rolls of 4 to 9 (six in ten) turn the tank around before it walks
				// again.
				if (this.idleTimer > this.nextChange)
				{
					this.nextChange = AppContext.Random2.nextInt(10);
					if (this.nextChange > 3)
						this.facingLeft = !this.facingLeft;
					setAnimation(1.1f, 0, true);
					this.idleTimer = 0.0f;
				}
			}
		}
		
		this.attackAnim.advance(this.frameDelta);
		this.deathAnim.advance(this.frameDelta);
		
		if (this.dead && this.deathAnim.getFrameIndex() == 3)
		{
			// Stopping here holds the last death frame while the fade counter runs.
			if (this.deathAnim.isRunning())
				this.deathAnim.setRunning(false);
			// Fade counter, which also goes to setAlpha. With moveStep 1 and timeScale 1 it grows
			// by 2 per tick, so isFinished() releases the unit after about 125 ticks on the last death
			// frame. A step below 1 truncates to 0.
			this.deathTimer += (int)(2.0f * this.moveStep / this.timeScale);
		}
	}
	
	@Override
	public final void trackTarget(Rectangle playerRect, boolean facingRight)
	{
		// Dead tanks, and tanks at x 805 or beyond, ignore the player.
		if (this.dead || this.positionX >= 805.0f)
			return;
		
		if (!this.attacking)
		{
			if (this.facingLeft)
			{
				// The player counts as close only when ahead of the tank in its direction of
				// travel, within randomRange of the body edge.
				float dist = playerRect.x - this.bodyBox.getMaxX();
				if (dist > 0.0 && dist <= this.randomRange)
				{
					setAnimation(0.0f, 1, false);
					activateIfInRange();
				}
			}
			else
			{
				float dist = this.bodyBox.x - playerRect.getMaxX();
				if (dist > this.randomRange || dist <= 0.0)
					;
				else
				{
					activateIfInRange();
					setAnimation(0.0f, 1, false);
				}
			}
		}
		
		// attackBox follows bodyBox, which draw() moves to the drawn position.
		this.attackBox.x = this.bodyBox.x - 25;
		if (Geometry.overlaps(this.attackBox, playerRect))
		{
			if (!this.inRange)
			{
				// leftHitState stores the scene's result on entering the attack box, and the
				// result with -1 is subtracted on leaving it.
				this.leftHitState = this.game.compareBounds(this.bodyBox, playerRect, 1);
				this.inRange = true;
			}
			// Overlapping the attack box stops the tank and restarts the volley count and both
			// timers.
			if (!this.attacking)
			{
				this.chargeTimer = 0.0f;
				this.idleTimer = 0.0f;
				this.shotCount = 0;
				activateIfInRange();
				setAnimation(0.0f, 1, false);
			}
			// The tank turns to face the player; turning toward larger x also restarts the attack
			// animation at frame 0.
			if (playerRect.x < this.bodyBox.x)
			{
				if (this.facingLeft)
					this.facingLeft = false;
			}
			else if (!this.facingLeft)
			{
				this.attackAnim.setFrameIndex(0);
				this.facingLeft = true;
			}
		}
		else if (this.inRange)
		{
			this.leftHitState -= this.game.compareBounds(this.bodyBox, playerRect, -1);
			this.inRange = false;
		}
		
		// rightHitState takes checkHit's result while the player is within 125 pixels on one side,
		// or within the body width plus 62 on the other, depending on facingRight. A stored 1 or
		// -1 is undone through addLoss or addBonus when the player moves away or turns.
		if (facingRight)
		{
			if (this.rightHitState == -1)
			{
				this.rightHitState = 0;
				this.game.addBonus(-1);
			}
			if (playerRect.x + 125 >= this.bodyBox.x && playerRect.x < this.bodyBox.x)
			{
				if (this.rightHitState == 0)
					this.rightHitState = this.game.checkHit();
			}
			else if (this.rightHitState == 1)
			{
				this.rightHitState = 0;
				this.game.addLoss(-1);
			}
		}
		else
		{
			if (this.rightHitState == 1)
			{
				this.rightHitState = 0;
				this.game.addLoss(-1);
			}
			if (this.bodyBox.x + this.bodyBox.width + 62 >= playerRect.x && this.bodyBox.x < playerRect.x)
			{
				if (this.rightHitState == 0)
					this.rightHitState = this.game.checkHit();
			}
			else if (this.rightHitState == -1)
			{
				this.rightHitState = 0;
				this.game.addBonus(-1);
			}
		}
	}
	
	@Override
	public final void draw(BitmapCanvas canvas)
	{
		// Tanks past x 800 are not drawn.
		if (this.positionX > 800.0f)
			return;
		
		if (this.attacking)
		{
			Texture frame = this.attackAnim.getCurrentFrame();
			if (this.facingLeft)
			{
				// The mirrored copy is rebuilt only when the frame index changes, and the previous
				// copy is disposed first.
				if (this.cachedFrameKey != this.attackAnim.getFrameIndex())
				{
					this.cachedFrameKey = this.attackAnim.getFrameIndex();
					if (this.cachedFrame != null) this.cachedFrame.dispose();
					this.cachedFrame = frame.flipped();
				}
				canvas.drawImage(this.cachedFrame, this.positionIntX + 38, this.baseY + 2);
			}
			else
				canvas.drawImage(frame, this.positionIntX - 74, this.baseY + 2);
			
			this.bodyBox.x = this.positionIntX + 55;
		}
		else if (this.dead)
		{
			Texture deathFrame = this.deathAnim.getCurrentFrame();
			// The growing deathTimer is passed as the alpha, and alpha is set back to 1 afterward
			// so later draws are not affected.
			canvas.setAlpha(this.deathTimer);
			if (this.facingLeft)
			{
				if (this.cachedFrameKey != this.deathAnim.getFrameIndex())
				{
					this.cachedFrameKey = this.deathAnim.getFrameIndex();
					if (this.cachedFrame != null) this.cachedFrame.dispose();
					this.cachedFrame = deathFrame.flipped();
				}
				canvas.drawImage(this.cachedFrame, this.positionIntX - 16, this.baseY + 2);
			}
			else
				canvas.drawImage(this.deathAnim.getCurrentFrame(), this.positionIntX - 2, this.baseY + 2);
			
			canvas.setAlpha(1.0f);
		}
		else
		{
			Texture walkFrame = this.walkAnim.getCurrentFrame();
			if (this.facingLeft)
				canvas.drawCachedImage(walkFrame, this.positionIntX + 36, this.baseY);
			else
				canvas.drawImage(walkFrame, this.positionIntX, this.baseY);
			
			this.bodyBox.x = this.positionIntX + 55;
		}
		
		// The flipped frame copy is only needed while facing the other way
		if (this.cachedFrameKey != -1 && !this.facingLeft)
		{
			this.cachedFrameKey = -1;
			this.cachedFrame.dispose();
			this.cachedFrame = null;
		}
	}
	
	@Override
	public final void setAnchor(int[] bounds)
	{
		// A null argument is ignored. bounds[1] is the limit for a tank heading to larger x,
		// checked against x + 170; bounds[0] is the limit for one heading the other way.
		if (bounds != null)
		{
			if (this.facingLeft)
			{
				if (bounds[1] <= this.positionX + 170.0f)
					this.facingLeft = false;
			}
			else if (bounds[0] >= this.positionX)
				this.facingLeft = true;
		}
	}
	
	@Override
	public final boolean takeHit(Rectangle hitRect, int damage)
	{
		if (hitRect == null)
			return false;
		// Zero damage is only a probe: if it overlaps the body, the tank turns toward it unless
		// attacking, and the call returns false.
		if (damage == 0)
		{
			if (Geometry.overlaps(this.bodyBox, hitRect) && !this.attacking)
			{
				if (this.facingLeft)
				{
					if (this.bodyBox.x > hitRect.x)
						this.facingLeft = false;
				}
				else if (this.bodyBox.x < hitRect.x)
					this.facingLeft = true;
			}
			return false;
		}
		if (Geometry.overlaps(this.bodyBox, hitRect) && !this.dead)
		{
			// Values of 100 and above identify a hit source that costs 5 health only once
			if (damage >= 100)
			{
				String label = String.valueOf(damage);
				int matches = 0;
				Iterator iter = this.hitLabels.iterator();
				while (iter.hasNext())
				{
					if (((String) iter.next()).equals(label))
						++matches;
				}
				if (matches == 0)
				{
					this.health -= 5;
					this.hitLabels.add(label);
				}
			}
			else
			{
				this.health -= damage;
				if (!this.attacking)
				{
					if (hitRect.x < this.bodyBox.x)
					{
						if (this.facingLeft)
							this.facingLeft = false;
					}
					else if (!this.facingLeft)
						this.facingLeft = true;
				}
			}
			if (this.health <= 0)
			{
				// Any hit states still held are undone with -1 calls before the tank is marked
				// dead and its score is added.
				if (this.leftHitState == -1)
					this.game.addKill(-1);
				if (this.leftHitState == 1)
					this.game.addMiss(-1);
				if (this.rightHitState == -1)
					this.game.addBonus(-1);
				if (this.rightHitState == 1)
					this.game.addLoss(-1);
				this.game.playSound(R.raw.armoured, 1.0f, false);
				this.dead = true;
				// Clearing the key makes draw rebuild its mirrored copy from the death frames.
				this.cachedFrameKey = -1;
				this.attacking = false;
				this.deathAnim.setRunning(true);
				this.attackAnim.setRunning(false);
				setAnimation(0.0f, 1, false);
				this.game.addScore(GameConstants.unitScores[ this.game.getDifficulty() ]);
			}
			return true;
		}
		return false;
	}
	
	@Override
	public final int getLevelId()
	{
		return this.index;
	}
	
	@Override
	public final boolean isFinished()
	{
		// A deathTimer of 250 or more, or an x below -400, frees the animations and any mirrored
		// frame and reports the tank finished.
		if (this.deathTimer >= 250.0f || this.positionX < -400.0f)
		{
			this.hitLabels.clear();
			this.walkAnim.dispose();
			this.attackAnim.dispose();
			this.deathAnim.dispose();
			if (this.cachedFrame != null)
			{
				this.cachedFrame.dispose();
				this.cachedFrame = null;
			}
			return true;
		}
		return false;
	}
}
