/*
 * A hanging hazard that waits near the top edge, trembling at random intervals, then drops under
 * gravity when a tracked rectangle comes within a random trigger distance, damaging the hero at
 * most once. checkHit() starts the fall and applies damage. update() runs the fall, the trembling
 * and slow-motion scrolling, and moves the hit box with the current drift. Past y 218 it is
 * clamped there and its animation started when the player-bounds test holds. One animation loop,
 * or passing y 480, marks it dead, and isFinished() then reports the removal to the game.
 */
package com.a.a.entity;

import com.IxraRex.game.beyondthewar.GameScene;
import com.game.engine.animation.Animated;
import com.game.engine.animation.AnimationTimeline;
import com.a.a.geometry.Rectangle;
import com.a.a.graphics.Texture;
import com.engine.core.app.AppContext;
import com.game.engine.canvas.BitmapCanvas;
import com.game.engine.time.Throttle;
import com.game.engine.math.Geometry;

public final class Frazil implements Animated {
   private float posX;
   private float posY;
   private boolean dead;
   private boolean falling;
   private boolean flutter;
   private float speedScale;
   private float baseSpeed;
   private float gravity;
   private float fallSpeed;
   private int sway;
   private Rectangle hitBox;
   private Throttle timer;
   private AnimationTimeline anim;
   private GameScene game;
   private boolean scored;
   private int drift;

   public Frazil(GameScene game, float x) {
      this.dead = false;
      this.falling = false;
      this.flutter = false;
      this.speedScale = 1.0F;
      this.gravity = 0.25F;
      this.fallSpeed = 4.5F;
      this.scored = false;
      this.game = game;
      this.game = game;
      this.baseSpeed = this.game.getFpsScale();
      Texture sheet = Texture.load("assets/frazil.png");
      this.anim = AnimationTimeline.fromResource(sheet, 3, 170, 140, 100);
      this.anim.setRunning(false);
      this.anim.pause();
      sheet.dispose();
      this.posX = x;
      // Starts above the top edge, between y -39 and -5; sway is a trigger distance from -200 to
      // 199 px.
      this.posY = (float)(-AppContext.Random2.nextInt(35) - 5);
      this.sway = AppContext.Random2.nextInt(400) - 200;
      this.timer = new Throttle(300L);
      // The hit box is 30 by 116 and sits 60 px right of the drawn position.
      this.hitBox = new Rectangle(this.posX + 60.0F, this.posY + 3.0F, 30, 116);
   }

   @Override
   public final void update() {
      this.speedScale = this.game.getSpeedFactor();
      this.anim.advance((long)this.game.getFrameDelay());
      if (this.falling) {
         // Position advances by fallSpeed before fallSpeed grows by gravity, both scaled by fps
         // scale over speed factor; with both at 1 the first steps move 4.5, then 4.75 px.
         this.posY += this.baseSpeed * this.fallSpeed / this.speedScale;
         this.fallSpeed += this.gravity * this.baseSpeed / this.speedScale;
      } else if (this.posY < 218.0F && this.timer.tick(1L)) {
         // Alternate between short trembling phases and longer calm phases
         this.flutter = !this.flutter;
         if (this.flutter) {
            // Trembling intervals are 30 to 59, calm ones 240 to 599.
            this.timer.setInterval(AppContext.Random2.nextInt(30) + 30);
         } else {
            this.timer.setInterval(AppContext.Random2.nextInt(360) + 240);
         }
      }

      if (this.flutter) {
         // While trembling, drift jitters between -2 and 2 px each update; its last value stays
         // after trembling stops, still offsetting the drawing and the hit box.
         this.drift = AppContext.Random2.nextInt(5) - 2;
      }

      if (this.game.isSlowMotion()) {
         this.posX -= this.game.getMoveSpeed();
      }

      // Stopping at 218 and running the animation only once means the loop check below can end the
      // object after landing.
      if ((this.game.getPlayerBounds().x >= this.hitBox.x || this.game.getPlayerBounds().getMaxX() <= this.hitBox.getMaxX()) && this.posY > 218.0F && !this.anim.isRunning()) {
         this.posY = 218.0F;
         this.anim.setRunning(true);
         this.falling = false;
      }

      if (this.anim.hasLooped() && !this.dead) {
         this.dead = true;
      }

      if (this.posY > 480.0F) {
         this.dead = true;
      }

      this.hitBox.setLocation((int)this.posX + 60 + this.drift, (int)this.posY + 3);
   }

   @Override
   public final void checkHit(Rectangle other, boolean damaging) {
      if (!this.dead) {
         // Start falling once the target comes within the random trigger distance
         if (this.hitBox.x - other.getMaxX() <= this.sway && !this.falling && !this.anim.isRunning()) {
            // The fall starts when the gap from other's right edge to hitBox.x is at most sway;
            // e.g. sway 150 triggers within 150 px, while a negative sway needs other to reach
            // past hitBox.x by that much.
            this.falling = !this.falling;
            this.flutter = false;
         }

         // scored limits damage to one hit per object.
         if (Geometry.overlaps(this.hitBox, other) && !this.scored && damaging) {
            this.scored = true;
            this.game.damageHero(1);
         }

      }
   }

   @Override
   public final void setHit(boolean hit) {
   }

   @Override
   public final void draw(BitmapCanvas canvas) {
      if (!this.dead) {
         canvas.drawImage(this.anim.getCurrentFrame(), (int)this.posX + this.drift, (int)this.posY);
      }

   }

   @Override
   public final Rectangle getBounds() {
      return this.hitBox;
   }

   @Override
   public final int getKind() {
      return -20;
   }

   @Override
   public final int getDamage() {
      return 1;
   }

   @Override
   public final boolean isFinished() {
      // When dead, this call also reports the removal to the game, releases the frames and clears
      // the animation before returning true.
      if (this.dead) {
         this.game.decrementAirfish();
         this.anim.releaseFrames();
         this.anim = null;
      }

      return this.dead;
   }
}
