package com.game.engine.animation;

import com.a.a.geometry.Rectangle;
import com.game.engine.canvas.BitmapCanvas;

public interface Tileable {
  public abstract boolean canPlace(Rectangle paramRectangle, int paramInt);
  public abstract void setFrame(Rectangle paramRectangle, boolean paramBoolean);
  public abstract void setListener(BitmapCanvas paramDrawableSubstance);
  public abstract void setOffsets(int[] paramArrayOfInt);

  public abstract void reset();
  
  public abstract int getState();
  public abstract boolean isLoop();
}
