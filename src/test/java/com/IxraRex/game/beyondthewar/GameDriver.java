/*
 * Drives a GameActivity under Robolectric: the loop is a Handler on the main looper, so it runs
 * only when frames advances that looper's clock, and each step a test takes is followed by an
 * explicit number of frames. Touches are built as real multi-pointer MotionEvents and sent through
 * the decor view, keys go through dispatchKeyEvent, and screenshot draws the whole window
 * including overlay layouts. Private game state is read through the reflection helpers.
 */
package com.IxraRex.game.beyondthewar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.engine.core.app.AppContext;
import com.game.engine.data.Prefs;
import com.game.engine.sound.SoundManager;
import com.gamekit.engine.graphics.Screen;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/** Starts the game as the launcher does and plays it as a person would: touches, keys, frames. */
public final class GameDriver {
    public final ActivityController<GameActivity> controller;
    public final GameActivity activity;

    public GameDriver() {
        // Static singletons outlive a test, so they are cleared before each launch to give fresh
        // preferences and sound state.
        clearStatic(Prefs.class, "prefs");
        clearStatic(SoundManager.class, "instance");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The launcher intent and setup take the activity through create, start and resume, as a
        // real launch would.
        controller = Robolectric.buildActivity(GameActivity.class, launch).setup();
        activity = controller.get();
        // Runs one frame so the first screen has been updated and drawn.
        frames(1);
    }

    static void clearStatic(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            // The receiver is null because the field is static.
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test instead of being skipped.
            throw new AssertionError(e);
        }
    }

    /** A private field of the game's own objects, read as a person reads it off the screen. */
    public static Object field(Object owner, String name) {
        try {
            // getDeclaredField searches only the object's own class, not its superclasses.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** From the cover through the chooser into the given stage, unlocked, with its help skipped. */
    public GameScene startStage(int stage) {
        // Later stages are opened by storing stars and a chosen level before the cover appears.
        if (stage > 1) {
            android.preference.PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putString("level_stars", "000444444").putInt("game_level", stage - 1).commit();
        }
        frames(120);
        tap(400, 237);
        // Stage rows are 120 pixels apart: stage 1 at y 174, stage 2 at 294, stage 3 at 414.
        tap(113, 174 + 120 * (stage - 1));
        frames(2);
        if (stage == 1) {
            // Stage 1 takes one more tap, at the centre, before the scene is returned.
            tap(400, 240);
        }
        return (GameScene) screen();
    }

    public Object phase() {
        // The menu field of the current screen, then that object's state field.
        return field(field(screen(), "menu"), "state");
    }

    public Screen screen() {
        return activity.getScreen();
    }

    /** Runs n frames of the loop; a screen still loading is waited for first. */
    public void frames(int n) {
        for (int i = 0; i < n; i++) {
            // The 20-second limit is reset for each frame, so a load that never ends stalls each
            // frame by up to 20 seconds instead of hanging the test.
            long deadline = System.currentTimeMillis() + 20000;
            while (screen() != null && !screen().isLoaded() && System.currentTimeMillis() < deadline) {
                SystemClock.sleep(0);
                try {
                    // Real time passes for the loading thread while the main looper stays still.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            // At 60 frames per second this advances 17 ms, one more than the loop's longest wait
            // of 16 ms, so the next posted frame comes due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000 / AppContext.getMaxFps() + 1));
        }
    }

    /** Where fingers 0 and 1 are down, by pointer id; null while lifted. */
    private final float[][] fingers = new float[2][];

    /** Sends finger f's action with every finger that is down, as a touch screen does. */
    private void touch(int action, float x, float y, int f) {
        // Taken before action may be rewritten into a pointer action.
        boolean lift = action == MotionEvent.ACTION_UP;
        // Stored even for a lift, so the up event carries the release position.
        fingers[f] = new float[] {x, y};
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        int count = 0;
        for (int id = 0; id < 2; id++) {
            if (fingers[id] == null) continue;
            // A down or up while the other finger is also down becomes a pointer action whose
            // index is finger f's place in the event. Pressing finger 1 while finger 0 is down
            // gives ACTION_POINTER_DOWN with index 1, which is 0x105.
            if (id == f && fingers[1 - f] != null && action != MotionEvent.ACTION_MOVE) {
                action = (action == MotionEvent.ACTION_DOWN ? MotionEvent.ACTION_POINTER_DOWN
                        : MotionEvent.ACTION_POINTER_UP) | count << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            }
            ids[count] = new MotionEvent.PointerProperties();
            ids[count].id = id;
            at[count] = new MotionEvent.PointerCoords();
            at[count].x = fingers[id][0];
            at[count++].y = fingers[id][1];
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, count, ids, at, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        // Sent through the decor view so that layouts stacked over the game view get the touch
        // first, as on a device.
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
        if (lift) {
            // Cleared after dispatch, so later events stop listing the lifted finger.
            fingers[f] = null;
        }
    }

    public void press(float x, float y, int finger) {
        touch(MotionEvent.ACTION_DOWN, x, y, finger);
    }

    public void move(float x, float y, int finger) {
        touch(MotionEvent.ACTION_MOVE, x, y, finger);
    }

    public void release(float x, float y, int finger) {
        touch(MotionEvent.ACTION_UP, x, y, finger);
    }

    public void tap(float x, float y) {
        // The frame between press and release lets the screen's update see the press before it
        // ends.
        press(x, y, 0);
        frames(1);
        release(x, y, 0);
        frames(1);
    }

    public void key(int code) {
        // Only a down event is sent, and that is the only event onKeyDown reacts to.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        frames(1);
    }

    /** The whole window, game view and banner, as a person sees it. */
    public Bitmap screenshot() {
        View window = activity.getWindow().getDecorView();
        // Sized to the decor view, so the shot includes the banner and any other overlay.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        return shot;
    }

    public void save(Bitmap shot, String path) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG ignores the quality value.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
