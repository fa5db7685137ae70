/*
 * Mutable pair of float coordinates with public fields and no behavior.
 */
package com.game.engine.animation;

public final class Point2D
{
  public float x;
  public float y;

  public Point2D(float x, float y)
  {
    this.x = x;
    this.y = y;
  }
}
