/*
 * Records a touch path as evenly spaced points while the scene reports a grenade held. It draws
 * the path as dots that widen from the newest end and taper toward the oldest, and on release
 * hands the release point and the press point to the scene. onPress() claims one pointer, onDrag()
 * extends the path only for that pointer, and onRelease() frees it. trim() drops the oldest points
 * so the trail shortens with each call.
 */
package com.a.a.entity;

import android.graphics.Paint;

import com.IxraRex.game.beyondthewar.GameScene;
import com.game.engine.animation.Point2D;
import com.game.engine.canvas.BitmapCanvas;
import com.game.engine.math.FastMath;

import java.util.ArrayList;

public final class TrailRenderer
{
    private Paint paint;
    private Point2D movePoint;
    private GameScene game;
    private boolean touching;
    private Point2D releasePoint;
    private float fadeRate;
    private int pointCount;
    private int pointerId;
    private ArrayList points;
    private Point2D lastTouch;
    private Point2D prevPoint;
    private float trailWidth;
    
    public TrailRenderer(final GameScene game) {
        this.trailWidth = 0.2f;
        this.fadeRate = 0.1f;
        this.pointCount = 0;
        this.points = new ArrayList();
        this.paint = new Paint();
        // -1 means no pointer is claimed.
        this.pointerId = -1;
        this.touching = false;
        this.game = game;
        this.prevPoint = new Point2D(445.0f, 346.0f);
        this.paint.setAntiAlias(true);
        // Color -1 is opaque white as an Android ARGB int.
        this.paint.setColor(-1);
    }
    
    public final void trim() {
        if (this.points.size() == 0) {
            return;
        }
        // At 20 points or more, trim() removes (int)(9 × fps scale ÷ speed factor) of the oldest
        // points, which is 9 when both are 1, then caps the list at 350. Below 20 points, it
        // removes exactly one per call.
        if (this.points.size() >= 20) {
            for (int i = 0; i < (int)(9.0f * this.game.getFpsScale() / this.game.getSpeedFactor()) && this.points.size() > 0; ++i) {
                this.points.remove(0);
                --this.pointCount;
            }
            while (this.pointCount > 350) {
                this.points.remove(0);
                this.pointCount = this.points.size();
            }
        }
        else {
            for (int k = 0; k <= 0 && this.points.size() > 0; ++k) {
                this.points.remove(0);
                --this.pointCount;
            }
        }
    }
    
    public final void addPoint(final float x, final float y) {
        this.movePoint = new Point2D(x, y);
        final float distance = FastMath.distance(this.prevPoint.x, this.prevPoint.y, this.movePoint.x, this.movePoint.y);
        // Fill the gap from the previous point with one point per unit of distance
        if (distance > 1.0f) {
            // Points run from prevPoint toward the new point in steps of 1/distance and exclude
            // the new point itself. For example, moving from (0,0) to (3.5,0) adds x 0, 1 and 2. A
            // move of 1 or less adds nothing but still advances prevPoint.
            for (int count = (int)distance, i = 0; i < count; ++i) {
                final float dx = this.movePoint.x - this.prevPoint.x;
                final float dy = this.movePoint.y - this.prevPoint.y;
                final float fraction = i / distance;
                this.points.add(new Point2D(this.prevPoint.x + dx * fraction, this.prevPoint.y + dy * fraction));
            }
        }
        this.pointCount = this.points.size();
        this.prevPoint = this.movePoint;
    }
    
    public final void onPress(final float x, final float y, final int pointerId) {
        // Ignore touches on the on-screen controls
        if (FastMath.distance(x, y, 0.0f, 480.0f) <= 320.0f) {
            return;
        }
        if (x >= 668.0f && y >= 348.0f) {
            return;
        }
        // Records only while game.isGrenadeHeld() is true.
        if (!this.game.isGrenadeHeld()) {
            return;
        }
        // Touches inside this 100 by 100 square are also skipped.
        if (x >= 550.0f && x <= 650.0f && y >= 380.0f && y <= 480.0f) {
            return;
        }
        // While one pointer is held, presses from other pointers are ignored.
        if (!this.touching) {
            this.pointerId = pointerId;
            this.points.add(new Point2D(x, y));
            this.lastTouch = new Point2D(x, y);
            this.prevPoint = this.lastTouch;
            this.touching = true;
        }
    }
    
    public final void draw(final BitmapCanvas canvas) {
        if (this.points.size() == 0) {
            return;
        }
        this.trailWidth = 15.0f;
        this.fadeRate = 0.1f;
        float width = 0.3f;
        final int size = this.points.size();
        float rank = 1.0f;
        // Newest points widen first, older points taper off
        for (int i = size - 1; i >= 0 && size != 0; --i) {
            final Point2D point = (Point2D) this.points.get(i);
            ++rank;
            if (rank < 16.0f) {
                this.trailWidth = width;
                width += this.fadeRate * 10.0f;
            }
            else {
                this.trailWidth -= this.trailWidth * 2.0f / size;
            }
            if (point != null) {
                this.paint.setStrokeWidth(this.trailWidth);
                canvas.getCanvas().drawPoint(point.x, point.y, this.paint);
            }
        }
    }
    
    public final void onDrag(final float x, final float y, final int pointerId) {
        if (FastMath.distance(x, y, 0.0f, 480.0f) <= 320.0f) {
            return;
        }
        if (x >= 668.0f && y >= 348.0f) {
            return;
        }
        if (!this.game.isGrenadeHeld()) {
            return;
        }
        if (x >= 550.0f && x <= 650.0f && y >= 380.0f && y <= 480.0f) {
            return;
        }
        // Drags from any pointer other than the claimed one are dropped.
        if (pointerId == this.pointerId) {
            this.addPoint(x, y);
        }
    }
    
    public final void onRelease(final float x, final float y, final int pointerId) {
        if (this.pointerId == pointerId) {
            this.pointerId = -1;
            this.touching = false;
            this.releasePoint = new Point2D(x, y);
            // setThrowBoxes() receives the release point first and the press point second. Release
            // does not check isGrenadeHeld().
            this.game.setThrowBoxes(this.releasePoint, this.lastTouch);
            this.game.setHidden(true);
            this.game.setSpawnLock(false);
        }
    }
}
