/*
 * Simulates a thrown grenade that flies on a gravity arc from a launch velocity set in the
 * constructor, spins while airborne, then plays a blast animation before flagging itself finished.
 * update moves it and decides when it detonates, while checkHit and setHit let outside collisions
 * detonate it early; all three go through explode, which sets the exploded flag and plays the
 * sound. draw renders the rotated image in flight and the current blast frame afterwards, and
 * isFinished tells the owner when to drop it.
 */
package com.a.a.entity;

import android.graphics.Matrix;

import com.IxraRex.game.beyondthewar.GameScene;
import com.IxraRex.game.beyondthewar.R;
import com.game.engine.animation.Animated;
import com.game.engine.animation.AnimationTimeline;
import com.game.engine.animation.Point2D;
import com.a.a.geometry.Rectangle;
import com.a.a.graphics.Texture;
import com.game.engine.canvas.BitmapCanvas;
import com.game.engine.math.FastMath;
import com.game.engine.math.Geometry;

public final class Grenade implements Animated {
    private GameScene game;
    private float vx;
    private float vy;
    private int maxBounces = 5;
    private float spinSpeed = 0;
    private float gravity = 0.3f;
    private boolean exploded = false;
    private boolean finished = false;
    private float rotation = 0;
    private Matrix transform;
    private Texture image;
    private AnimationTimeline animation;
    private Rectangle hitBox;
    private int kind = 0;
    private boolean facingRight;
    private float x;
    private float y;
    private float scale;
    private float speedFactor = 1;
    private int frameTime = 10;
    private boolean explosionDone = false;
    private boolean warned = false;

    public Grenade(GameScene game, float x, float y, Point2D target, Point2D player, Texture image, Texture[] frames, boolean right,
                   int type) {
        kind = type;
        this.game = game;
        scale = this.game.getFpsScale();
        // Gravity is an acceleration, so it takes the frame-rate scale twice while the velocities
        // take it once.
        gravity = gravity * scale * scale;
        facingRight = right;
        this.x = x;
        this.y = y;
        transform = new Matrix();
        this.image = image;
        animation = AnimationTimeline.fromArray(frames, 5, 80);
        animation.setRunning(false);
        float dx = FastMath.distance(player.x, player.y,
                                     target.x, target.y);
        float dy = Math.abs(player.y - target.y);
        // clamp the throw distance before deriving the launch speed
        if (dx > 500) {
            dx = 500;
        }
        if (dy > 400) {
            dy = 400;
        }
        // Example: dx 300 and dy 266 give vx 4 + 3 = 7 and vy -5 - 2 = -7 before scaling, so
        // longer throws fly faster and higher.
        vx = 4f + dx / 100f;
        vx *= scale;
        vy = -5 - dy / 133f;
        vy *= scale;
        if (facingRight) {
            // Spin grows with distance, e.g. dx 300 gives 16, and its sign follows the facing.
            spinSpeed = 10f + (dx * 2) / 100f;
        } else {
            spinSpeed = -10f - (dx * 2) / 100f;
        }
        spinSpeed *= scale;
        if (!right) {
            vx = -vx;
        }
        hitBox = new Rectangle(x, y, this.image.getWidth(), this.image.getHeight());
    }

    /**
     * Returns the grenade type passed to the constructor.
     */
    @Override
    public final int getKind() {
        return kind;
    }

    /**
     * Returns maxBounces.
     */
    @Override
    public final int getDamage() {
        return maxBounces;
    }

    @Override
    public final void update() {
        frameTime = game.getFrameDelay();
        speedFactor = game.getSpeedFactor();

        if (animation != null) {
            animation.advance(frameTime);
        }

        // After detonation only the blast timeline runs; the early return skips the flight physics
        // and the landing checks.
        if (exploded) {
            // widen the hit box to the blast area once the explosion starts
            if (animation.getFrameIndex() == 1 && !warned) {
                hitBox.setBounds(x - 50, (int) y - 40, 110.0, 90.0);
                warned = true;
            }

            // Frame 4 marks that the blast reached its end, so seeing frame 0 afterwards means the
            // timeline wrapped and the grenade can be retired and its frames released.
            if (animation.getFrameIndex() == 4 && !explosionDone) {
                explosionDone = true;
            }

            if (explosionDone && animation.getFrameIndex() == 0) {
                exploded = false;
                animation.setRunning(false);
                explosionDone = false;
                finished = true;
                animation.dispose();
                animation = null;
            }

            if (game.isSlowMotion()) {
                x -= game.getMoveSpeed();
            }

            return;
        }

        // Velocity and gravity are divided by the speed factor, so a larger factor slows the whole
        // arc.
        y += vy / speedFactor;
        vy += gravity / speedFactor;

        x += vx / speedFactor;

        Rectangle playerRect = game.getPlayerBounds();

        Rectangle r = hitBox;
        boolean inside = false;
        int boxX = r.x;
        int boxY = r.y;
        int width = r.width;
        int height = r.height;

        // The hit box counts as inside when it lies wholly within the player bounds, or when the
        // grenade is within 28 of the player's bottom edge or lower; otherwise reaching y 320 sets
        // it off.
        if (boxX >= playerRect.x && boxY >= playerRect.y
            && boxX + width <= playerRect.x + playerRect.width && boxY + height <= playerRect.y + playerRect.height) {
            inside = true;
        }

        if (!inside) {
            inside = y + 28 >= game.getPlayerBounds().getMaxY();
        }

        if (!inside) {
            if (y > 320) {
                animation.setRunning(true);
                explode();
            }
        }

        // Past y 480 it is retired even if it never detonated.
        if (y > 480) {
            finished = true;
        }

        rotation -= spinSpeed / speedFactor;
        // Once the blast area has been set, the box stays there instead of following the grenade.
        if (!warned) {
            hitBox.setLocation((int) x, (int) y);
        }
    }

    private void explode() {
        exploded = true;
        game.playSound(R.raw.grenade, 1f, false);
    }

    @Override
    public final void checkHit(Rectangle r, boolean jumping) {
        // Only a grenade still in flight reacts; another overlap during the blast does nothing.
        if (Geometry.overlaps(hitBox, r) && !exploded) {
            if (animation != null) {
                animation.setRunning(true);
            }
            explode();
        }
    }

    @Override
    public final void draw(BitmapCanvas gx) {
        if (finished) {
            return;
        }
        if (!exploded) {
            // Rotates about the point 9,14 of the image before moving it to x,y, so the spin stays
            // centred on that pivot.
            transform.setRotate(rotation, 9, 14);
            transform.postTranslate(x, y);
            gx.drawImageMatrix(image, transform);
        } else if (animation != null) {
            // The blast frame is shifted up and left by 145 and 117 so it surrounds the grenade's
            // position.
            gx.drawImage(animation.getCurrentFrame(), (int) x - 145, (int) y - 117);
        }
    }

    @Override
    public final void setHit(boolean hit) {
        // A hit on a grenade that is still in flight detonates it.
        if (hit && !exploded) {
            if (animation != null) {
                animation.setRunning(true);
            }
            explode();
        }
    }

    @Override
    public final Rectangle getBounds() {
        return hitBox;
    }

    @Override
    public final boolean isFinished() {
        return finished;
    }
}
