package com.game.engine.animation;

import com.a.a.geometry.Rectangle;
import com.game.engine.canvas.BitmapCanvas;

public interface Animated
{
  public abstract Rectangle getFrame();

  public abstract int getWidth();

  public abstract int getHeight();

  public abstract boolean isFinished();

  public abstract void reset();

  public abstract void setFrame(com.a.a.geometry.Rectangle paramRectangle, boolean paramBoolean);

  public abstract void setListener(BitmapCanvas paramDrawableSubstance);

  public abstract void setPaused(boolean paramBoolean);
}
