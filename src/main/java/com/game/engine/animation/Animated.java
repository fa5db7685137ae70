/*
 * Contract for game objects that move and can hit things. Callers update each one, draw it, test
 * it against a target rectangle with checkHit, and drop it once isFinished is true.
 */
package com.game.engine.animation;

import com.a.a.geometry.Rectangle;
import com.game.engine.canvas.BitmapCanvas;

public interface Animated
{
  public abstract Rectangle getBounds();

  public abstract int getKind();

  public abstract int getDamage();

  public abstract boolean isFinished();

  public abstract void update();

  public abstract void checkHit(Rectangle target, boolean damaging);

  public abstract void draw(BitmapCanvas canvas);

  public abstract void setHit(boolean hit);
}
