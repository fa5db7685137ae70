/*
 * Draws onto a Bitmap through an Android Canvas, sharing one Paint across calls so that color,
 * alpha, anti-aliasing and text style set earlier carry into later draws. A tracked clip
 * rectangle, kept in the canvas's current translated coordinates, backs the size and position
 * getters and lets setClipRect widen the clip by restoring a saved state. The constructor,
 * setCanvas and resume each clip, apply the default style and push that saved state. Mirrored
 * draws flip bitmaps horizontally, and release turns every drawing call into a no-op.
 */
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

public final class BitmapCanvas extends ScaleTable {

    /**
     * Drawing target; its size sets the starting clip in the constructor and resume, and release
     * keeps it.
     */
    private Bitmap bitmap;

    // Matrix values that mirror a bitmap horizontally.
    private float[] mirrorValues = {
            -1.0F, 0.0F, 0.0F,
            0.0F, 1.0F, 0.0F,
            0.0F, 0.0F, 1.0F
    };

    private Canvas canvas;

    private FontCache style;

    private Paint paint;

    /**
     * Clip in the canvas's current coordinates: translate shifts it opposite to the move, and
     * setClipRect compares against it to decide whether a restore is needed.
     */
    private Rect clipRect;

    private Path path;

    private final Matrix matrix;

    private int width;

    private int height;

    private boolean released;

    private RectF rectF;

    private Rect tempRect;

    private Rect tempRect2;

    /**
     * Mirrored copies keyed by BitmapUtils.hash, created on first use and emptied wholesale once
     * it holds more than 30 entries.
     */
    private TreeMap<Integer, Bitmap> cache;

    private static final DashPathEffect DASH_EFFECT;

    private static final FontCache DEFAULT_STYLE;

    /**
     * Clips to the full bitmap, applies the default text style and saves that clip so a later
     * setClipRect can restore to it.
     */
    public BitmapCanvas(Bitmap bitmap) {
        this.bitmap = bitmap;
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
        this.canvas.save(Canvas.CLIP_SAVE_FLAG);
        this.released = false;
    }

    /**
     * Takes position and size, not corners: (10, 20, 30, 40) clips to left 10, top 20, right 40,
     * bottom 60. An unchanged rectangle does nothing.
     */
    public final void setClipRect(int x, int y, int width, int height) {
        if (this.released) {
            return;
        }
        if (x != this.clipRect.left ||
                x + width != this.clipRect.right ||
                y != this.clipRect.top ||
                y + height != this.clipRect.bottom) {
            // Canvas clips only shrink, so a rectangle reaching past any edge of the current one
            // first restores the saved state, then saves it again for the next widening: from
            // corners (10, 10)-(60, 60), asking for (0, 0, 100, 100) restores first, while (20,
            // 20, 20, 20) only intersects.
            if (x < this.clipRect.left ||
                    x + width > this.clipRect.right ||
                    y < this.clipRect.top ||
                    y + height > this.clipRect.bottom) {
                this.canvas.restore();
                this.canvas.save(Canvas.CLIP_SAVE_FLAG);
            }

            this.clipRect.left = x;
            this.clipRect.top = y;
            this.clipRect.right = x + width;
            this.clipRect.bottom = y + height;
            this.canvas.clipRect(this.clipRect);
        }
    }

    /**
     * Width and height come from the tracked clip, not the bitmap, so they shrink with setClipRect
     * and are kept by the int translate.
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
        // Anti-aliasing replaces all flags only for this draw, which always happens at the fixed
        // point (5, 45).
        this.paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.canvas.drawText(text, 5.0F, 45.0F, this.paint);
        this.paint.setFlags(flags);
    }

    public final Canvas getCanvas() {
        return this.canvas;
    }

    /**
     * Uses the shared paint, so the current alpha and filtering apply; the bitmap's top-left lands
     * at (x, y).
     */
    public final void drawBitmap(Bitmap bitmap, float x, float y) {
        if (this.released || bitmap == null) {
            return;
        }
        this.canvas.drawBitmap(bitmap, x, y, this.paint);
    }

    /**
     * Draws a horizontally mirrored copy made once and reused from the cache. With more than 30
     * entries the whole cache is emptied before the lookup, so at most 31 copies are held and the
     * call after the 31st is added starts empty even if its bitmap was cached.
     */
    public final void drawCachedBitmap(Bitmap bitmap, int x, int y, boolean filter) {
        if (this.released || bitmap == null) {
            return;
        }
        if (this.cache == null) {
            this.cache = new TreeMap<>();
        }

        if (this.cache.size() > 30) {
            this.cache.clear();
        }

        // Bitmaps with equal BitmapUtils.hash share one entry. A hit ignores filter, because that
        // flag only applied when the copy was made.
        int key = BitmapUtils.hash(bitmap);
        Bitmap mirrored = this.cache.get(key);
        if (mirrored == null) {
            this.matrix.reset();
            this.matrix.setValues(this.mirrorValues);
            // createBitmap applies the matrix and shifts the result back to the origin, so the
            // copy has the source's width and height.
            mirrored = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(),
                    bitmap.getHeight(),
                    this.matrix, filter);

            this.cache.put(key, mirrored);
        }

        this.canvas.drawBitmap(mirrored, x, y, this.paint);
    }

    /**
     * Scales the src region into dst with no paint, so the current alpha and anti-aliasing do not
     * apply.
     */
    public final void drawBitmapRect(Bitmap bitmap, Rect src, Rect dst) {
        if (this.released || bitmap == null) {
            return;
        }
        this.canvas.drawBitmap(bitmap, src, dst, null);
    }

    public final void setCanvas(Canvas canvas) {
        if (this.released) {
            return;
        }
        this.canvas = canvas;
        // The bitmap, width and height keep their old values; only the canvas and its clip change.
        // The color resets to opaque white.
        this.clipRect = this.canvas.getClipBounds();
        this.paint.setColor(android.graphics.Color.WHITE);
        this.setStyle(DEFAULT_STYLE);
        // Pushes a saved clip state on the new canvas for setClipRect to restore to.
        this.canvas.save(Canvas.CLIP_SAVE_FLAG);
    }

    public final void setColor(Color color) {
        if (this.released) {
            return;
        }
        this.paint.setColor(color.getRGB());
    }

    public final void setColor(int r, int g, int b, int a) {
        if (this.released) {
            return;
        }
        this.paint.setColor(Color.toRGB(r, g, b, a));
    }

    public final void setAlpha(float value) {
        // Maps 0..1 to 0..255 by truncation, so 0.5 gives 127. Larger values wrap within the
        // alpha byte: 130 gives 126, and the fades that count 1 up to 250 go from 255 down to 6.
        int alpha = (int) (value * 255);
        if (this.released) {
            return;
        }
        this.paint.setAlpha(alpha & 0xFF);
    }

    /**
     * With a paint present, copies only text size (from style.getSize()), typeface and underline
     * from the style's paint, so color, alpha and flags set earlier survive; only without a paint
     * is the whole style paint copied.
     */
    public final void setStyle(FontCache style) {
        Paint source;
        if (this.released) {
            return;
        }

        source = style.getPaint();
        if (this.paint != null) {
            this.paint.setTextSize(style.getSize());
            this.paint.setTypeface(source.getTypeface());
            this.paint.setUnderlineText(source.isUnderlineText());
        } else {
            this.paint = new Paint(source);
        }

        this.style = style;
    }

    /**
     * Moves the origin and shifts clipRect the opposite way, truncating each edge toward zero:
     * from (0, 0, 100, 100), translate(2.5, 0) gives left -2 and right 97, a width of 99.
     */
    public final void translate(float dx, float dy) {
        if (this.released) {
            return;
        }
        this.canvas.translate(dx, dy);
        this.clipRect.left = (int) (this.clipRect.left - dx);
        this.clipRect.right = (int) (this.clipRect.right - dx);
        this.clipRect.top = (int) (this.clipRect.top - dy);
        this.clipRect.bottom = (int) (this.clipRect.bottom - dy);
    }

    /**
     * Same shift without rounding: from (0, 0, 100, 100), translate(10, 20) gives (-10, -20, 90,
     * 80), keeping width and height at 100.
     */
    public final void translate(int dx, int dy) {
        if (this.released) {
            return;
        }
        this.canvas.translate(dx, dy);
        this.clipRect.left = this.clipRect.left - dx;
        this.clipRect.right = this.clipRect.right - dx;
        this.clipRect.top = this.clipRect.top - dy;
        this.clipRect.bottom = this.clipRect.bottom - dy;
    }

    public final void drawImage(Texture texture, int x, int y) {
        if (texture == null) {
            return;
        }
        this.drawBitmap(texture.getBitmap(), x, y);
    }

    public final void drawImageMatrix(Texture texture, Matrix matrix) {
        if (this.released || texture == null) {
            return;
        }
        // Filtering is on only for this draw and is left off afterward, whatever it was before.
        this.paint.setFilterBitmap(true);
        this.canvas.drawBitmap(texture.getBitmap(), matrix, this.paint);
        this.paint.setFilterBitmap(false);
    }

    /**
     * Builds a fresh mirrored copy on every call and recycles it right after drawing, so no copy
     * outlives the call.
     */
    public final void drawRecycled(Texture texture, int x, int y) {
        if (texture == null) {
            return;
        }
        Bitmap bitmap = texture.getBitmap();
        if (this.released || bitmap == null) {
            return;
        }
        this.matrix.reset();
        this.matrix.setValues(this.mirrorValues);
        Bitmap mirrored = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(),
                this.matrix, false);
        this.canvas.drawBitmap(mirrored, x, y, this.paint);
        mirrored.recycle();
    }

    public final void drawCachedImage(Texture texture, int x, int y) {
        if (texture == null) {
            return;
        }
        this.drawCachedBitmap(texture.getBitmap(), x, y, false);
    }

    /**
     * Unlike drawImageMatrix, leaves the paint's filter setting as it is.
     */
    public final void drawImageWithMatrix(Texture texture, Matrix matrix) {
        if (this.released || texture == null) {
            return;
        }
        this.canvas.drawBitmap(texture.getBitmap(), matrix, this.paint);
    }

    public final Color getColor() {
        if (this.released) {
            return Color.BLACK;
        }
        return new Color(this.paint.getColor());
    }

    public final void fillRect(int x, int y, int width, int height) {
        if (this.released) {
            return;
        }
        this.canvas.drawRect(x, y, x + width, y + height, this.paint);
    }

    public final void clear() {
        if (this.released) {
            return;
        }
        // CLEAR mode erases to fully transparent inside the current clip, ignoring the paint.
        this.canvas.drawColor(0, PorterDuff.Mode.CLEAR);
    }

    public final void setAntiAlias(boolean on) {
        if (this.released) {
            return;
        }
        this.paint.setAntiAlias(on);
    }

    @Override
    public final String toString() {
        return getClass().getSimpleName();
    }

    public final boolean isReleased() {
        return this.released;
    }

    /**
     * Drops the canvas, paint, style, path and cached copies but keeps the bitmap; since it also
     * sets released, a later resume returns at once.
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
     * Acts only on a live, unreleased canvas: re-creates missing helpers, re-clips to the bitmap,
     * resets the text style and pushes one more saved clip state, leaving earlier saves on the
     * stack.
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
        // Default text style applied by the constructor, setCanvas and resume.
        DEFAULT_STYLE = FontCache.getInstance();
    }
}
