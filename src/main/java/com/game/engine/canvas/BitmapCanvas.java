package com.game.engine.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;

import com.a.a.graphics.Color;
import com.a.a.graphics.FontCache;
import com.a.a.graphics.Texture;
import com.game.engine.util.BitmapUtils;

import java.util.TreeMap;

/**
 * Draws onto one bitmap; after release() every drawing call returns without effect.
 */
public final class BitmapCanvas extends ScaleTable {

    private Bitmap bitmap;

    // Matrix values that mirror a bitmap horizontally.
    private float[] colorMatrix = {
            -1.0F, 0.0F, 0.0F,
            0.0F, 1.0F, 0.0F,
            0.0F, 0.0F, 1.0F
    };

    private Canvas canvas;

    private FontCache style;

    private Paint paint;

    private Rect clipRect;

    private Path path;

    private final Matrix matrix;

    private int width;

    private int height;

    private boolean released;

    private RectF rectF;

    private Rect tempRect;

    private Rect tempRect2;

    private TreeMap cache;

    private static final DashPathEffect DASH_EFFECT;

    private static final FontCache DEFAULT_STYLE;

    public BitmapCanvas(Bitmap param1) {
        this.bitmap = param1;
        this.matrix = new Matrix();
        if (this.paint == null) {
            this.paint = new Paint();
        }
        if (this.path == null) {
            this.path = new Path();
        }
        if (this.rectF == null) {
            this.rectF = new RectF();
        }
        if (this.tempRect == null) {
            this.tempRect = new Rect();
        }
        if (this.tempRect2 == null) {
            this.tempRect2 = new Rect();
        }
        if (this.canvas == null) {
            this.canvas = new Canvas(this.bitmap);
        } else {
            this.canvas.setBitmap(this.bitmap);
        }
        this.width = this.bitmap.getWidth();
        this.height = this.bitmap.getHeight();
        this.canvas.clipRect(0, 0, this.width, this.height);
        this.clipRect = this.canvas.getClipBounds();
        this.setStyle(DEFAULT_STYLE);
        // Saving after clipping to the bitmap bounds lets setClipRect restore this full clip when
        // a new clip has to grow.
        this.canvas.save(Canvas.CLIP_SAVE_FLAG);
        this.released = false;
    }

    /**
     * Arguments are left, top, width and height. An unchanged rect does nothing, and a smaller one
     * is intersected directly.
     */
    public final void setClipRect(int param1, int param2, int param3, int param4) {
        if (this.released) {
            return;
        }
        if (param1 != this.clipRect.left ||
                param1 + param3 != this.clipRect.right ||
                param2 != this.clipRect.top ||
                param2 + param4 != this.clipRect.bottom) {
            // Canvas clips can only shrink, so a rect reaching past the current one first restores
            // the saved full clip and saves it again. For example, with a clip of 0,0-100,100, the
            // call (10,10,50,50) just shrinks it, but going back to (0,0,100,100) needs the
            // restore.
            if (param1 < this.clipRect.left ||
                    param1 + param3 > this.clipRect.right ||
                    param2 < this.clipRect.top ||
                    param2 + param4 > this.clipRect.bottom) {
                this.canvas.restore();
                this.canvas.save(Canvas.CLIP_SAVE_FLAG);
            }

            this.clipRect.left = param1;
            this.clipRect.top = param2;
            this.clipRect.right = param1 + param3;
            this.clipRect.bottom = param2 + param4;
            this.canvas.clipRect(this.clipRect);
        }
    }

    /**
     * Returns the clip size, not the bitmap size; getWidth works the same way.
     */
    public final int getHeight() {
        return this.clipRect.bottom - this.clipRect.top;
    }

    public final int getWidth() {
        return this.clipRect.right - this.clipRect.left;
    }

    public final int getLeft() {
        return this.clipRect.left;
    }

    public final int getTop() {
        return this.clipRect.top;
    }

    public final void drawText(String text) {
        if (this.released) {
            return;
        }
        int flags = this.paint.getFlags();
        // Flag 1 is Paint.ANTI_ALIAS_FLAG. It replaces all flags only for this draw, which always
        // happens at the fixed point (5, 45).
        this.paint.setFlags(1);
        this.canvas.drawText(text, 5.0F, 45.0F, this.paint);
        this.paint.setFlags(flags);
    }

    public final Canvas getCanvas() {
        return this.canvas;
    }

    public final void drawBitmap(Bitmap param1, float param2, float param3) {
        if (this.released || param1 == null) {
            return;
        }
        this.canvas.drawBitmap(param1, param2, param3, this.paint);
    }

    public final void drawCachedBitmap(Bitmap param1, int param2, int param3, boolean param4) {
        Object object;
        if (this.released || param1 == null) {
            return;
        }
        int i = 30;
        if (this.cache == null) {
            this.cache = new TreeMap();
        }

        // The cache is emptied whole once it holds more than 30 mirrored copies.
        if (this.cache.size() > i) {
            this.cache.clear();
        }

        // Bitmaps with equal BitmapUtils.hash share one entry. A hit ignores param4, because that
        // flag only applied when the copy was made.
        int key = BitmapUtils.hash(param1);
        object = this.cache.get(key);
        if (object == null) {
            this.matrix.reset();
            this.matrix.setValues(this.colorMatrix);
            object = Bitmap.createBitmap(param1, 0, 0,
                    param1.getWidth(),
                    param1.getHeight(),
                    this.matrix, param4);

            this.cache.put(key, object);
        }

        this.canvas.drawBitmap((Bitmap) object, (float) param2, (float) param3, this.paint);
    }

    public final void drawBitmapRect(Bitmap param1, Rect param2, Rect param3) {
        if (this.released || param1 == null) {
            return;
        }
        // A null paint means the current color, alpha and filtering are not applied.
        this.canvas.drawBitmap(param1, param2, param3, null);
    }

    public final void setCanvas(Canvas param1) {
        if (this.released) {
            return;
        }
        this.canvas = param1;
        // The bitmap, width and height keep their old values; only the canvas and its clip change.
        // The color resets to opaque white (-1).
        this.clipRect = this.canvas.getClipBounds();
        this.paint.setColor(-1);
        this.setStyle(DEFAULT_STYLE);
        this.canvas.save(Canvas.CLIP_SAVE_FLAG);
    }

    public final void setColor(Color param1) {
        if (this.released) {
            return;
        }
        this.paint.setColor(param1.getRGB());
    }

    public final void setColor(int param1, int param2, int param3, int param4) {
        if (this.released) {
            return;
        }
        this.paint.setColor(Color.toRGB(param1, param2, param3, param4));
    }

    public final void setAlpha(float param1) {
        // Maps 0..1 to 0..255 by truncation, so 0.5 gives 127. Larger values wrap within the
        // alpha byte: 130 gives 126, and the fades that count 1 up to 250 go from 255 down to 6.
        int alpha = (int) (param1 * 255);
        if (this.released) {
            return;
        }
        this.paint.setAlpha(alpha & 0xFF);
    }

    public final void setStyle(FontCache param1) {
        Paint param;
        if (this.released) {
            return;
        }

        param = param1.getPaint();
        // Only text size, typeface and underline are copied, so the current color and alpha
        // survive a style change.
        if (this.paint != null) {
            this.paint.setTextSize(param1.getSize());
            this.paint.setTypeface(param.getTypeface());
            this.paint.setUnderlineText(param.isUnderlineText());
        } else {
            this.paint = new Paint(param);
        }

        this.style = param1;
    }

    public final void translate(float param1, float param2) {
        if (this.released) {
            return;
        }
        this.canvas.translate(param1, param2);
        // The clip moves opposite to the translation so it stays in the new coordinates;
        // translate(10, 0) turns a left edge of 0 into -10. Float offsets are truncated toward
        // zero.
        this.clipRect.left = (int) (this.clipRect.left - param1);
        this.clipRect.right = (int) (this.clipRect.right - param1);
        this.clipRect.top = (int) (this.clipRect.top - param2);
        this.clipRect.bottom = (int) (this.clipRect.bottom - param2);
    }

    public final void translate(int param1, int param2) {
        if (this.released) {
            return;
        }
        this.canvas.translate(param1, param2);
        this.clipRect.left = this.clipRect.left - param1;
        this.clipRect.right = this.clipRect.right - param1;
        this.clipRect.top = this.clipRect.top - param2;
        this.clipRect.bottom = this.clipRect.bottom - param2;
    }

    public final void drawImage(Texture param1, int param2, int param3) {
        if (param1 == null) {
            return;
        }
        this.drawBitmap(param1.getBitmap(), (float) param2, (float) param3);
    }

    public final void drawImageMatrix(Texture param1, Matrix param2) {
        if (this.released || param1 == null) {
            return;
        }
        // Filtering is on only for this draw and is left off afterwards, whatever it was before.
        this.paint.setFilterBitmap(true);
        this.canvas.drawBitmap(param1.getBitmap(), param2, this.paint);
        this.paint.setFilterBitmap(false);
    }

    /**
     * Makes a fresh mirrored copy on every call and recycles it once drawn, whereas
     * drawCachedImage keeps its copy.
     */
    public final void drawRecycled(Texture param1, int param2, int param3) {
        if (param1 == null) {
            return;
        }
        Bitmap param = param1.getBitmap();
        if (this.released || param == null) {
            return;
        }
        this.matrix.reset();
        this.matrix.setValues(this.colorMatrix);
        Bitmap param4 = Bitmap.createBitmap(param, 0, 0,
                param.getWidth(), param.getHeight(),
                this.matrix, false);
        this.canvas.drawBitmap(param4, (float) param2, (float) param3, this.paint);
        param4.recycle();
    }

    public final void drawCachedImage(Texture param1, int param2, int param3) {
        if (param1 == null) {
            return;
        }
        this.drawCachedBitmap(param1.getBitmap(), param2, param3, false);
    }

    public final void drawImageWithMatrix(Texture param1, Matrix param2) {
        if (this.released || param1 == null) {
            return;
        }
        this.canvas.drawBitmap(param1.getBitmap(), param2, this.paint);
    }

    public final Color getColor() {
        if (this.released) {
            return Color.BLACK;
        }
        return new Color(this.paint.getColor());
    }

    public final void fillRect(int param1, int param2, int param3, int param4) {
        if (this.released) {
            return;
        }
        this.canvas.drawRect(param1, param2, param1 + param3, param2 + param4, this.paint);
    }

    public final void clear() {
        if (this.released) {
            return;
        }
        // CLEAR sets every pixel inside the current clip to fully transparent.
        this.canvas.drawColor(0, PorterDuff.Mode.CLEAR);
    }

    public final void setAntiAlias(boolean param1) {
        if (this.released) {
            return;
        }
        this.paint.setAntiAlias(param1);
    }

    @Override
    public final String toString() {
        return getClass().getSimpleName();
    }

    public final boolean isReleased() {
        return this.released;
    }

    /**
     * The bitmap itself is not recycled, and rectF and the temporary rects are kept.
     */
    public final void release() {
        this.released = true;
        this.style = null;
        this.paint = null;
        this.path = null;
        this.canvas = null;
        if (this.cache != null) {
            this.cache.clear();
            this.cache = null;
        }
    }

    /**
     * Does nothing after release(). Otherwise it rebuilds missing helpers, re-clips to the bitmap
     * and pushes one more save.
     */
    public final void resume() {
        if (this.canvas == null || this.released) {
            return;
        }
        if (this.paint == null) {
            this.paint = new Paint();
        }
        if (this.path == null) {
            this.path = new Path();
        }
        if (this.rectF == null) {
            this.rectF = new RectF();
        }
        if (this.tempRect == null) {
            this.tempRect = new Rect();
        }
        if (this.tempRect2 == null) {
            this.tempRect2 = new Rect();
        }
        if (this.bitmap != null) {
            this.width = this.bitmap.getWidth();
            this.height = this.bitmap.getHeight();
            this.canvas.clipRect(0, 0, this.width, this.height);
        }
        this.clipRect = this.canvas.getClipBounds();
        this.setStyle(DEFAULT_STYLE);
        this.canvas.save(Canvas.CLIP_SAVE_FLAG);
    }

    static {
        DASH_EFFECT = new DashPathEffect(new float[]{5, 5}, 0);
        DEFAULT_STYLE = FontCache.getInstance();
    }
}
