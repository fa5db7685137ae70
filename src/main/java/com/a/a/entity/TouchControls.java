/*
 * Turns multi-touch input into a floating joystick, a shoot button held down to fire and a grenade
 * button with a refill cooldown. Touch-downs and moves both go through handlePress, which claims
 * the stick or the shoot button for a pointer id, and onTouchUp releases them by that id. The
 * stick offset becomes a direction code passed to the scene's moveHero, and update drains the
 * grenade cooldown that draw shows as a two-part button.
 */
package com.a.a.entity;

import android.graphics.Rect;

import com.IxraRex.game.beyondthewar.GameScene;
import com.a.a.graphics.Texture;
import com.game.engine.canvas.BitmapCanvas;
import com.game.engine.math.BitmapKeys;
import com.game.engine.math.FastMath;

public final class TouchControls {
	/**
	 * The farthest the knob is drawn from the stick centre, in pixels.
	 */
	private static int joyRadius = 50;
	public boolean joyActive = false,shootPressed = false,grenadePressed = false;

	private boolean grenadeActive = false;
    private int stickX = 103,stickY = 400,grenadeDrawY = 460;
	private float stickDrawX = 103,stickDrawY = 400,grenadeCooldown = 75.0f;

	private int joyPointer = -1,shootPointer = -1;
	private boolean directionSent = false;

    private Rect grenadeSrc,grenadeDst;
    private Texture stickImages[] = new Texture[2];
	private Texture shootImages[] = new Texture[2];
	private Texture grenadeImages[] = new Texture[2];

	private GameScene game;

	public TouchControls(GameScene game) {
		this.game = game;

		stickImages = BitmapKeys.splitFile("assets/arrowkey.png",128,128);
		shootImages = BitmapKeys.splitFile("assets/shootbutton.png",128,128);
		grenadeImages = BitmapKeys.splitFile("assets/grenadebutton.png",75,75);

		grenadeSrc = new Rect(0,0,75,75);
		grenadeDst = new Rect(555,grenadeDrawY,630,grenadeDrawY);
		// On layer set 1 the stick is visible from the start, at its default centre and with no
		// pointer claimed.
		if(this.game.getLevel() == 1)
		  joyActive = true;
	}

	// Moves the stick knob and maps its offset to a movement direction.
	private void updateDirection(float x, float y) {
		double rad;
		double dist;
		float length;

		// The distance from the stick centre.
		length = (float) Math.sqrt(Math.pow(x - stickX, 2) + Math.pow(stickY - y, 2));

		// acos gives 0 to pi measured from the right; the angle is negated when the touch is above
		// the centre, because screen y grows downward. At the exact centre length is 0 and rad is
		// NaN, but dist 0 falls in the dead zone.
		rad = (float) Math.acos((x - stickX) / length);

		rad = (y < stickY) ? -rad : rad;
		dist = Math.sqrt(Math.pow(stickX - ((int) x), 2) + Math.pow(stickY - ((int) y), 2));

		if (dist >= joyRadius) {
			stickDrawX = stickX + (float) (joyRadius * Math.cos(rad));
			stickDrawY = stickY + (float) (joyRadius * Math.sin(rad));
		} else {
			stickDrawX = (int) x;
			stickDrawY = (int) y;
		}

		int control  = 0;

		// Below 5 pixels control stays 0. Example: a touch 20 pixels straight above the centre
		// gives rad -pi/2, which lies in the -1.963 to -1.178 sector, and 20 > 15 yields 2. A
		// touch 20 pixels to the right gives rad 0 and yields 1. Touches outside every listed
		// sector give -1.
		if(dist >= 5) {
		  if (rad >= -0.39269908169872414 && rad < 0.7853981633974483)
	        control = 1;
		  else if(rad >= 0.7853981633974483 && rad < 2.356194490192345) {
		    if (dist > 30)
		      control = 3;
		  } else if(rad >= -1.9634954084936207 && rad < -1.1780972450961724) {
			if (dist > 15)
			  control = 2;
		  } else if(rad >= -1.1780972450961724 && rad < -0.39269908169872414) {
			if (dist > 15)
			  control = 5;
		  } else if(rad >= -2.748893571891069 && rad < -1.9634954084936207) {
			if (dist > 15)
			  control = -2;
		  } else
		    control = -1;
		}

		game.moveHero(control);
	}

	// Handles a touch at x, y for the stick, shoot and grenade buttons.
	private void handlePress(float x, float y, int pointer) {
		// A new stick is only placed within 250 pixels of the bottom-left corner and while none is
		// active, with its centre clamped to x at least 64 and y at most 415.
		if (FastMath.distance(x, y, 0, 480) <= 250 &&
				joyActive == false) {
			if (x < 64)
				x = 64;
			if (y > 480 - 65)
				y = 480 - 65;
			joyActive = true;
			joyPointer = pointer;
			stickX = (int)x;
			stickY = (int)y;
			stickDrawX = x;
			stickDrawY = y;
		}
		if(((x >= 668 && x <= 780) && (y >= 348 && y <= 460)) && shootPressed == false) {
		  shootPressed = true;
		  shootPointer = pointer;
		}

		// A pointer that moves off the shoot button releases it.
		if(shootPressed && shootPointer == pointer) {
		  if((x >= 668 && x <= 780) && (y >= 348 && y <= 460))
			return;
		  shootPressed = false;
		  shootPointer = -1;
		}

		// A grenade can only be armed with a full cooldown of 75.
		if (!grenadePressed && ((x >= 555 && x <= 630) && (y >= 385 && y <= 480 - 20)) && grenadeCooldown == 75)
			grenadePressed = true;
		
		// directionSent is set after the first call and not cleared here, so later steering comes
		// from onTouchMove.
		if (joyActive && !directionSent) {
			updateDirection(x, y);
			directionSent = true;
		}
	}

	public final void update() {
		if(grenadePressed && !grenadeActive)
		  grenadeActive = true;

		if(grenadeActive) {
		  // Example at both factors 1: 75 / 0.15 = 500 updates to refill.
		  grenadeCooldown -= 0.15f * game.getFpsScale() / game.getSpeedFactor();
		  grenadeDrawY = 385 + (int) grenadeCooldown;

		  if(grenadeCooldown <= 0) {
		    grenadeCooldown = 75;
		    grenadeDrawY = 460;
			grenadePressed = false;
			grenadeActive = false;
		  }
		}
	}

	public final void onTouchDown(float x, float y, int index) {
		handlePress(x,y,index);
	}

	public final void onTouchUp(int index) {
		// Lifting the stick's pointer hides the stick, stops the hero and re-centres the stick.
		if (index == joyPointer) {
			joyActive = false;
			joyPointer = -1;
			game.moveHero(0);
			stickX = 103;
			stickY = 400;
			stickDrawX = 103;
			stickDrawY = 400;
		}

		if (index == shootPointer) {
		  shootPressed = false;
		  shootPointer = -1;
		}
	}

	public final void draw(BitmapCanvas g) {
		if(joyActive) {
		  g.drawImage(stickImages[0],stickX - 64,stickY - 64);
		  g.drawImage(stickImages[1],((int) stickDrawX) - 64,((int) stickDrawY) - 64);
		}

		g.drawImage((shootPressed ? shootImages[0] : shootImages[1]),735 - 75,(480 - 75) - 65);
		
		// The button is split at the cooldown row. Example: with cooldown 30 the draw Y is 415, so
		// rows 0 to 30 of image 1 fill 385 to 415 and rows 30 to 75 of image 0 fill 415 to 460.
		if(grenadeActive) {
			grenadeSrc.top = 0;
			grenadeDst.top = 385;
			grenadeSrc.bottom = (int) grenadeCooldown;
			grenadeDst.bottom = grenadeDrawY;
			g.drawBitmapRect(grenadeImages[1].toBitmap(), grenadeSrc, grenadeDst);

			grenadeSrc.top = (int) grenadeCooldown;
			grenadeDst.top = grenadeDrawY;
			grenadeSrc.bottom = 75;
			grenadeDst.bottom = 460;
			g.drawBitmapRect(grenadeImages[0].toBitmap(), grenadeSrc, grenadeDst);
		} else
		 g.drawImage((grenadePressed ? grenadeImages[1] : grenadeImages[0]),555,385);
	}

	/**
	 * Clears only the stick and shoot state; the grenade cooldown and pointer ids are left
	 * unchanged.
	 */
	public final void reset(boolean init) {
	  stickX = 103;
	  stickY = 400;
	  stickDrawX = 103;
	  stickDrawY = 400;
	  joyActive = false;
	  shootPressed = false;
	}

	public final void onTouchMove(float x, float y, int index) {
		handlePress(x,y,index);

		if (joyActive && index == joyPointer)
			updateDirection(x, y);
	}
}
