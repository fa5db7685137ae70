/*
 * Moves a bullet sprite horizontally at a fixed speed and reports when it is spent. The
 * constructor sets the direction by negating the velocity and mirroring the texture for leftward
 * shots. Each update advances x, draw renders at the truncated position and then moves the hitbox
 * there, and checkHit or setHit mark the bullet as hit. It is finished once hit or once x leaves
 * the range -45 to 800.
 */
package com.a.a.entity;

import com.IxraRex.game.beyondthewar.GameScene;
import com.game.engine.animation.Animated;
import com.a.a.geometry.Rectangle;
import com.a.a.graphics.Texture;
import com.game.engine.canvas.BitmapCanvas;
import com.game.engine.math.Geometry;

/**
 * Straight-moving bullet.
 */
public final class Bullet2 implements Animated {

	private boolean hit = false;

	private int damage;
	private float velocity;
	private int drawX,drawY;
	private Texture image;
	private float x,y;
	private float timeScale = 1.0f;
	private boolean movingRight = false;

	private GameScene game;
	private Rectangle hitbox;

	public Bullet2(GameScene game, int level, float startX, float startY,
			boolean movingRight) {
		this.game = game;
		this.x = startX;
		this.y = startY;

		image = Texture.load("assets/mp5bullet.png");
		// Per-frame speed scaled by the fps factor; update also divides it by the speed factor, so
		// a factor of 2 halves each step.
		velocity = 9.5f * this.game.getFpsScale();
		damage = 1;
		hitbox = new Rectangle(x, y, image.getWidth(), image.getHeight());
		this.movingRight = movingRight;

		if(!this.movingRight) {
			velocity = -velocity;
			image = image.flipped();
		}
		drawX = (int) x;
		drawY = (int) y;
	}

	@Override
	public final void update() {
		timeScale = game.getSpeedFactor();
		if(game.isSlowMotion()) {
		  if (movingRight)
		    x += (velocity/timeScale) + game.getMoveSpeed();
		  else
		    x += (velocity/timeScale) - game.getMoveSpeed();
		} else
			x += velocity/timeScale;
		drawX = (int) x;
		drawY = (int) y;
	}

	@Override
	public final void checkHit(Rectangle target, boolean damaged) {
		if(Geometry.overlaps(hitbox, target))
		  hit = true;
	}

	@Override
	public final void draw(BitmapCanvas g) {
	  g.drawImage(image,drawX,drawY);
	  // The hitbox only moves here, so checkHit tests the position from the last draw, two pixels
	  // left of the image.
	  hitbox.setLocation(drawX - 2, drawY);
	}

	@Override
	public final void setHit(boolean hit) {
		// A hit is sticky: passing false never clears an earlier hit.
		this.hit = hit || this.hit;
	}

	@Override
	public final boolean isFinished() {
		return (x > 800 || x < -45 || hit);
	}

	@Override
	public final Rectangle getBounds() {
		return hitbox;
	}

	@Override
	public final int getKind() {
		return 1;
	}

	@Override
	public final int getDamage() {
		return damage;
	}
}
