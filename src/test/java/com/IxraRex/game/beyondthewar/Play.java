/*
 * Replays a script rather than asserting anything: each text line of the named file becomes
 * GameDriver input. After each line the game gets one frame, and the harness prints the current
 * screen class, every activity started since, and whether the process was killed.
 */
package com.IxraRex.game.beyondthewar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the game and plays the lines of the file named by -Dplay: press X Y [F], move X Y [F],
 * release X Y [F] (finger F 0 or 1, 0 unless given), tap X Y, drag X1 Y1 X2 Y2, back,
 * volume up|down, wait FRAMES, shot NAME (target/NAME.png).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Play {
    @Test
    public void play() throws Exception {
        GameDriver game = new GameDriver();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("play", "play.txt")))) {
            String[] w = line.trim().split("\\s+");
            // Words that look like signed decimals are parsed and others become 0. n has one slot
            // more than there are words, so "press X Y" still finds n[3] as 0, giving finger 0.
            float[] n = new float[w.length + 1];
            for (int i = 1; i < w.length; i++) {
                n[i] = w[i].matches("-?[0-9.]+") ? Float.parseFloat(w[i]) : 0;
            }
            switch (w[0]) {
                case "press": game.press(n[1], n[2], (int) n[3]); break;
                case "move": game.move(n[1], n[2], (int) n[3]); break;
                case "release": game.release(n[1], n[2], (int) n[3]); break;
                case "tap": game.tap(n[1], n[2]); break;
                case "drag":
                    game.press(n[1], n[2], 0);
                    // The drag moves in ten equal steps, each after one frame. Example: drag 0 0
                    // 100 50 moves to (10,5), (20,10) and on to (100,50), then releases there.
                    for (int i = 1; i <= 10; i++) {
                        game.frames(1);
                        game.move(n[1] + (n[3] - n[1]) * i / 10, n[2] + (n[4] - n[2]) * i / 10, 0);
                    }
                    game.release(n[3], n[4], 0);
                    break;
                case "back": game.key(KeyEvent.KEYCODE_BACK); break;
                case "volume":
                    game.key(w[1].equals("up") ? KeyEvent.KEYCODE_VOLUME_UP : KeyEvent.KEYCODE_VOLUME_DOWN);
                    break;
                case "wait": game.frames((int) n[1]); break;
                case "shot": game.save(game.screenshot(), "target/" + w[1] + ".png"); break;
                default: break;
            }
            // Every line gets this frame, so a blank or unknown line still advances the game by
            // one frame.
            game.frames(1);
            System.out.println("> " + line + "   [" + game.screen().getClass().getSimpleName() + "]");
            // Drains every activity started while this line ran, so each one is printed once.
            for (Intent started; (started = shadowOf(game.activity).getNextStartedActivity()) != null; ) {
                System.out.println("  started " + started + " " + started.getExtras());
            }
            // Stops at the first line after which the process counts as killed, since further
            // input would go to an ended app.
            if (org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid())) {
                System.out.println("  the app ended");
                return;
            }
        }
    }
}
