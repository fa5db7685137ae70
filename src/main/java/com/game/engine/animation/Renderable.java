/*
 * Contract for drawable objects that update each tick and report when they are finished. checkHit
 * tests a target rectangle together with a facing flag and a kind.
 */
package com.game.engine.animation;

import com.a.a.geometry.Rectangle;
import com.game.engine.canvas.BitmapCanvas;

public interface Renderable
{
  public abstract Rectangle getBounds();

  public abstract int getKind();

  public abstract boolean isFinished();

  public abstract void checkHit(Rectangle target, boolean facingRight, int kind);

  public abstract void draw(BitmapCanvas canvas);

  public abstract void update();
}
