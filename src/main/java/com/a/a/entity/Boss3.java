/*
 * Runs a boss that, in scene mode 0, first plays an intro in which it arrives beside a fallen-boss
 * image while a scaled revive effect plays, then switches to walking once the scene reaches state
 * 2; in other modes it walks from the start. update moves it, makes random walk, idle and shoot
 * choices only in mode 3, fires rocket volleys through shootAnim, and on death adds score, saves
 * progress and opens the choose screen after a delay. trackTarget forces attacks when the player
 * comes close and keeps contact and range states matched with scene counters. takeHit turns hits
 * into energy loss and forces attacks at 8 points, and draw picks intro, death, shooting or
 * walking frames.
 */
package com.a.a.entity;

import android.graphics.Rect;

import com.IxraRex.game.beyondthewar.ChooseScreen;
import com.IxraRex.game.beyondthewar.GameActivity;
import com.IxraRex.game.beyondthewar.GameScene;
import com.IxraRex.game.beyondthewar.R;
import com.game.engine.animation.AnimationTimeline;
import com.game.engine.animation.Tileable;
import com.engine.core.app.AppContext;
import com.game.engine.canvas.BitmapCanvas;
import com.game.engine.data.GameConstants;
import com.game.engine.data.LevelProgress;
import com.game.engine.filter.BitmapFilter;
import com.a.a.geometry.Rectangle;
import com.a.a.graphics.Texture;
import com.game.engine.time.Throttle;
import com.game.engine.math.BitmapKeys;
import com.game.engine.math.Geometry;

import java.util.ArrayList;

public final class Boss3 implements Tileable {
   /**
    * Created only on death; counts down before progress is saved and the screen changes.
    */
   private Throttle exitThrottle;
   private AnimationTimeline shootAnim;
   private AnimationTimeline deathAnim;
   private Texture[] mirroredFrames;
   private Texture flashTexture;
   /**
    * Loops left in the current shooting animation; each loop fires at most one rocket.
    */
   private int shotsLeft;
   private boolean movingRight = false;
   private float speed = 0.0F;
   private float speedFactor = 1.0F;
   private int frameDelay = 10;
   // Ids of strong hits already counted; each one counts only once.
   private ArrayList hitIds = new ArrayList<>();
   private int flashFrameIndex = -1;
   private float flashTimer = 0;
   /**
    * Lets each shooting loop fire one rocket; set again when the loop restarts.
    */
   private boolean canShoot = true;
   private float walkTimer = 0.0F;
   private float idleTimer = 0.0F;
   private int decision = 0;
   private boolean dead = false;
   private int hitCount = 0;
   private boolean flashing = false;
   private int rangeState = 0;
   private boolean inContact = false;
   private int contactState = 0;
   private GameActivity activity;
   private GameScene scene;
   private float fpsScale;
   private float positionX;
   private int drawX;
   private boolean intro;
   /**
    * 220 during the intro and 225 without it; the intro's end adds 7.
    */
   private int drawY;
   private AnimationTimeline introAnim;
   private AnimationTimeline reviveAnim;
   private Texture fallenBoss;
   /**
    * Screen rectangle the 206 x 206 revive frames are scaled into: 725 - 313 and 388 - (-24) are
    * both 412, so the effect is drawn at twice its size.
    */
   private Rect reviveDest;
   private Rect reviveSource;
   private Rectangle bounds;
   private AnimationTimeline walkAnim;

   public Boss3(final GameScene scene, final float startX, GameActivity activity) {
      this.activity = activity;
      this.scene = scene;
      this.fpsScale = this.scene.getFpsScale();
      this.positionX = startX;
      this.drawX = (int)this.positionX;
      if(this.scene.getMode() == 0) {
         this.intro = true;
         this.movingRight = true;
         this.drawY = 220;
         Texture introSheet = Texture.load("assets/f_kassel.png");
         Texture[] introFrames = BitmapKeys.split(introSheet, 130, 129);
         this.introAnim = new AnimationTimeline();
         // Frames 0,1,2,3,2,1,0 play the sheet forward and back, holding frame 3 for 400 ms.
         this.introAnim.addFrame(introFrames[0], 200L);
         this.introAnim.addFrame(introFrames[1], 150L);
         this.introAnim.addFrame(introFrames[2], 150L);
         this.introAnim.addFrame(introFrames[3], 400L);
         this.introAnim.addFrame(introFrames[2], 100L);
         this.introAnim.addFrame(introFrames[1], 100L);
         this.introAnim.addFrame(introFrames[0], 150L);
         this.introAnim.setRunning(false);
         this.introAnim.pause();
         introSheet.dispose();
         Texture reviveSheet = Texture.load("assets/revive.png");
         Texture[] reviveFrames = BitmapKeys.split(reviveSheet, 206, 206);
         this.reviveAnim = new AnimationTimeline();
         this.reviveAnim.addFrame(reviveFrames[0], 150L);
         this.reviveAnim.addFrame(reviveFrames[1], 133L);
         this.reviveAnim.addFrame(reviveFrames[2], 133L);
         this.reviveAnim.addFrame(reviveFrames[3], 133L);
         this.reviveAnim.addFrame(reviveFrames[2], 100L);
         this.reviveAnim.addFrame(reviveFrames[1], 100L);
         this.reviveAnim.addFrame(reviveFrames[0], 150L);
         this.reviveAnim.setRunning(false);
         reviveSheet.dispose();
         this.fallenBoss = Texture.load("assets/d_boss_2.png");
         this.reviveDest = new Rect(313, -24, 725, 388);
         this.reviveSource = new Rect(0, 0, 206, 206);
      } else {
         this.intro = false;
         this.movingRight = false;
         this.drawY = 225;
         Texture walkSheet = Texture.load("assets/r_kassel.png");
         // Walk timeline with frame 1 appended as a fourth entry, giving the 0,1,2,1 cycle the
         // mirrored frames copy.
         this.walkAnim = AnimationTimeline.fromResource(walkSheet, 3, 110, 125, 100);
         this.walkAnim.addFrame(this.walkAnim.getFrame(1), 100L);
         this.walkAnim.setFrameIndex(1);
         this.walkAnim.setRunning(false);
         walkSheet.dispose();
      }

      // Hit box is 94 x 120, set 12 px right of the sprite's left edge.
      this.bounds = new Rectangle(this.positionX + 12.0F, this.drawY, 94.0D, 120.0D);
      this.hitIds.add("99");
      this.scene.getSoundPlayer().loadSound(R.raw.boss3, 1.0F);
   }

   /**
    * Uses walkAnim, which stays null during the intro, so it is only reached from paths that run
    * after the intro.
    */
   private void setMotion(final float speedScale, final int frameIndex, final boolean running) {
      this.speed = this.fpsScale * speedScale;
      this.walkAnim.setRunning(running);
      this.walkAnim.setFrameIndex(frameIndex);
   }

   /**
    * Attacks when a 0..99 roll is at least chance, so lower values attack more and -1 always
    * attacks.
    */
   private void tryAttack(final int chance) {
      if(AppContext.Random2.nextInt(100) >= chance) {
         this.attack(false);
      }

   }

   // Draws the frame, swapping in a filtered copy for a short time after a strong hit.
   private void drawWithFlash(final BitmapCanvas canvas, final AnimationTimeline anim, final Texture frame, final int left, final int top) {
      if(this.flashing) {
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
      // True forces facing left so the check below can pass.
      if(resetDirection) {
         this.movingRight = !resetDirection;
      }

      // A new volley starts only when alive, facing left and not already shooting.
      if(!this.dead && !this.movingRight && this.shootAnim == null) {
         if(this.shootAnim == null) {
            // 0..3 loops, but the first loop always plays: 0 drops to -1 after one loop and ends
            // it, so a volley fires one, two or three rockets.
            this.shotsLeft = AppContext.Random2.nextInt(4);
            Texture shootSheet = Texture.load("assets/a_kassel.png");
            this.shootAnim = AnimationTimeline.fromResource(shootSheet, 4, 155, 145, 150);
            this.shootAnim.pause();
            shootSheet.dispose();
         }

         this.setMotion(0.0F, 1, false);
         this.decision = 90;
         this.idleTimer = 0.0F;
         // The <= comparison gives a table value v a chance of v + 1 in 100.
         if(AppContext.Random2.nextInt(100) <= GameConstants.boss3AirshipChances[this.scene.getDifficulty()]) {
            this.scene.spawnAirship();
         }

         if(AppContext.Random2.nextInt(100) <= GameConstants.boss3MedikitChances[this.scene.getDifficulty()]) {
            this.scene.spawnMedikit(100, 400);
         }

         this.hitCount = 0;
      }

   }

   @Override
   public final boolean takeHit(final Rectangle hitBox, final int damage) {
      // Only a hit that overlaps the boss's box while alive counts; otherwise false is returned.
      if(hitBox != null && Geometry.overlaps(this.bounds, hitBox) && !this.dead) {
         // Damage of 100 or more is a strong-hit id: the first hit with a given id costs 5 energy
         // and adds 2 to hitCount, and repeats change nothing but still return true.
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
            this.scene.consumeEnergy(damage);
            ++this.hitCount;
         }

         // Eight points force an attack facing left, e.g. four new strong hits or eight weak ones.
         if(this.scene.getState() != 3 && this.hitCount >= 8) {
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
      // In mode 2 the boss is done once it passes x 800; its walk frames are released and the
      // scene moves to mode 3.
      if(this.scene.getMode() == 2 && this.positionX >= 800.0F) {
         this.walkAnim.releaseFrames();
         this.walkAnim = null;
         this.scene.setMode(3);
         return true;
      } else {
         return false;
      }
   }

   @Override
   public final void update() {
      this.speedFactor = this.scene.getSpeedFactor();
      this.frameDelay = this.scene.getFrameDelay();
      // During the intro speed is 0, so only slow motion moves it: with movingRight true the step
      // is 0 minus move speed, carrying it left until the intro starts at x 620.
      if(this.shootAnim == null && !this.dead) {
         float step;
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
         this.bounds.setLocation(this.drawX + 12, this.drawY);
         // Random choices and edge turning run only in mode 3 and outside state -1.
         if(this.scene.getState() != -1 && this.scene.getMode() == 3) {
            if(this.walkAnim.isRunning()) {
               this.walkTimer += this.fpsScale / this.speedFactor;
               // Every 250 ticks of walking it rolls 0..9: 0-2 turn and attack 65 times in 100,
               // 3-6 stop for 120..239 ticks and attack 75 times in 100, and 7-9 keep walking.
               if(this.walkTimer > 250.0F) {
                  this.decision = AppContext.Random2.nextInt(10);
                  if(this.decision < 7) {
                     if(this.decision < 3) {
                        this.movingRight = !this.movingRight;
                        this.tryAttack(35);
                     } else {
                        this.setMotion(0.0F, 1, false);
                        this.decision = AppContext.Random2.nextInt(120) + 120;
                        this.tryAttack(25);
                     }
                  }

                  this.walkTimer = 0.0F;
               }
            } else {
               this.idleTimer += this.fpsScale / this.speedFactor;
               // When the idle time passes, rolls 5-9 turn around, walking resumes at 1.815 and an
               // attack follows 55 times in 100.
               if(this.idleTimer > this.decision) {
                  this.decision = AppContext.Random2.nextInt(10);
                  if(this.decision > 4) {
                     this.movingRight = !this.movingRight;
                  }

                  this.setMotion(1.815F, 0, true);
                  this.tryAttack(45);
                  this.idleTimer = 0.0F;
               }
            }

            // Turn around at the edges of the walking range.
            if(this.walkAnim.isRunning()) {
               // Keeps walking within x 350 to 690.
               if(this.drawX <= 350) {
                  this.movingRight = true;
               }

               if(this.drawX >= 690) {
                  this.movingRight = false;
               }
            }
         }
      }

      if(this.intro) {
         int introFrame = this.introAnim.getFrameIndex();
         // The intro starts once the boss is at x 620 or less, and only from its first frame.
         if(!this.introAnim.isRunning() && this.drawX <= 620 && introFrame == 0) {
            this.introAnim.setRunning(true);
         }

         this.introAnim.advance((long)this.frameDelay);
         this.reviveAnim.advance((long)this.frameDelay);
         // The revive effect starts when the intro reaches entry 2; entry 4 moves the scene from
         // mode 0 to 1.
         if(introFrame == 2 && !this.reviveAnim.isRunning()) {
            this.reviveAnim.setRunning(true);
         }

         if(introFrame == 4 && this.scene.getMode() == 0) {
            this.scene.setMode(1);
         }

         // After one pass the revive stops and the intro holds its last entry, 6, until the scene
         // reaches state 2.
         if(this.introAnim.hasLooped()) {
            this.reviveAnim.setRunning(false);
            this.reviveAnim.setFrameIndex(0);
            this.introAnim.setFrameIndex(6);
            this.introAnim.setRunning(false);
         }

         if(this.scene.getState() == 2) {
            this.intro = false;
            this.introAnim.releaseFrames();
            this.reviveAnim.releaseFrames();
            this.introAnim = null;
            this.reviveAnim = null;
            // Leaving the intro loads the walk frames with 110 ms timing, sets walking speed and
            // shifts the sprite 15 px right and 7 px down.
            this.walkAnim = AnimationTimeline.fromResource(Texture.load("assets/r_kassel.png"), 3, 110, 125, 110);
            this.walkAnim.addFrame(this.walkAnim.getFrame(1), 110L);
            this.speed = 1.815F * this.fpsScale;
            this.drawX += 15;
            this.drawY += 7;
         }
      }

      if(this.shootAnim != null) {
         this.shootAnim.advance((long)this.frameDelay);
         // While shooting, the hit box moves to drawX - 20, 32 px left of its walking place.
         this.bounds.setLocation(this.drawX - 20, this.drawY);
         // The rocket leaves on frame 3, once per loop.
         if(this.canShoot && this.shootAnim.getFrameIndex() == 3) {
            this.scene.spawnRocket(-30, this.drawX - 20, this.drawY - 15, false);
            this.canShoot = false;
            this.scene.playSound(R.raw.shoot, 1.0F, false);
         }

         // Each finished loop re-arms firing and uses up one shot; the volley ends and frees its
         // frames when none are left.
         if(this.shootAnim.hasLooped()) {
            this.canShoot = true;
            --this.shotsLeft;
            this.shootAnim.setFrameIndex(0);
            if(this.shotsLeft <= 0) {
               this.shootAnim.releaseFrames();
               this.shootAnim = null;
            }
         }
      }

      if(this.scene.getEnergy() <= 0) {
         // Death setup runs once: it stops any volley, undoes held contact and range values as
         // trackTarget would, and adds 5000 points.
         if(!this.dead) {
            this.scene.playSound(R.raw.boss3, 1.0F, false);
            this.dead = true;
            this.setMotion(0.0F, 1, false);
            Texture deathSheet = Texture.load("assets/d_kassel.png");
            this.deathAnim = AnimationTimeline.fromResource(deathSheet, 4, 180, 154, 150);
            this.deathAnim.pause();
            if(this.shootAnim != null) {
               this.shootAnim.setRunning(false);
               this.shootAnim.releaseFrames();
               this.shootAnim = null;
            }

            this.movingRight = false;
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
            this.scene.addScore(5000L);
            // The delay is 240 / speedFactor, e.g. 240 at factor 1 and 120 at factor 2, and is
            // ticked by 1 each update.
            this.exitThrottle = new Throttle((int)(240.0F / this.speedFactor));
         }

         if(this.dead) {
            this.deathAnim.advance((long)this.frameDelay);
            // After a delay, save progress and leave for the choose screen.
            if(this.exitThrottle.tick(1L)) {
               LevelProgress.updateLevelStars(AppContext.getActivity().getBaseContext(), this.scene.getScore(), this.scene.getElapsedMinutes());
               this.scene.setScreen(new ChooseScreen(this.activity));
            }

            // The death animation stops after one pass.
            if(this.deathAnim.hasLooped() && this.deathAnim.isRunning()) {
               this.deathAnim.setRunning(false);
            }
         }
      }

      // walkAnim is null during the intro, so it is only advanced afterwards.
      if(!this.intro) {
         this.walkAnim.advance((long)this.frameDelay);
      }

   }

   @Override
   public final void trackTarget(Rectangle player, boolean facingRight) {
      // No tracking when dead or when x is 805 or more.
      if(this.dead || this.positionX >= 805.0F) {
         return;
      }

      // tryAttack(-1) always passes its roll. Facing left is set after it, so a boss walking right
      // turns now and can start shooting on a later call.
      if(player.getMaxX() + 70 >= this.bounds.x) {
         this.tryAttack(-1);
         this.movingRight = false;
      }

      // Contact starts within 45 px: it records compareBounds with 1 and attacks; leaving
      // subtracts compareBounds with -1.
      if(player.getMaxX() + 45 >= this.bounds.x) {
         if(!this.inContact) {
            this.contactState = this.scene.compareBounds(this.bounds, player, 1);
            this.inContact = true;
            this.tryAttack(-1);
            this.movingRight = false;
         }
      } else if(this.inContact) {
         this.contactState -= this.scene.compareBounds(this.bounds, player, -1);
         this.inContact = false;
      }

      // Facing right, reach covers 137 px to the left of the boss. checkHit is asked once on entry
      // and a 1 is undone on leaving; a stale -1 is cleared first.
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

         // Facing left, reach runs width + 82 px (94 + 82 = 176) right of the boss's left edge.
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
      if(this.intro) {
         // The fallen-boss image shows only while the scene is still in mode 0.
         if(this.scene.getMode() == 0) {
            canvas.drawImage(this.fallenBoss, this.drawX - 193, 205);
         }

         canvas.drawImage(this.introAnim.getCurrentFrame(), this.drawX, this.drawY);
         if(this.reviveAnim.isRunning()) {
            // Revive frames are scaled from reviveSource into reviveDest.
            canvas.drawBitmapRect(this.reviveAnim.getCurrentFrame().getBitmap(), this.reviveSource, this.reviveDest);
         }
      }

      if(!this.intro) {
         if(this.deathAnim != null) {
            // Death and shooting frames are larger and drawn offset from the walking position.
            canvas.drawImage(this.deathAnim.getCurrentFrame(), this.drawX + 21, this.drawY - 29);
         } else if(this.shootAnim != null) {
            this.drawWithFlash(canvas, this.shootAnim, this.shootAnim.getCurrentFrame(), this.drawX - 45, this.drawY - 18);
         } else if(this.movingRight) {
            // Mirrored copies of the walk frames, used while moving right.
            if(this.mirroredFrames == null) {
               this.mirroredFrames = new Texture[4];

               for(int index = 0; index < 3; ++index) {
                  this.mirroredFrames[index] = this.walkAnim.getFrame(index).flipped();
               }

               this.mirroredFrames[3] = this.mirroredFrames[1];
            }

            this.drawWithFlash(canvas, this.walkAnim, this.mirroredFrames[this.walkAnim.getFrameIndex()], this.drawX + 12, this.drawY);
         } else {
            // Facing left releases the mirrored set, so turning right again rebuilds it.
            if(this.mirroredFrames != null) {
               for(int index = 0; index < 4; ++index) {
                  this.mirroredFrames[index].dispose();
                  this.mirroredFrames[index] = null;
               }

               this.mirroredFrames = null;
            }

            this.drawWithFlash(canvas, this.walkAnim, this.walkAnim.getCurrentFrame(), this.drawX, this.drawY);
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
