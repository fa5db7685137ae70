package com.game.engine.animation;

public final class Point2D
{
  public float x;
  public float y;

  public Point2D(float paramFloat1, float paramFloat2)
  {
    this.x = paramFloat1;
    this.y = paramFloat2;
  }
}
