/*
 * A horizontally moving projectile. Its texture, speed and damage are picked by a negative kind
 * code in the constructor, and all of them are mirrored when the bullet is flipped. Each update()
 * moves posX by the frame-rate-scaled velocity divided by the game's speed factor. draw() paints
 * the image and also moves the hit box to the truncated screen position, so checkHit() tests the
 * position from the last draw(). Any collision marks the bullet hit, which ends it through
 * isFinished(), as does leaving the horizontal span from minus the image width to 800.
 */
package com.a.a.entity;

import com.IxraRex.game.beyondthewar.GameScene;
import com.game.engine.animation.Animated;
import com.a.a.geometry.Rectangle;
import com.a.a.graphics.Texture;
import com.game.engine.canvas.BitmapCanvas;
import com.game.engine.math.Geometry;

public final class Bullet implements Animated {
   private Texture image;
   private Rectangle hitBox;
   private int kind;
   private int damage;
   private boolean flipped;
   private boolean hit;
   private float posX;
   private float posY;
   private float velocityX;
   private int screenX;
   private int screenY;
   private float speedScale;
   private float baseSpeed;
   private GameScene game;
   float offset;

   public Bullet(GameScene game, int kind, float x, float y, boolean flipped) {
      this.speedScale = 1.0F;
      this.hit = false;
      this.offset = 0.0F;
      this.game = game;
      this.baseSpeed = this.game.getFpsScale();
      this.kind = kind;
      // Each speed is a multiple of the fps scale; e.g. a scale of 1.5 gives kind -1 a velocity of
      // -13.5. Any kind outside -5..-1 leaves image null, so the hit box lines below throw.
      switch(this.kind) {
      case -5:
         this.image = Texture.load("assets/recruitbt.png");
         this.velocityX = this.baseSpeed * -7.0F;
         this.damage = 1;
         break;
      case -4:
         this.image = Texture.load("assets/armouredbt.png");
         this.velocityX = -8.0F * this.baseSpeed;
         this.damage = 1;
         break;
      case -3:
         this.image = Texture.load("assets/boss2bt.png");
         this.velocityX = this.baseSpeed * -7.0F;
         this.damage = 1;
         break;
      case -2:
         this.image = Texture.load("assets/d_bullet.png");
         this.velocityX = this.baseSpeed * -7.0F;
         this.damage = 1;
         break;
      case -1:
         this.image = Texture.load("assets/skinnybullet.png");
         this.velocityX = -9.0F * this.baseSpeed;
         this.damage = 1;
      }

      // Kind -4 gets a hit box 8 pixels shorter than its image.
      if (this.kind == -4) {
         this.hitBox = new Rectangle(x, y, this.image.getWidth(), this.image.getHeight() - 8);
      } else {
         this.hitBox = new Rectangle(x, y, this.image.getWidth(), this.image.getHeight());
      }

      this.posX = x;
      this.posY = y;
      this.flipped = flipped;
      // Base velocities are negative, so an unflipped bullet travels left; flipping negates the
      // velocity to travel right and mirrors the texture to match.
      if (this.flipped) {
         this.velocityX = -this.velocityX;
         this.image = this.image.flipped();
      }

      this.screenX = (int)this.posX;
      this.screenY = (int)this.posY;
   }

   @Override
   public final void update() {
      this.speedScale = this.game.getSpeedFactor();
      // In slow motion the scroll move speed is added for a flipped bullet and subtracted
      // otherwise; e.g. velocity -7, speed factor 2 and move speed 3 move an unflipped bullet by
      // -3.5 - 3 = -6.5 per update.
      if (this.game.isSlowMotion()) {
         if (this.flipped) {
            this.posX += this.velocityX / this.speedScale + this.game.getMoveSpeed();
         } else {
            this.posX += this.velocityX / this.speedScale - this.game.getMoveSpeed();
         }
      } else {
         this.posX += this.velocityX / this.speedScale;
      }

      this.screenX = (int)this.posX;
      this.screenY = (int)this.posY;
   }

   @Override
   public final void checkHit(Rectangle other, boolean damaging) {
      // Any overlap ends the bullet, but the hero is damaged only when damaging is true.
      if (Geometry.overlaps(this.hitBox, other)) {
         this.hit = true;
         if (damaging) {
            this.game.damageHero(this.damage);
         }
      }

   }

   @Override
   public final void setHit(boolean hit) {
   }

   @Override
   public final void draw(BitmapCanvas canvas) {
      canvas.drawImage(this.image, this.screenX, this.screenY);
      this.hitBox.setLocation(this.screenX, this.screenY);
   }

   @Override
   public final Rectangle getBounds() {
      return this.hitBox;
   }

   @Override
   public final int getKind() {
      return this.kind;
   }

   @Override
   public final int getDamage() {
      return this.damage;
   }

   @Override
   public final boolean isFinished() {
      return this.posX > 800.0F || this.posX < -this.image.getWidth() || this.hit;
   }
}
