/*
 * Drives one enemy that wanders, halts to shoot at a target rectangle, and after losing all health
 * plays a recruit animation and fades out. Each tick, update() moves it and runs its wander and
 * firing timers. trackTarget() decides from the target's position whether to halt and attack, and
 * keeps per-unit score counts with the scene. takeHit() applies damage, and draw() renders the
 * current pose and re-anchors bodyBox. Because bodyBox.x is refreshed only in draw(),
 * trackTarget() and takeHit() test against the last drawn position. When facingLeft is true,
 * update() adds to posX; when it is false, update() subtracts.
 */
package com.a.a.entity;

import com.IxraRex.game.beyondthewar.GameScene;
import com.IxraRex.game.beyondthewar.R;
import com.game.engine.animation.AnimationTimeline;
import com.game.engine.animation.Tileable;
import com.game.engine.data.GameConstants;
import com.a.a.geometry.Rectangle;
import com.a.a.graphics.Texture;
import com.engine.core.app.AppContext;
import com.game.engine.canvas.BitmapCanvas;
import com.game.engine.math.FastMath;
import com.game.engine.math.Geometry;

import java.util.ArrayList;

public final class Gunner implements Tileable
{
    private boolean facingLeft;
    private Texture cachedImage;
    /**
     * Hit ids already applied by takeHit(), stored as decimal strings. The seed entry "99" can
     * never equal an id of 100 or more.
     */
    private ArrayList names;
    /**
     * True while the target overlaps sightBox. Entering and leaving sight call compareBounds()
     * with 1 and -1 respectively.
     */
    private boolean engaged;
    private GameScene game;
    private boolean firstFrame;
    /**
     * Permits one shot per attack cycle. It is cleared on firing and restored when the animation
     * wraps back to frame 0.
     */
    private boolean readyToFire;
    private AnimationTimeline attackAnim;
    private float baseSpeed;
    private Rectangle sightBox;
    /**
     * Walk time that must pass before the next random wander decision.
     */
    private int cooldown;
    private float timeScale;
    private boolean attacking;
    private float walkTimer;
    private int health;
    private int type;
    /**
     * Frame index whose mirrored copy is held in cachedImage, or -1 when no copy is held.
     */
    private int lastFrame;
    private int frameDelta;
    private float idleTimer;
    private int nextDelay;
    private int screenX;
    /**
     * Set to the compareBounds() result on entering sight and reduced by the result on leaving. A
     * remaining -1 or 1 is undone on death.
     */
    private int leftHits;
    private AnimationTimeline recruitAnim;
    private float posX;
    private float fade;
    /**
     * Countdown between attack cycles. The animation restarts whenever this equals the full
     * gunnerShotDelays value.
     */
    private int animTick;
    private AnimationTimeline walkAnim;
    /**
     * Distance per tick before division by timeScale; zero while halted.
     */
    private float offset;
    private int laneState;
    /**
     * Either 0 or the last checkHit() result. A stored -1 is reversed with addBonus(-1) and a 1
     * with addLoss(-1).
     */
    private int baseY;
    private boolean recruited;
    private Rectangle bodyBox;
    
    public Gunner(final GameScene game, final Texture[] walkFrames, final Texture[] attackFrames, final Texture[] recruitFrames, final float posX, final int type) {
        this.facingLeft = false;
        this.offset = 1.65f;
        this.animTick = 0;
        this.fade = 1.0f;
        this.timeScale = 1.0f;
        this.frameDelta = 10;
        this.names = new ArrayList();
        this.lastFrame = -1;
        this.firstFrame = false;
        this.readyToFire = true;
        this.walkTimer = 0.0f;
        this.idleTimer = 0.0f;
        this.nextDelay = 0;
        this.cooldown = FastMath.randomInt(300, 400);
        this.attacking = false;
        this.engaged = false;
        this.leftHits = 0;
        this.laneState = 0;
        this.recruited = false;
        this.game = game;
        this.health = GameConstants.gunnerHealth[this.game.getDifficulty()];
        // Starting at the full shot delay makes the first attacking tick restart the attack
        // animation immediately.
        this.animTick = GameConstants.gunnerShotDelays[this.game.getDifficulty()];
        this.baseSpeed = this.game.getFpsScale();
        this.type = type;
        this.walkAnim = AnimationTimeline.fromArray(walkFrames, 3, 112);
        // Appends one more copy of frame 1, 112 long, after the frames built from walkFrames.
        this.walkAnim.addFrame(this.walkAnim.getFrame(1), 112L);
        this.walkAnim.setFrameIndex(0);
        this.attackAnim = AnimationTimeline.fromArray(attackFrames, 6, 100);
        // The attack and recruit timelines start stopped; update() and takeHit() start them.
        this.attackAnim.setRunning(false);
        this.recruitAnim = AnimationTimeline.fromArray(recruitFrames, 5, 165);
        this.recruitAnim.setRunning(false);
        this.posX = posX;
        this.baseY = 208;
        this.screenX = (int)this.posX;
        // Odd start positions begin facing the other way
        if (this.screenX % 2 != 0) {
            this.facingLeft = !this.facingLeft;
        }
        // Example at posX 100: bodyBox spans 100 to 145; trackTarget() puts sightBox at 70 to 175, 30
        // past each side.
        this.bodyBox = new Rectangle(this.posX, this.baseY, 45.0, 130.0);
        this.sightBox = new Rectangle(this.posX - 30.0f, this.baseY, 105.0, 130.0);
        this.names.add("99");
    }
    
    /**
     * offset is scaled by baseSpeed so movement follows the frame-rate scale. Speed 0 halts the
     * unit in place, and frameIndex is the pose a stopped timeline keeps showing.
     */
    private void setWalk(final float speed, final int frameIndex, final boolean running) {
        this.offset = this.baseSpeed * speed;
        this.walkAnim.setRunning(running);
        this.walkAnim.setFrameIndex(frameIndex);
    }
    
    /**
     * Attacks only at posX 750 or less. Every caller halts the walk either way, so beyond 750 the
     * unit stands still until the idle timer restarts it.
     */
    private void engage() {
        if (this.posX <= 750.0f) {
            this.attacking = true;
        }
    }
    
    @Override
    public final void update() {
        // Timing is re-read from the scene every tick. Movement and all timers are divided by
        // timeScale.
        this.frameDelta = this.game.getFrameDelay();
        this.timeScale = this.game.getSpeedFactor();
        if (this.walkAnim != null) {
            this.walkAnim.advance(this.frameDelta);
            float step;
            // In slow motion every unit also shifts by moveSpeed toward smaller x. For example,
            // with offset 1.65, timeScale 1 and moveSpeed 2, posX changes by -0.35 when facingLeft
            // and by -3.65 otherwise.
            if (this.game.isSlowMotion()) {
                if (this.facingLeft) {
                    step = this.offset / this.timeScale - this.game.getMoveSpeed();
                }
                else {
                    step = this.offset / this.timeScale + this.game.getMoveSpeed();
                }
            }
            else {
                step = this.offset / this.timeScale;
            }
            if (this.facingLeft) {
                this.posX += step;
            }
            else {
                this.posX -= step;
            }
            this.screenX = (int)this.posX;
        }
        if (!this.attacking) {
            if (!this.recruited) {
                if (this.walkAnim.isRunning()) {
                    this.walkTimer += this.baseSpeed / this.timeScale;
                    // Example with baseSpeed 1 and timeScale 1: the timer grows by 1 per tick, so
                    // a cooldown of 350 gives a decision on the 351st tick.
                    if (this.walkTimer > this.cooldown) {
                        // A draw below 3 reverses direction. A draw from 3 to 6 halts the unit and
                        // stores an idle wait of nextInt(60) + 120 in nextDelay. Any other draw
                        // keeps it walking.
                        this.nextDelay = AppContext.Random2.nextInt(10);
                        if (this.nextDelay < 7) {
                            if (this.nextDelay < 3) {
                                this.facingLeft = !this.facingLeft;
                            }
                            else {
                                this.setWalk(0.0f, 1, false);
                                this.nextDelay = AppContext.Random2.nextInt(60) + 120;
                            }
                        }
                        this.walkTimer = 0.0f;
                    }
                }
                else {
                    // The idle wait is measured against whatever nextDelay last held. That can be
                    // a small draw if trackTarget() halted the walk.
                    this.idleTimer += this.baseSpeed / this.timeScale;
                    if (this.idleTimer > this.nextDelay) {
                        // A fresh draw above 4 reverses direction, then walking resumes at pace
                        // 1.65.
                        if ((this.nextDelay = AppContext.Random2.nextInt(10)) > 4) {
                            this.facingLeft = !this.facingLeft;
                        }
                        this.setWalk(1.65f, 0, true);
                        this.idleTimer = 0.0f;
                    }
                }
            }
        }
        this.attackAnim.advance(this.frameDelta);
        this.recruitAnim.advance(this.frameDelta);
        if (!this.recruited) {
            if (this.attacking) {
                // animTick holds the full delay on the first attacking tick and again right after
                // each countdown reset, so the animation restarts once per delay period.
                if (this.animTick == GameConstants.gunnerShotDelays[this.game.getDifficulty()]) {
                    this.attackAnim.setFrameIndex(0);
                    this.attackAnim.setRunning(true);
                }
                // Fires once at frame 2. The shot spawns at posX + 90 when facingLeft and at posX
                // - 5 otherwise, in both cases 58 below baseY.
                if (this.attackAnim.getFrameIndex() == 2 && this.readyToFire) {
                    if (this.facingLeft) {
                        this.game.spawnShot(-1, this.posX + 90.0f, this.baseY + 58, true);
                    }
                    else {
                        this.game.spawnShot(-1, this.posX - 5.0f, this.baseY + 58, false);
                    }
                    this.game.playSound(R.raw.sbullet, 0.8f, false);
                    this.readyToFire = false;
                }
                // Frame 5 records that the cycle has run through. The later return to frame 0 then
                // stops the animation and re-arms readyToFire, rather than the cycle's own
                // starting frame 0 doing so.
                if (this.attackAnim.getFrameIndex() == 5 && !this.firstFrame) {
                    this.firstFrame = true;
                }
                if (this.firstFrame && this.attackAnim.getFrameIndex() == 0) {
                    this.attackAnim.setRunning(false);
                    this.firstFrame = false;
                    this.readyToFire = true;
                }
                // The int cast truncates. From 10, a step of 0.5 gives 9.5, which becomes 9, so
                // while the result stays positive each tick removes at least 1.
                this.animTick = (int)(this.animTick - this.baseSpeed / this.game.getSpeedFactor());
                if (this.animTick <= 0) {
                    this.animTick = GameConstants.gunnerShotDelays[this.game.getDifficulty()];
                }
            }
            else if (this.animTick != GameConstants.gunnerShotDelays[this.game.getDifficulty()]) {
                this.animTick = GameConstants.gunnerShotDelays[this.game.getDifficulty()];
            }
        }
        // Reaching recruit frame 4 stops that animation, and fade then rises every tick.
        if (this.recruited && this.recruitAnim.getFrameIndex() == 4) {
            if (this.recruitAnim.isRunning()) {
                this.recruitAnim.setRunning(false);
            }
            // The increment is cast to int. baseSpeed 1 and timeScale 1 add 2, so fade goes from 1
            // to 251 in 125 ticks; a ratio below 0.5 adds nothing.
            this.fade += (int)(2.0f * this.baseSpeed / this.timeScale);
        }
    }
    
    @Override
    public final void trackTarget(final Rectangle target, final boolean facingRight) {
        // Recruited units, and units at posX 805 or more, ignore the target entirely, including
        // the score bookkeeping below.
        if (!this.recruited && !(this.posX >= 805.0f)) {
            if (!this.attacking) {
                // Moving toward larger x: halt if the target's left edge lies more than 0 and up
                // to 300 past bodyBox's right edge. For example, bodyBox 100 to 145 with target.x
                // 400 gives a gap of 255.
                if (this.facingLeft) {
                    final float gap = target.x - (this.bodyBox.x + this.bodyBox.width);
                    if (gap > 0.0f && gap <= 300.0f) {
                        this.setWalk(0.0f, 1, false);
                        this.engage();
                    }
                }
                else if (target.x + target.width - this.bodyBox.x >= -300
                        && target.x + target.width - this.bodyBox.x < 0) {
                    this.engage();
                    this.setWalk(0.0f, 1, false);
                }
            }
            // sightBox follows bodyBox's last drawn position before the overlap test.
            this.sightBox.x = this.bodyBox.x - 30;
            if (Geometry.overlaps(this.sightBox, target)) {
                if (!this.engaged) {
                    // leftHits is assigned only on entering sight, so staying inside does not call
                    // compareBounds() again.
                    this.leftHits = this.game.compareBounds(this.bodyBox, target, 1);
                    this.engaged = true;
                }
                if (!this.attacking) {
                    this.walkTimer = 0.0f;
                    this.idleTimer = 0.0f;
                    this.engage();
                    this.setWalk(0.0f, 1, false);
                }
                // Turns to face the target. Switching to facingLeft also rewinds the attack
                // animation to frame 0.
                if (target.x < this.bodyBox.x) {
                    if (this.facingLeft) {
                        this.facingLeft = false;
                    }
                }
                else if (!this.facingLeft) {
                    this.attackAnim.setFrameIndex(0);
                    this.facingLeft = true;
                }
            }
            else if (this.engaged) {
                this.leftHits -= this.game.compareBounds(this.bodyBox, target, -1);
                this.engaged = false;
            }
            // facingRight selects the lane side. On the smaller-x side, a target counts if
            // target.x + 137 reaches bodyBox.x; for example, bodyBox.x 300 with target.x 170 gives
            // 307. On the other side it counts within 82 past bodyBox's right edge. Entering the
            // lane with laneState 0 stores checkHit(). Leaving the lane, or facingRight changing,
            // reverses the stored value.
            if (facingRight) {
                if (this.laneState == -1) {
                    this.laneState = 0;
                    this.game.addBonus(-1);
                }
                if (target.x + 137 >= this.bodyBox.x && target.x < this.bodyBox.x) {
                    if (this.laneState == 0) {
                        this.laneState = this.game.checkHit();
                    }
                }
                else if (this.laneState == 1) {
                    this.laneState = 0;
                    this.game.addLoss(-1);
                }
            }
            else {
                if (this.laneState == 1) {
                    this.laneState = 0;
                    this.game.addLoss(-1);
                }
                if (this.bodyBox.x + this.bodyBox.width + 82 >= target.x && this.bodyBox.x < target.x) {
                    if (this.laneState == 0) {
                        this.laneState = this.game.checkHit();
                    }
                }
                else if (this.laneState == -1) {
                    this.laneState = 0;
                    this.game.addBonus(-1);
                }
            }
        }
    }
    
    @Override
    public final void draw(final BitmapCanvas canvas) {
        // Units past x 800 are not drawn and keep their previous bodyBox.x.
        if (this.posX > 800.0f) {
            return;
        }
        // Each pose re-anchors bodyBox.x to the sprite at 35 or 40 past screenX; trackTarget() and
        // takeHit() then test against that value.
        if (this.attacking) {
            final Texture currentFrame = this.attackAnim.getCurrentFrame();
            if (this.facingLeft) {
                // Cache a mirrored copy of the frame while facing left
                if (this.lastFrame != this.attackAnim.getFrameIndex()) {
                    this.lastFrame = this.attackAnim.getFrameIndex();
                    // The old mirrored copy is disposed before it is replaced, so at most one is
                    // held.
                    if (this.cachedImage != null) {
                        this.cachedImage.dispose();
                    }
                    this.cachedImage = currentFrame.flipped();
                }
                canvas.drawImage(this.cachedImage, this.screenX + 20, this.baseY + 2);
                this.bodyBox.x = this.screenX + 35;
            }
            else {
                canvas.drawImage(currentFrame, this.screenX - 49, this.baseY + 2);
                this.bodyBox.x = this.screenX + 40;
            }
        }
        else if (this.recruited) {
            final Texture currentFrame2 = this.recruitAnim.getCurrentFrame();
            // Recruit frames are drawn with fade as alpha, and alpha is set back to 1 afterwards
            // for later draws.
            canvas.setAlpha(this.fade);
            if (this.facingLeft) {
                if (this.lastFrame != this.recruitAnim.getFrameIndex()) {
                    this.lastFrame = this.recruitAnim.getFrameIndex();
                    if (this.cachedImage != null) {
                        this.cachedImage.dispose();
                    }
                    this.cachedImage = currentFrame2.flipped();
                }
                canvas.drawImage(this.cachedImage, this.screenX + 25, this.baseY);
            }
            else {
                canvas.drawImage(currentFrame2, this.screenX - 70, this.baseY);
            }
            canvas.setAlpha(1.0f);
        }
        else {
            // The recruit branch above leaves bodyBox.x unchanged; only this branch and the attack
            // branch move it.
            final Texture currentFrame3 = this.walkAnim.getCurrentFrame();
            if (this.facingLeft) {
                canvas.drawCachedImage(currentFrame3, this.screenX + 25, this.baseY);
                this.bodyBox.x = this.screenX + 40;
            }
            else {
                canvas.drawImage(currentFrame3, this.screenX, this.baseY);
                this.bodyBox.x = this.screenX + 35;
            }
        }
        // Facing smaller x needs no mirrored copy, so any copy left from an earlier pose is
        // released.
        if (!this.facingLeft && this.lastFrame != -1) {
            this.lastFrame = -1;
            this.cachedImage.dispose();
            this.cachedImage = null;
        }
    }
    
    @Override
    public final void setAnchor(final int[] anchor) {
        // A null anchor leaves the direction unchanged.
        if (anchor != null) {
            if (this.facingLeft) {
                // Turn back once anchor[1] <= posX + 100.
                if (anchor[1] <= this.posX + 100.0f) {
                    this.facingLeft = false;
                }
            }
            else if (anchor[0] >= this.posX) {
                this.facingLeft = true;
            }
        }
    }
    
    /**
     * Damage 0 is contact and only turns an idle unit away, returning false. Other values are hits; true
     * means it overlapped a unit not yet recruited.
     */
    @Override
    public final boolean takeHit(final Rectangle hitBox, final int damage) {
        boolean hit = false;
        if (hitBox != null) {
            if (damage == 0) {
                // Contact never changes health, and the method returns false for it even when the
                // rectangles overlap.
                if (Geometry.overlaps(this.bodyBox, hitBox) && !this.attacking) {
                    if (this.facingLeft) {
                        if (this.bodyBox.x < hitBox.x) {
                            this.facingLeft = false;
                        }
                    }
                    else if (this.bodyBox.x > hitBox.x) {
                        this.facingLeft = true;
                    }
                }
            }
            else if (Geometry.overlaps(this.bodyBox, hitBox) && !this.recruited) {
                if (damage >= 100) {
                    // Values of 100 and above are hit ids that deal damage only once each
                    final String value = String.valueOf(damage);
                    int repeats = 0;
                    for (final String s : (ArrayList<String>) this.names) {
                        if (s.equals(value)) {
                            ++repeats;
                        }
                    }
                    // A repeated id costs no health; a new one costs 5 whatever damage is.
                    if (repeats == 0) {
                        this.health -= 5;
                        this.names.add(value);
                    }
                }
                else {
                    // Damage below 100 is subtracted as given, and a unit that is not attacking
                    // turns toward the hit.
                    this.health -= damage;
                    if (!this.attacking) {
                        if (hitBox.x < this.bodyBox.x) {
                            if (this.facingLeft) {
                                this.facingLeft = false;
                            }
                        }
                        else if (!this.facingLeft) {
                            this.facingLeft = true;
                        }
                    }
                }
                // Death first reverses any pending leftHits and laneState counts with the scene.
                // It then switches to the recruit pose and adds the difficulty's score. Because
                // recruited blocks every later hit, this block runs only once.
                if (this.health <= 0) {
                    if (this.leftHits == -1) {
                        this.game.addKill(-1);
                    }
                    if (this.leftHits == 1) {
                        this.game.addMiss(-1);
                    }
                    if (this.laneState == -1) {
                        this.game.addBonus(-1);
                    }
                    if (this.laneState == 1) {
                        this.game.addLoss(-1);
                    }
                    this.game.playSound(R.raw.skinny, 0.8f, false);
                    this.recruited = true;
                    this.attacking = false;
                    this.recruitAnim.setRunning(true);
                    this.attackAnim.setRunning(false);
                    this.setWalk(0.0f, 1, false);
                    this.game.addScore(GameConstants.unitScores[this.game.getDifficulty()]);
                }
                // True for any overlapping hit on a live unit, including a repeated id that cost
                // no health.
                hit = true;
            }
        }
        return hit;
    }
    
    @Override
    public final int getLevelId() {
        return this.type;
    }
    
    @Override
    public final boolean isFinished() {
        // Finished once fade reaches 250 or posX drops below -400. On true it clears the id list
        // and disposes the three timelines and any mirrored frame.
        final boolean finished = this.fade >= 250.0f || this.posX < -400.0f;
        if (finished) {
            this.names.clear();
            this.walkAnim.dispose();
            this.attackAnim.dispose();
            this.recruitAnim.dispose();
            if (this.cachedImage != null) {
                this.cachedImage.dispose();
                this.cachedImage = null;
            }
        }
        return finished;
    }
}
