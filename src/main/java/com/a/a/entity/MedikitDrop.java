/*
 * Drops a medikit from above the screen that heals the player on contact. update lowers it each
 * frame and lands it at y 288 with a ground texture once it passes y 189, but only while its
 * hitbox centre lies outside the player's horizontal span. release marks it collected and frees
 * the image, and does nothing on a second call.
 */
package com.a.a.entity;

import com.IxraRex.game.beyondthewar.GameScene;
import com.game.engine.animation.Renderable;
import com.a.a.geometry.Rectangle;
import com.a.a.graphics.Texture;
import com.game.engine.canvas.BitmapCanvas;
import com.game.engine.math.Geometry;

public final class MedikitDrop implements Renderable {

	private boolean collected = false;
	private boolean falling = true;

	private float x,y;
	private int drawX,drawY;
	private float fallSpeed = 1.5f;
	private Texture image;

	private GameScene game;
	private Rectangle hitbox;

	public MedikitDrop(GameScene game, float startX, int level) {
		this.game = game;
		this.x = startX;
		this.y = -150f;

		image = Texture.load("assets/flyMedikit.png");
		// Hitbox offsets are applied in draw: 20,96 while falling and 12,0 once landed.
		hitbox = new Rectangle(x + 20,y + 96,56,52);
		drawX = (int) x;
		drawY = (int) y;
	}

	private void release() {
	  if(!collected) {
		collected = true;
		image.dispose();
		image = null;
	  }
	}

	@Override
	public final void update() {
		if(falling) {
		  y += fallSpeed * game.getFpsScale() / game.getSpeedFactor();
		  // Lands once it falls beside the player instead of onto him.
		  if((hitbox.getCenterX() > game.getPlayerBounds().x && hitbox.getCenterX() < game.getPlayerBounds().getMaxX()) == false)
			if(y > 189) {
		      image.dispose();
			  image = Texture.load("assets/Medikit.png");
			  falling = false;
			  y = 288;
			}

		  // A kit that never lands is released once it falls below the screen.
		  if(y > 480)
		    release();
		}

		if(game.isSlowMotion())
		   x -= game.getMoveSpeed();
		drawX = (int) x;
		drawY = (int) y;
	}

	@Override
	public final void checkHit(Rectangle target, boolean damaged, int frameIndex) {
		// Collecting gives a heal, 1000 points and a sound; the collected flag stops a second
		// pickup.
		if(Geometry.overlaps(hitbox, target) && !collected) {
		  game.heal();
		  game.addScore(1000L);
		  release();
		  game.playMusic("se/medikit.ogg");
		}
	}

	@Override
	public final void draw(BitmapCanvas g) {
		if(falling)
		  hitbox.setLocation(drawX + 20,drawY + 96);
		else {
		  hitbox.setLocation(drawX + 12,drawY);
		  if(x < -88)
		    release();
		}
		g.drawImage(image,drawX,drawY);
	}

	@Override
	public final boolean isFinished() {
		return collected;
	}

	@Override
	public final int getKind() {
		return -99;
	}

	@Override
	public final Rectangle getBounds() {
		return hitbox;
	}
}
