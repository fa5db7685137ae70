/*
 * Contract for objects that take damage from a hit box, track a target rectangle and its facing,
 * draw to a BitmapCanvas, and take an anchor array. They also report a level id and whether they
 * are finished.
 */
package com.game.engine.animation;

import com.a.a.geometry.Rectangle;
import com.game.engine.canvas.BitmapCanvas;

public interface Tileable {
  public abstract boolean takeHit(Rectangle hitBox, int damage);
  public abstract void trackTarget(Rectangle target, boolean facingRight);
  public abstract void draw(BitmapCanvas canvas);
  public abstract void setAnchor(int[] anchor);

  public abstract void update();
  
  public abstract int getLevelId();
  public abstract boolean isFinished();
}
