/*
 * Runs a boss enemy that walks back and forth along a fixed ground line, stops at random, and
 * either fires a run of shots or sets off a close-range eruption, then plays a death animation
 * once the scene's energy reaches zero. The scene drives it through update for movement, timelines
 * and random choices, trackTarget for comparing it against the player, takeHit for incoming damage
 * and draw for the frame. takeHit and trackTarget feed update through shared flags: hitCount
 * forces attacks, and playerNear and eruptionPending choose an eruption over shooting. attackAnim
 * running, eruptionAnim being non-null and dead each freeze walking, and draw uses the same flags
 * to pick death, attack, eruption or walk frames in that order.
 */
package com.a.a.entity;

import com.IxraRex.game.beyondthewar.GameScene;
import com.IxraRex.game.beyondthewar.R;
import com.game.engine.animation.AnimationTimeline;
import com.game.engine.animation.Tileable;
import com.engine.core.app.AppContext;
import com.game.engine.canvas.BitmapCanvas;
import com.game.engine.data.GameConstants;
import com.game.engine.filter.BitmapFilter;
import com.a.a.geometry.Rectangle;
import com.a.a.graphics.Texture;
import com.game.engine.time.Throttle;
import com.game.engine.math.BitmapKeys;
import com.game.engine.math.Geometry;

import java.util.ArrayList;

public final class Boss2 implements Tileable {
   private AnimationTimeline eruptionAnim;
   private AnimationTimeline deathAnim;
   private int drawX;
   private Texture[] mirroredFrames;
   private Texture flashTexture;
   private int fireOffsetX;
   private int fireOffsetY;
   /**
    * Direction of travel. False moves positionX down, so the boss walks left toward the player
    * side; attack only starts while this is false.
    */
   private boolean movingRight = false;
   /**
    * Pixels per update before the speed factor, set only by setMotion as fpsScale times a scale; 0
    * while standing.
    */
   private float speed = 0.0F;
   private float speedFactor = 1.0F;
   /**
    * Copied from the scene on each update and passed to every timeline's advance call.
    */
   private int frameDelay = 10;
   // Ids of strong hits already counted; each one counts only once.
   private ArrayList hitIds = new ArrayList<>();
   /**
    * Frame index that flashTexture was filtered from; -1 after the flash ends so the next flash
    * rebuilds it.
    */
   private int flashFrameIndex = -1;
   private float flashTimer = 0;
   /**
    * Position in GameConstants.boss2FireOffsets for the current run of shots; back to 0 when the
    * run ends.
    */
   private int fireStep = 0;
   /**
    * Request for an eruption; update builds the eruption timeline only once attackAnim has
    * stopped.
    */
   private boolean eruptionPending = false;
   private int eruptionLoops = 0;
   private float walkTimer = 0.0F;
   private float idleTimer = 0.0F;
   /**
    * Holds a 0..9 roll after a walk or idle decision, but while standing it is the idle threshold
    * that idleTimer must pass, e.g. 90 after an attack.
    */
   private int decision = 0;
   private boolean dead = false;
   private int hitCount = 0;
   private boolean flashing = false;
   /**
    * 0 when the player is outside reach, otherwise the value scene.checkHit returned; values -1
    * and 1 are undone with addBonus(-1) and addLoss(-1).
    */
   private int rangeState = 0;
   private boolean inContact = false;
   /**
    * Value from scene.compareBounds when contact began; reduced again when contact ends, and -1 or
    * 1 is undone on death.
    */
   private int contactState = 0;
   /**
    * True while the gap from the player's right edge to the boss's left edge is 180 or less; this
    * makes an attack become an eruption.
    */
   private boolean playerNear = false;
   /**
    * Limits eruption damage to one hit on the player per eruption loop; cleared whenever the loop
    * restarts.
    */
   private boolean eruptionHitDone = false;
   private GameScene scene;
   private AnimationTimeline walkAnim;
   private AnimationTimeline attackAnim;
   private AnimationTimeline fireAnim;
   private float positionX;
   private Throttle fireThrottle;
   private int baseY;
   private float fpsScale;
   private Rectangle bounds;
   private Rectangle eruptionBounds;

   public Boss2(GameScene scene, float startX) {
      this.scene = scene;
      Texture walkSheet = Texture.load("assets/r_boss2.png");
      // Walk timeline; appending frame 1 again gives a four-entry cycle 0,1,2,1 with frame 1
      // reused, the same layout the mirrored frames in draw copy.
      this.walkAnim = AnimationTimeline.fromResource(walkSheet, 3, 200, 180, 136);
      this.walkAnim.addFrame(this.walkAnim.getFrame(1), 136L);
      this.walkAnim.setFrameIndex(1);
      this.walkAnim.setRunning(false);
      walkSheet.dispose();
      Texture attackSheet = Texture.load("assets/a1_boss2.png");
      this.attackAnim = AnimationTimeline.fromResource(attackSheet, 2, 200, 169, 80);
      this.attackAnim.setRunning(false);
      attackSheet.dispose();
      Texture fireSheet = Texture.load("assets/boss2_fire.png");
      this.fireAnim = AnimationTimeline.fromResource(fireSheet, 3, 106, 56, 50);
      this.fireAnim.setRunning(false);
      fireSheet.dispose();
      this.positionX = startX;
      this.fireThrottle = new Throttle(80L);
      this.baseY = 180;
      this.fpsScale = this.scene.getFpsScale();
      // Hit box sits 73 px right of the sprite's left edge at y 180 + 11 = 191, the same place
      // update moves it to each frame.
      this.bounds = new Rectangle(this.positionX + 73.0F, this.baseY + 11, 95.0D, 152.0D);
      // Eruption area to the left of the boss: positionX - 114 and y 239 match trackTarget's
      // bounds.x - 187 and bounds.y + 48, since bounds.x is positionX + 73.
      this.eruptionBounds = new Rectangle(this.positionX - 114.0F, this.baseY + 59, 116.0D, 55.0D);
      this.hitIds.add("99");
      this.scene.getSoundPlayer().loadSound(R.raw.boss2bt, 1.0F);
      this.scene.getSoundPlayer().loadSound(R.raw.boss2, 1.0F);
   }

   /**
    * Sets speed and the walk frame together; (0, 1, false) stands on the middle frame and (1.1, 0,
    * true) starts walking.
    */
   private void setMotion(final float speedScale, final int frameIndex, final boolean running) {
      this.speed = this.fpsScale * speedScale;
      this.walkAnim.setRunning(running);
      this.walkAnim.setFrameIndex(frameIndex);
   }

   /**
    * Chance is the percent of not attacking: attack runs when a 0..99 roll is at least chance, so
    * tryAttack(70) attacks 30 times in 100.
    */
   private void tryAttack(final int chance) {
      if(AppContext.Random2.nextInt(100) >= chance) {
         this.attack(false);
      }

   }

   // Draws the frame, swapping in a filtered copy for a short time after a strong hit.
   private void drawWithFlash(final BitmapCanvas canvas, final AnimationTimeline anim, final Texture frame, final int left, final int top) {
      if(this.flashing) {
         // The filtered copy is rebuilt only when the animation moves to another frame, and the
         // old copy is disposed first.
         if(this.flashFrameIndex != anim.getFrameIndex()) {
            if(this.flashTexture != null) {
               this.flashTexture.dispose();
               this.flashTexture = null;
            }

            this.flashFrameIndex = anim.getFrameIndex();
            this.flashTexture = BitmapFilter.applyFilter(frame);
         }

         canvas.drawImage(this.flashTexture, left, top);
         // The timer grows by fpsScale / speedFactor per draw. With both at 1 the flash lasts 26
         // draws.
         this.flashTimer += this.fpsScale / this.speedFactor;
         if(this.flashTimer > 25) {
            this.flashing = false;
            this.flashTimer = 0;
            if(this.flashTexture != null) {
               this.flashTexture.dispose();
               this.flashTexture = null;
               this.flashFrameIndex = -1;
            }
         }

         canvas.drawImage(this.flashTexture, left, top);
      } else {
         canvas.drawImage(frame, left, top);
         if(this.flashTexture != null) {
            this.flashTexture.dispose();
            this.flashTexture = null;
         }
      }

   }

   private void attack(final boolean resetDirection) {
      this.scene.getState();
      // Passing true clears movingRight, so the facing-left check below can pass; passing false
      // leaves the direction alone.
      if(resetDirection) {
         this.movingRight = !resetDirection;
      }

      // Only one action at a time: no attack while shooting, erupting, dead or walking right.
      if(!this.attackAnim.isRunning() && !this.dead && !this.movingRight && this.eruptionAnim == null) {
         // A nearby player gets an eruption, handled later in update, instead of shots.
         if(this.playerNear) {
            this.eruptionPending = true;
         } else {
            this.attackAnim.setRunning(true);
            this.fireAnim.setRunning(true);
         }

         this.setMotion(0.0F, 1, false);
         // Stopping and setting decision to 90 with idleTimer at 0 means that, if the boss is
         // still standing when the action ends, it waits about 90 ticks before the next idle
         // choice.
         this.decision = 90;
         this.idleTimer = 0.0F;
         // The roll uses <=, so a table value v gives v + 1 chances in 100; a value of 30 spawns
         // on 31 of 100 rolls.
         if(AppContext.Random2.nextInt(100) <= GameConstants.boss2AirshipChances[this.scene.getDifficulty()]) {
            this.scene.spawnAirship();
         }

         if(AppContext.Random2.nextInt(100) <= GameConstants.boss2MedikitChances[this.scene.getDifficulty()]) {
            this.scene.spawnMedikit(100, 400);
         }

         // Ten or more hit points since the last attack spawn an extra enemy on level 2 only;
         // hitCount then restarts.
         if(this.hitCount >= 10 && this.scene.getLevel() == 2) {
            this.scene.spawnAirfish(2);
         }

         this.hitCount = 0;
      }

   }

   @Override
   public final boolean takeHit(final Rectangle hitBox, final int damage) {
      // A hit counts only if its box overlaps the boss's box while alive; otherwise false is
      // returned and nothing changes.
      if(hitBox != null && Geometry.overlaps(this.bounds, hitBox) && !this.dead) {
         // Damage of 100 or more is read as the id of a strong hit. The first hit with a given id
         // costs 5 energy and adds 2 to hitCount; repeats of that id change nothing but still
         // return true.
         if(damage >= 100) {
            String id = String.valueOf(damage);
            int matches = 0;
            for(String hitId : (ArrayList<String>)this.hitIds) {
               if(hitId.equals(id)) {
                  ++matches;
               }
            }

            if(matches == 0) {
               this.flashing = true;
               this.scene.consumeEnergy(5);
               this.hitIds.add(id);
               this.hitCount += 2;
            }
         } else {
            // Weaker hits take their damage from the energy directly and add 1 to hitCount.
            this.scene.consumeEnergy(damage);
            ++this.hitCount;
         }

         // Ten points force an attack facing left, e.g. five new strong hits or ten weak ones;
         // hitCount only resets if attack's checks pass, so later hits keep retrying.
         if(this.scene.getState() != 3 && this.hitCount >= 10) {
            this.attack(true);
         }

         return true;
      } else {
         return false;
      }
   }

   @Override
   public final int getLevelId() {
      return 0;
   }

   @Override
   public final boolean isFinished() {
      // On level 3 the boss is done once it has moved past x -220; its timelines are released and
      // the scene is set to state 0.
      if(this.scene.getLevel() == 3 && this.positionX <= -220.0F) {
         this.walkAnim.releaseFrames();
         this.walkAnim = null;
         this.attackAnim.releaseFrames();
         this.attackAnim = null;
         this.deathAnim.releaseFrames();
         this.deathAnim = null;
         this.hitIds.clear();
         this.scene.setState(0);
         return true;
      } else {
         return false;
      }
   }

   @Override
   public final void update() {
      this.speedFactor = this.scene.getSpeedFactor();
      this.frameDelay = this.scene.getFrameDelay();
      this.walkAnim.advance((long)this.frameDelay);
      this.attackAnim.advance((long)this.frameDelay);
      this.fireAnim.advance((long)this.frameDelay);
      // Walking and decisions pause while shooting, erupting or dead.
      if(!this.attackAnim.isRunning() && this.eruptionAnim == null && !this.dead) {
         float step;
         // In slow motion the scene's move speed pushes the boss left. With speed 1.1, factor 1
         // and move speed 2, a left step is 3.1 and a right step is -0.9, so it still drifts left.
         if(this.scene.isSlowMotion()) {
            if(this.movingRight) {
               step = this.speed / this.speedFactor - this.scene.getMoveSpeed();
            } else {
               step = this.speed / this.speedFactor + this.scene.getMoveSpeed();
            }
         } else {
            step = this.speed / this.speedFactor;
         }

         if(this.movingRight) {
            this.positionX = step + this.positionX;
         } else {
            this.positionX -= step;
         }

         this.drawX = (int)this.positionX;
         // y stays at 191 (baseY + 11); only x follows the boss.
         this.bounds.setLocation(this.drawX + 73, 191);
         // State -1 skips all random choices and edge turning; the boss just keeps its current
         // motion.
         if(this.scene.getState() != -1) {
            if(this.walkAnim.isRunning()) {
               this.walkTimer += this.fpsScale / this.speedFactor;
               // Every 200 ticks of walking it rolls 0..9: 0-2 turn and attack half the time, 3-6
               // stop for 120..299 ticks and attack 60 of 100 times, and 7-9 keep walking.
               if(this.walkTimer > 200.0F) {
                  this.decision = AppContext.Random2.nextInt(10);
                  if(this.decision < 7) {
                     if(this.decision < 3) {
                        this.movingRight = !this.movingRight;
                        this.tryAttack(50);
                     } else {
                        this.setMotion(0.0F, 1, false);
                        this.decision = AppContext.Random2.nextInt(180) + 120;
                        this.tryAttack(40);
                     }
                  }

                  this.walkTimer = 0.0F;
               }
            } else {
               this.idleTimer += this.fpsScale / this.speedFactor;
               // When the idle time passes, rolls 5-9 turn around, then walking resumes and an
               // attack follows 30 times in 100.
               if(this.idleTimer > this.decision) {
                  this.decision = AppContext.Random2.nextInt(10);
                  if(this.decision > 4) {
                     this.movingRight = !this.movingRight;
                  }

                  this.setMotion(1.1F, 0, true);
                  this.tryAttack(70);
                  this.idleTimer = 0.0F;
               }
            }

            // Turn around at the edges of the walking range.
            if(this.walkAnim.isRunning()) {
               // Keeps walking within x 280 to 650; standing bosses are not turned.
               if(this.drawX <= 280) {
                  this.movingRight = true;
               }

               if(this.drawX >= 650) {
                  this.movingRight = false;
               }
            }
         }
      } else if(this.scene.getState() == 4 && this.scene.isSlowMotion()) {
         this.positionX -= this.scene.getMoveSpeed();
         this.drawX = (int)this.positionX;
      }

      if(this.eruptionAnim != null) {
         this.eruptionAnim.advance((long)this.frameDelay);
         // At the end of each eruption pass the frame restarts and one more damage hit is allowed.
         if(this.eruptionAnim.hasLooped()) {
            this.eruptionAnim.setFrameIndex(0);
            this.eruptionHitDone = false;
            ++this.eruptionLoops;
            // The eruption ends after at least two passes once the player is no longer near; until
            // then it keeps looping with its sound.
            if(this.eruptionLoops >= 2 && !this.playerNear) {
               this.setMotion(1.1F, 0, true);
               this.eruptionAnim.releaseFrames();
               this.eruptionAnim = null;
               this.eruptionLoops = 0;
               this.eruptionPending = false;
               // An eruption ending during state -1 moves the scene on to state 2.
               if(this.scene.getState() == -1) {
                  this.scene.setState(2);
               }
            } else {
               this.scene.playSound(R.raw.erouption, 1.0F, false);
            }
         }
      } else if(this.eruptionPending && !this.attackAnim.isRunning()) {
         // Built only when requested and no attack is running; the boss stands still until it
         // ends.
         Texture eruptionSheet = Texture.load("assets/a2_boss2.png");
         Texture[] frames = BitmapKeys.split(eruptionSheet, 320, 180);
         this.scene.playSound(R.raw.erouption, 1.0F, false);
         this.eruptionAnim = new AnimationTimeline();
         this.eruptionAnim.addFrame(frames[0], 150L);
         this.eruptionAnim.addFrame(frames[1], 150L);
         this.eruptionAnim.addFrame(frames[2], 150L);
         this.eruptionAnim.addFrame(frames[3], 100L);
         this.eruptionAnim.addFrame(frames[4], 100L);
         this.eruptionAnim.pause();
         eruptionSheet.dispose();
         this.setMotion(0.0F, 1, false);
      }

      if(this.scene.getState() == -1) {
         // In state -1, reaching x 620 or less requests an eruption.
         if(this.positionX <= 620.0F && !this.eruptionPending) {
            this.eruptionPending = true;
         }
      } else if(this.attackAnim.isRunning() && this.fireThrottle.tick((int)(10.0F / this.speedFactor))) {
         this.fireOffsetX = GameConstants.boss2FireOffsets[this.fireStep][0];
         this.fireOffsetY = GameConstants.boss2FireOffsets[this.fireStep][1];
         ++this.fireStep;
         if(this.fireStep >= GameConstants.boss2FireOffsets.length) {
            this.fireStep = 0;
            this.attackAnim.setRunning(false);
            this.fireAnim.setRunning(false);
            this.setMotion(1.1F, 0, true);
         }

         // A shot is spawned on every even step. The last step sets fireStep back to 0, so the run
         // ends with a shot too; steps 2 and 6 also play the shot sound.
         if(this.fireStep % 2 == 0) {
            this.scene.spawnShot(-3, this.drawX + this.fireOffsetX, this.fireOffsetY + 253, false);
            if(this.fireStep == 2 || this.fireStep == 6) {
               this.scene.playSound(R.raw.boss2bt, 1.0F, false);
            }
         }
      }

      if(this.scene.getEnergy() <= 0) {
         // The death setup runs once; later updates only advance deathAnim.
         if(!this.dead) {
            this.scene.playSound(R.raw.boss2, 1.0F, false);
            this.dead = true;
            this.setMotion(0.0F, 1, false);
            Texture deathSheet = Texture.load("assets/d_boss2.png");
            this.deathAnim = AnimationTimeline.fromResource(deathSheet, 5, 200, 189, 150);
            this.deathAnim.pause();
            if(this.attackAnim.isRunning()) {
               this.attackAnim.setRunning(false);
            }

            this.movingRight = false;
            this.eruptionPending = false;
            // trackTarget no longer runs, so a running eruption ends after its loops.
            this.playerNear = false;
            // The contactState and rangeState values still held are reversed with -1 calls, as
            // trackTarget does when the player leaves, so they do not stay counted after death.
            if(this.contactState == -1) {
               this.scene.addKill(-1);
            }

            if(this.contactState == 1) {
               this.scene.addMiss(-1);
            }

            if(this.rangeState == -1) {
               this.scene.addBonus(-1);
            }

            if(this.rangeState == 1) {
               this.scene.addLoss(-1);
            }

            deathSheet.dispose();
            // Level 3 moves the scene to state 4, which lets the scroll above carry the body off
            // to the left.
            if(this.scene.getLevel() == 3) {
               this.scene.setState(4);
            }

            this.scene.addScore(8000L);
         }

         if(this.dead) {
            this.deathAnim.advance((long)this.frameDelay);
            // The death animation plays a single pass and then stops on its frame.
            if(this.deathAnim.hasLooped()) {
               this.deathAnim.setRunning(false);
            }
         }
      }

   }

   @Override
   public final void trackTarget(Rectangle player, boolean facingRight) {
      // No tracking when dead or when x is 805 or more.
      if(this.dead || this.positionX >= 805.0F) {
         return;
      }

      if(this.eruptionAnim != null) {
         this.eruptionBounds.setLocation(this.bounds.x - 187, this.bounds.y + 48);
         // Eruption damage lands only on frame 2 and once per pass.
         if(this.eruptionAnim.getFrameIndex() == 2 && Geometry.overlaps(this.eruptionBounds, player) && !this.eruptionHitDone) {
            this.scene.damageHero(1);
            this.eruptionHitDone = true;
         }
      }

      // The gap is the boss's left edge minus the player's right edge; a negative gap from overlap
      // also counts as near.
      if(this.bounds.x - player.getMaxX() <= 180) {
         if(!this.playerNear) {
            this.playerNear = true;
         }
      } else if(this.playerNear) {
         this.playerNear = false;
      }

      // Contact starts when the player's right edge is within 54 px of the boss's left edge. On
      // entry it records compareBounds with 1, requests an eruption and faces left; on exit it
      // subtracts compareBounds with -1.
      if(player.getMaxX() + 54 >= this.bounds.x) {
         if(!this.inContact) {
            this.contactState = this.scene.compareBounds(this.bounds, player, 1);
            this.inContact = true;
            this.eruptionPending = true;
            this.movingRight = false;
         }
      } else if(this.inContact) {
         this.contactState -= this.scene.compareBounds(this.bounds, player, -1);
         this.inContact = false;
      }

      // Facing right, reach covers 137 px to the left of the boss, for a player still left of it.
      // checkHit is asked once on entry, and a 1 is undone with addLoss(-1) on leaving; a stale -1
      // from facing left is cleared first.
      if(facingRight) {
         if(this.rangeState == -1) {
            this.rangeState = 0;
            this.scene.addBonus(-1);
         }

         if(player.x + 137 >= this.bounds.x && player.x < this.bounds.x) {
            if(this.rangeState == 0) {
               this.rangeState = this.scene.checkHit();
            }
         } else if(this.rangeState == 1) {
            this.rangeState = 0;
            this.scene.addLoss(-1);
         }
      } else {
         if(this.rangeState == 1) {
            this.rangeState = 0;
            this.scene.addLoss(-1);
         }

         // Facing left, reach runs width + 82 px (95 + 82 = 177) right of the boss's left edge,
         // for a player right of it.
         if(this.bounds.x + this.bounds.width + 82 >= player.x && this.bounds.x < player.x) {
            if(this.rangeState == 0) {
               this.rangeState = this.scene.checkHit();
            }
         } else if(this.rangeState == -1) {
            this.rangeState = 0;
            this.scene.addBonus(-1);
         }
      }

   }

   @Override
   public final void draw(BitmapCanvas canvas) {
      // Draw order follows state: death, then shooting with its fire effect, then eruption, then
      // walking.
      if(this.deathAnim != null) {
         canvas.drawImage(this.deathAnim.getCurrentFrame(), this.drawX, 180);
      } else if(this.attackAnim.isRunning()) {
         this.drawWithFlash(canvas, this.attackAnim, this.attackAnim.getCurrentFrame(), this.drawX, 183);
         canvas.drawImage(this.fireAnim.getCurrentFrame(), this.drawX + this.fireOffsetX - 56, this.fireOffsetY + 231);
      } else if(this.eruptionAnim != null) {
         // The eruption frame is wider and drawn 128 px left of the walking position.
         this.drawWithFlash(canvas, this.eruptionAnim, this.eruptionAnim.getCurrentFrame(), this.drawX - 128, 180);
      } else {
         if(this.movingRight) {
            // Mirrored copies of the walk frames, used while moving right.
            if(this.mirroredFrames == null) {
               // Mirrored walk frames are built on the first right-facing draw; entry 3 reuses
               // entry 1 to match the 0,1,2,1 cycle.
               this.mirroredFrames = new Texture[4];

               for(int index = 0; index < 3; ++index) {
                  this.mirroredFrames[index] = this.walkAnim.getFrame(index).flipped();
               }

               this.mirroredFrames[3] = this.mirroredFrames[1];
            }

            this.drawWithFlash(canvas, this.walkAnim, this.mirroredFrames[this.walkAnim.getFrameIndex()], this.drawX + 25, 180);
         } else {
            // Facing left releases the mirrored set, so turning right again rebuilds it.
            if(this.mirroredFrames != null) {
               for(int index = 0; index < 4; ++index) {
                  this.mirroredFrames[index].dispose();
                  this.mirroredFrames[index] = null;
               }

               this.mirroredFrames = null;
            }

            this.drawWithFlash(canvas, this.walkAnim, this.walkAnim.getCurrentFrame(), this.drawX, 180);
         }

      }
   }

   /**
    * No anchor offsets are used by this boss.
    */
   @Override
   public final void setAnchor(int[] offsets) {
   }
}
