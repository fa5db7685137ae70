/*
 * Unit tests of LevelProgress.updateLevelStars and the star string that Prefs keeps, one character
 * per stage, run against the application context. The static prefs field in Prefs outlives a
 * single test in the same JVM, so it is reset to null by reflection before each test.
 */
package com.game.engine.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LevelProgressTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshPreferences() throws Exception {
        java.lang.reflect.Field prefs = Prefs.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
    }

    @Test
    public void clearedStageRecordsStarsAndUnlocksTheNext() {
        // Stage 1 cleared with 70000 points in 6 (minutes, per the comment below) gets '3' at
        // index 0. Index 1 becomes '0', opened with no stars, and the rest stay '4'. Game level
        // moves to 1 while the mode stays 0.
        LevelProgress.updateLevelStars(context, 70000L, 6L);
        assertEquals("304444444", Prefs.getLevelStars(context));
        assertEquals(1, Prefs.getGameLevel(context));
        assertEquals(0, Prefs.getGameChoice(context));
    }

    @Test
    public void lastStageOfAModeUnlocksTheNextMode() {
        // The string holds three stages per mode, at index mode*3 + level. Clearing the third
        // stage of mode 0 (index 2) with 0 points in 99 still gives '1'. It also resets the level
        // to 0, opens mode 1 and sets its first stage (index 3) to '0'.
        Prefs.saveGameLevel(context, 2);
        Prefs.saveLevelStar(context, 2, '0');
        LevelProgress.updateLevelStars(context, 0L, 99L);
        assertEquals("041044444", Prefs.getLevelStars(context));
        assertEquals(0, Prefs.getGameLevel(context));
        assertEquals(1, Prefs.getGameChoice(context));
    }

    @Test
    public void starsFollowScoreAndTimeAndTheLastHardStageUnlocks() {
        // Under the three-star score but in fewer minutes than the two-star limit: two stars.
        LevelProgress.updateLevelStars(context, 60000L, 5L);
        assertEquals('2', Prefs.getLevelStars(context).charAt(0));
        // Hard stage 2 at 13000 points earns one star and opens hard stage 3.
        Prefs.saveGameChoice(context, 2);
        // Mode 2, level 1 is index 2*3+1 = 7; one star there turns index 8, the last stage, to
        // '0'.
        Prefs.saveGameLevel(context, 1);
        Prefs.saveLevelStar(context, 7, '0');
        LevelProgress.updateLevelStars(context, 13000L, 20L);
        assertEquals("10", Prefs.getLevelStars(context).substring(7));
    }

    @Test
    public void aWorseResultNeverLowersAStarCount() {
        // Index 0 keeps '3' after '1' is saved over it, and index 1 keeps its '4' after '5' is
        // saved.
        Prefs.saveLevelStar(context, 0, '3');
        Prefs.saveLevelStar(context, 0, '1');
        assertEquals('3', Prefs.getLevelStars(context).charAt(0));
        Prefs.saveLevelStar(context, 1, '5');
        assertEquals('4', Prefs.getLevelStars(context).charAt(1));
    }
}
