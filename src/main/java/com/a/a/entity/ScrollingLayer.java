/*
 * Scrolls a ground strip as two 800-pixel tiles kept side by side, so the image wraps without a
 * gap across the 800-wide view. Mode 1 animates an 800x32 strip from a sprite sheet, mode 2
 * scrolls a static 84-high track image, and mode 3 skips both update and draw. update rewrites the
 * source and destination rectangles that draw then uses, so it must run first each frame.
 */
package com.a.a.entity;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.IxraRex.game.beyondthewar.GameScene;
import com.game.engine.animation.AnimationTimeline;
import com.a.a.graphics.Texture;
import com.game.engine.canvas.BitmapCanvas;

public final class ScrollingLayer {
  private GameScene game;
  private Texture trackImage;
  private AnimationTimeline sprite;
  private int mode;
  private float scale = 1.5F;

  private float[] offsets = new float[2];
  private Rect[] dstRects = new Rect[2];
  private Rect[] srcRects = new Rect[2];

  public ScrollingLayer(GameScene gameScene, int layerMode) {
    mode = layerMode;
    game = gameScene;
    // Mode 2 scrolls by this fps-scaled amount divided by the speed factor on each update.
    scale *= game.getFpsScale();

    if(mode == 1) {
      Texture spoondriftImage = Texture.load("assets/spoondrift.png");
      sprite = AnimationTimeline.fromResource(spoondriftImage, 4, 800, 32, 110);
      spoondriftImage.dispose();
      // Appending frames 3, 2 and 1 makes the four-frame animation play forward and then back.
      sprite.addFrame(sprite.getFrame(3), 110L);
      sprite.addFrame(sprite.getFrame(2), 110L);
      sprite.addFrame(sprite.getFrame(1), 110L);

      offsets[0] = 0.0F;
      offsets[1] = 800.0F;
      srcRects[0] = new Rect(0, 0, 800, 32);
      dstRects[0] = new Rect(0, 448, 800, 480);
      srcRects[1] = new Rect(0, 0, 800, 32);
      dstRects[1] = new Rect(800, 448, 1600, 480);
    }

    if(mode == 2) {
      offsets[0] = 0.0F;
      offsets[1] = 800.0F;
      srcRects[0] = new Rect(0, 0, 800, 84);
      dstRects[0] = new Rect(0, 396, 800, 480);
      srcRects[1] = new Rect(0, 0, 800, 84);
      dstRects[1] = new Rect(800, 396, 1600, 480);
      trackImage = Texture.load("assets/track.png");
    }
  }

  public void update() {
    if(mode != 3) {
      if(sprite != null) {
        sprite.advance((long) game.getFrameDelay());
      }

      if(mode == 2) {
        offsets[0] -= (scale / game.getSpeedFactor());
      }

      if(game.isSlowMotion()) {
        // In slow motion the move speed is added to the scroll, in both modes.
        offsets[0] -= game.getMoveSpeed();
      }

      // The second tile always sits one screen width beside the first
      if(offsets[0] < 0.0F) {
        offsets[1] = 800.0F + offsets[0];
      } else {
        offsets[1] = offsets[0] - 800.0F;
      }

      for(int i = 0; i < 2; i ++) {
        float x = offsets[i];
        Rect dst = dstRects[i];
        Rect src = srcRects[i];
        // A tile left of the origin is clipped. At x = -300, it draws source 300..800 into screen
        // 0..500.
        if(x <= 0.0F) {
          dst.left = 0;
          dst.right = (int) (800.0F + x);
          src.left = -(int) x;
          src.right = 800;
          // Tile has scrolled fully off screen: wrap it to the right
          if(x + 800.0F <= 0.0F) {
            offsets[i] = 800.0F;
            dstRects[i].left = 800;
            dstRects[i].right = 1600;
            srcRects[i].left = 0;
            srcRects[i].right = 800;
          }
        } else {
          // A tile right of the origin uses the full source and may extend past x 800.
          dst.left = (int) x;
          dst.right = (int) (x + 800.0F);
          src.left = 0;
          src.right = 800;
        }
      }
    }
  }

  public void draw(BitmapCanvas c) {
    if(mode != 3) {
      Bitmap image;
      if(mode == 1) {
        // Mode 1 draws the animation's current frame, and other modes draw the loaded track image.
        image = sprite.getCurrentFrame().getBitmap();
      } else {
        image = trackImage.getBitmap();
      }

      if(image != null) {
        for(int i = 0; i < 2; i ++) {
          c.drawBitmapRect(image, srcRects[i], dstRects[i]);
        }
      }
    }
  }
}
