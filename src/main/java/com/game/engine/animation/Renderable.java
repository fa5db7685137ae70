package com.game.engine.animation;

import com.a.a.geometry.Rectangle;
import com.game.engine.canvas.BitmapCanvas;

public interface Renderable
{
  public abstract Rectangle getFrame();

  public abstract int getFrameIndex();

  public abstract boolean isLoop();

  public abstract void setFrame(com.a.a.geometry.Rectangle paramRectangle, boolean paramBoolean, int paramInt);

  public abstract void setListener(BitmapCanvas paramDrawableSubstance);

  public abstract void update();
}
