/*
 * Runs a scene-driven enemy that wanders, halts to shoot and after death fades out. It shoots in
 * bursts: each attack cycle spawns one shot and counts it in stepCount, and once stepCount reaches
 * maxHealth the attack ends and the unit walks on. The halting distance range is drawn per unit.
 * Halting happens when the target comes within that distance on the side the unit moves toward.
 * Because bodyBox.x is refreshed only in draw(), trackTarget() and takeHit() work from the last
 * drawn position, and a true facingLeft makes update() add to posX.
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

/**
 * Enemy foot soldier. update() runs once per tick, trackTarget() reacts to one target rectangle,
 * takeHit() applies hits and draw() re-anchors the body box. At zero health it becomes recruited,
 * plays recruitAnim and fades until isFinished() reports it finished.
 */
public final class Infantry implements Tileable
{
    private boolean facingLeft = false;
    private Texture cachedImage;
    /**
     * Hit-id strings already applied by takeHit(). The seed "99" cannot match any id of 100 or
     * more.
     */
    private ArrayList names;
    /**
     * True while the target overlaps sightBox; it gates the paired compareBounds() calls on
     * entering and leaving.
     */
    private boolean engaged;
    private GameScene game;
    /**
     * Set when a cycle starts; the same tick spawns one shot and clears it.
     */
    private boolean firstFrame;
    private AnimationTimeline attackAnim;
    private float baseSpeed;
    private Rectangle sightBox;
    /**
     * Shots in the current burst. It is reset when the target re-enters sight and at each wander
     * decision.
     */
    private int stepCount;
    private float timeScale;
    private float walkTimer;
    private int health;
    /**
     * Burst limit. engage() refuses and update() ends the attack once stepCount reaches it.
     */
    private int maxHealth;
    private int type;
    /**
     * Recruit frame index mirrored into cachedImage, or -1 when no copy is held.
     */
    private int lastFrame;
    private boolean recruited;
    private int cooldown;
    private int frameDelta;
    private float idleTimer;
    private int screenX;
    /**
     * Halting distance for this unit, 150 plus a nextInt(150) draw.
     */
    private int range;
    /**
     * Set to the compareBounds() result on entering sight and reduced by the result on leaving. A
     * leftover -1 or 1 is undone on death.
     */
    private int leftHits;
    private int nextDelay;
    private AnimationTimeline recruitAnim;
    private float posX;
    private boolean attacking;
    private float fade;
    /**
     * Counts up from 0 toward 20 between shots; the value 0 starts a cycle.
     */
    private float animTick;
    private AnimationTimeline walkAnim;
    private float offset;
    /**
     * 0 when nothing is pending, otherwise the result of game.checkHit(). A -1 is later undone
     * with addBonus(-1) and a 1 with addLoss(-1), in trackTarget() or on death.
     */
    private int laneState;
    private int baseY;
    private Rectangle bodyBox;
    
    public Infantry(final GameScene game, final Texture[] walkFrames, final Texture[] attackFrames, final Texture[] recruitFrames, final float posX, final int type) {
        this.offset = 1.65f;
        this.animTick = 0;
        // Alpha while recruited; isFinished() retires the unit once it reaches 250.
        this.fade = 1.0f;
        this.timeScale = 1.0f;
        this.frameDelta = 10;
        this.names = new ArrayList();
        this.lastFrame = -1;
        this.firstFrame = true;
        this.stepCount = 0;
        this.walkTimer = 0.0f;
        this.idleTimer = 0.0f;
        this.nextDelay = 0;
        // Walk time before the first wander decision. A finished burst later lowers it to 100.
        this.cooldown = FastMath.randomInt(400, 500);
        this.recruited = false;
        this.attacking = false;
        this.engaged = false;
        this.leftHits = 0;
        this.laneState = 0;
        this.game = game;
        this.health = GameConstants.infantryHealth[this.game.getDifficulty()];
        this.maxHealth = GameConstants.infantryMaxHealth[this.game.getDifficulty()];
        this.baseSpeed = this.game.getFpsScale();
        this.type = type;
        this.baseY = 199;
        this.walkAnim = AnimationTimeline.fromArray(walkFrames, 3, 113);
        // Appends one more copy of frame 1, 113 long, after the frames built from walkFrames.
        this.walkAnim.addFrame(this.walkAnim.getFrame(1), 113L);
        this.recruitAnim = AnimationTimeline.fromArray(recruitFrames, 3, 200);
        this.recruitAnim.setRunning(false);
        this.attackAnim = AnimationTimeline.fromArray(attackFrames, 3, 80);
        this.attackAnim.setRunning(false);
        // The start position is truncated to int for both posX and screenX.
        this.posX = this.screenX = (int)posX;
        // Example at posX 100: bodyBox spans 155 to 209. trackTarget() moves sightBox to bodyBox.x -
        // 25, so its width of 104 reaches 25 past each side (130 to 234).
        this.bodyBox = new Rectangle(this.posX + 55.0f, this.baseY + 5, 54.0, 140.0);
        this.sightBox = new Rectangle(this.posX + 30.0f, this.baseY, 104.0, 130.0);
        this.names.add("99");
        // Units starting left of x 400 walk toward larger x.
        if (this.posX < 400.0f) {
            this.facingLeft = true;
        }
        this.range = AppContext.Random2.nextInt(150) + 150;
    }
    
    /**
     * speed scales baseSpeed: 0 stops, 1.65 is walking pace. frameIndex is the pose held while not
     * running.
     */
    private void setWalk(final float speed, final int frameIndex, final boolean running) {
        this.offset = this.baseSpeed * speed;
        this.walkAnim.setRunning(running);
        this.walkAnim.setFrameIndex(frameIndex);
    }
    
    /**
     * Requires posX from -100 to 730 and an unfinished burst. Callers halt the walk regardless, so
     * a refused unit just stands.
     */
    private void engage() {
        if (this.posX >= -100.0f && this.posX <= 730.0f && this.stepCount < this.maxHealth) {
            this.attacking = true;
        }
    }
    
    @Override
    public final void update() {
        this.frameDelta = this.game.getFrameDelay();
        this.timeScale = this.game.getSpeedFactor();
        // The attack and recruit timelines advance before movement on every tick.
        this.attackAnim.advance(this.frameDelta);
        this.recruitAnim.advance(this.frameDelta);
        if (this.walkAnim != null) {
            this.walkAnim.advance(this.frameDelta);
            float step;
            // Slow motion adds a shift of moveSpeed toward smaller x for both facings. For
            // example, offset 2, timeScale 2 and moveSpeed 1 change posX by 0 when facingLeft and
            // by -2 otherwise.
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
                    // Example: with baseSpeed 1 and timeScale 1, a cooldown of 450 brings a
                    // decision on the 451st walking tick.
                    if (this.walkTimer > this.cooldown) {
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
                        // Each wander decision also clears the burst count, and a unit past x 1500
                        // is turned toward smaller x.
                        this.stepCount = 0;
                        this.walkTimer = 0.0f;
                        if (this.posX > 1500.0f) {
                            this.facingLeft = false;
                        }
                    }
                }
                else {
                    this.idleTimer += this.baseSpeed / this.timeScale;
                    if (this.idleTimer > this.nextDelay) {
                        // Here a fresh draw above 3 reverses direction, before walking resumes at
                        // pace 1.65.
                        if ((this.nextDelay = AppContext.Random2.nextInt(10)) > 3) {
                            this.facingLeft = !this.facingLeft;
                        }
                        this.setWalk(1.65f, 0, true);
                        this.idleTimer = 0.0f;
                    }
                }
            }
        }
        if (!this.recruited) {
            if (this.attacking) {
                // Once the burst is spent the unit stops attacking and walks on. cooldown 100
                // brings the next wander decision sooner, and it stays 100 afterwards because only
                // the constructor assigns another value.
                if (this.stepCount >= this.maxHealth) {
                    this.attacking = false;
                    this.attackAnim.setRunning(false);
                    this.setWalk(1.65f, 0, true);
                    this.cooldown = 100;
                }
                // At animTick 0 a cycle starts, and the shot below fires in the same tick.
                if (this.animTick == 0) {
                    this.attackAnim.setRunning(true);
                    this.firstFrame = true;
                    ++this.stepCount;
                }
                if (this.firstFrame) {
                    if (this.facingLeft) {
                        // The shot spawns at screenX + 198 when facingLeft and at screenX - 78
                        // otherwise, 57 below baseY.
                        this.game.spawnShot(-5, this.screenX + 198, this.baseY + 57, true);
                    }
                    else {
                        this.game.spawnShot(-5, this.screenX - 78, this.baseY + 57, false);
                    }
                    this.firstFrame = false;
                    this.game.playSound(R.raw.arecruit, 1.0f, false);
                }
                // Example with baseSpeed 1 and speed factor 1: animTick climbs from 1 to 20,
                // resets to 0, and the next tick fires, giving one shot every 20 ticks. With
                // maxHealth 3, the tick after the third shot ends the attack.
                this.animTick += this.baseSpeed / this.game.getSpeedFactor();
                if (this.animTick >= 20) {
                    this.animTick = 0;
                }
            }
            else if (this.animTick != 0) {
                // Resetting while not attacking makes the next engagement fire at once.
                this.animTick = 0;
            }
        }
        // Recruit frame 2 is the last pose. It stops the animation, and fade then grows each tick.
        if (this.recruited && this.recruitAnim.getFrameIndex() == 2) {
            if (this.recruitAnim.isRunning()) {
                this.recruitAnim.setRunning(false);
            }
            // The increment is cast to int: 2 per tick at baseSpeed 1 and timeScale 1, and nothing
            // once the ratio falls below 0.5.
            this.fade += (int)(2.0f * this.baseSpeed / this.timeScale);
        }
    }
    
    @Override
    public final void trackTarget(final Rectangle target, final boolean facingRight) {
        // Recruited units, and units at posX 805 or more, skip halting, sight checks and lane
        // bookkeeping.
        if (!this.recruited && !(this.posX >= 805.0f)) {
            if (!this.attacking) {
                if (this.facingLeft) {
                    // Moving toward larger x: halt when the gap from bodyBox.getMaxX() to the
                    // target's left edge is above 0 and at most range.
                    final float gap = target.x - this.bodyBox.getMaxX();
                    if (gap > 0.0f && gap <= this.range) {
                        this.setWalk(0.0f, 1, false);
                        this.engage();
                    }
                }
                else {
                    // Moving toward smaller x: the gap from the target's right edge to bodyBox.x
                    // must also be above 0 and at most range.
                    final float gap = this.bodyBox.x - target.getMaxX();
                    if (gap <= this.range && gap > 0.0f) {
                        this.engage();
                        this.setWalk(0.0f, 1, false);
                    }
                }
            }
            // sightBox follows the last drawn bodyBox before the overlap test.
            this.sightBox.x = this.bodyBox.x - 25;
            if (Geometry.overlaps(this.sightBox, target)) {
                if (!this.engaged) {
                    this.leftHits = this.game.compareBounds(this.bodyBox, target, 1);
                    this.engaged = true;
                }
                if (!this.attacking) {
                    // Entering sight while not attacking clears stepCount, so a fresh burst can
                    // begin.
                    this.stepCount = 0;
                    this.walkTimer = 0.0f;
                    this.idleTimer = 0.0f;
                    this.engage();
                    this.setWalk(0.0f, 1, false);
                }
                // Turns to face the target. Switching to facingLeft rewinds the attack frame.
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
            // The lane reaches 125 before bodyBox.x when facingRight, otherwise 62 past bodyBox's
            // right edge. For example, bodyBox.x 155 with width 54 reaches 271. Entering the lane
            // with laneState 0 stores checkHit(); leaving it, or facingRight changing, reverses
            // the stored value.
            if (facingRight) {
                if (this.laneState == -1) {
                    this.laneState = 0;
                    this.game.addBonus(-1);
                }
                if (target.x + 125 >= this.bodyBox.x && target.x < this.bodyBox.x) {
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
                if (this.bodyBox.x + this.bodyBox.width + 62 >= target.x && this.bodyBox.x < target.x) {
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
        // Units past x 800 are skipped and keep their previous bodyBox.x.
        if (this.posX > 800.0f) {
            return;
        }
        if (this.recruited) {
            final Texture currentFrame = this.recruitAnim.getCurrentFrame();
            canvas.setAlpha(this.fade);
            if (this.facingLeft) {
                // Cache a mirrored copy of the frame while facing left
                if (this.lastFrame != this.recruitAnim.getFrameIndex()) {
                    this.lastFrame = this.recruitAnim.getFrameIndex();
                    if (this.cachedImage != null) {
                        this.cachedImage.dispose();
                    }
                    // The old mirrored copy is disposed first, so at most one is held.
                    this.cachedImage = currentFrame.flipped();
                }
                canvas.drawImage(this.cachedImage, this.screenX + 30, this.baseY + 23);
            }
            else {
                canvas.drawImage(this.recruitAnim.getCurrentFrame(), this.screenX - 92, this.baseY + 23);
            }
            canvas.setAlpha(1.0f);
        }
        else {
            // The walk pose is drawn even while attacking, with the attack frame laid over it 43
            // below baseY: at screenX + 151 when facingLeft, otherwise at screenX - 78.
            final Texture walkFrame = this.walkAnim.getCurrentFrame();
            if (this.facingLeft) {
                canvas.drawCachedImage(walkFrame, this.screenX + 21, this.baseY);
                if (this.attacking) {
                    canvas.drawRecycled(this.attackAnim.getCurrentFrame(), this.screenX + 151, this.baseY + 43);
                }
            }
            else {
                canvas.drawImage(walkFrame, this.screenX, this.baseY);
                if (this.attacking) {
                    canvas.drawImage(this.attackAnim.getCurrentFrame(), this.screenX - 78, this.baseY + 43);
                }
            }
            // Both facings anchor bodyBox 55 past screenX; the recruited branch leaves bodyBox
            // where it was.
            this.bodyBox.x = this.screenX + 55;
        }
        // Facing smaller x needs no mirrored copy, so a leftover copy is released.
        if (this.lastFrame != -1 && !this.facingLeft) {
            this.lastFrame = -1;
            this.cachedImage.dispose();
            this.cachedImage = null;
        }
    }
    
    /**
     * anchor[0] and anchor[1] bound the walk: turn toward smaller x once anchor[1] <= posX + 170,
     * toward larger x once anchor[0] >= posX. Null leaves direction alone.
     */
    @Override
    public final void setAnchor(final int[] anchor) {
        if (anchor != null) {
            if (this.facingLeft) {
                // Example: at posX 500, the unit turns once anchor[1] is 670 or less.
                if (anchor[1] <= this.posX + 170.0f) {
                    this.facingLeft = false;
                }
            }
            else if (anchor[0] >= this.posX) {
                this.facingLeft = true;
            }
        }
    }
    
    /**
     * Damage 0 is contact: a unit that is not attacking turns away from the rectangle and false is
     * returned. Other values are hits; true means it overlapped a unit not yet recruited.
     */
    @Override
    public final boolean takeHit(final Rectangle hitBox, final int damage) {
        boolean hit = false;
        if (hitBox != null) {
            if (damage == 0) {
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
                    // A repeated id still returns true but costs no health; a new one costs 5
                    // whatever damage is.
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
                // Death reverses pending leftHits and laneState counts, switches to the recruit
                // pose and scores it. recruited blocks later hits, so this block runs only once.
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
                    this.game.playSound(R.raw.recruit, 1.0f, false);
                    this.recruited = true;
                    this.attacking = false;
                    this.recruitAnim.setRunning(true);
                    this.attackAnim.setRunning(false);
                    this.setWalk(0.0f, 1, false);
                    this.game.addScore(GameConstants.infantryScores[this.game.getDifficulty()]);
                }
                // True for any overlapping hit on a live unit.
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
