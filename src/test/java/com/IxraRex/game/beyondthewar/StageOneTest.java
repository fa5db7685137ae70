/*
 * Robolectric tests of stage 1 and the menu phases around it on an 800x480 landscape screen:
 * entering the stage from the menu, moving, shooting, a defense's fire cycle, game over, pause and
 * resume, clearing the stage, and the top ad. Each test drives a fresh GameDriver by taps,
 * presses, keys and frame steps. It reads the scene through its getters or by field name, and
 * game.phase() gives the current MenuState. Saved results are read from the default shared
 * preferences of game.activity.
 */
package com.IxraRex.game.beyondthewar;

import static com.IxraRex.game.beyondthewar.GameDriver.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;

import com.a.a.entity.LevelBackground;
import com.a.a.entity.MenuScreen.MenuState;
import com.engine.core.app.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StageOneTest {

    @Test
    public void stageOneOpensWithTheHelpWhoseStartImageSkipsIt() {
        GameDriver game = new GameDriver();
        game.frames(120);
        game.tap(400, 237);
        game.tap(113, 174);
        game.frames(2);
        assertEquals(1, ((GameScene) game.screen()).getLevel());
        assertEquals(MenuState.Help, game.phase());
        game.tap(400, 240);
        assertEquals(MenuState.Start, game.phase());
    }

    @Test
    public void aHeldArrowMovesTheHeroRight() {
        GameDriver game = new GameDriver();
        GameScene scene = game.startStage(1);
        // The hero's posX is read fresh from the hero field each time. A press at (103,400) slid
        // to (170,400) and held for 30 frames must move the hero more than 20 units to the right.
        float before = (Float) field(field(scene, "hero"), "posX");
        game.press(103, 400, 0);
        game.move(170, 400, 0);
        game.frames(30);
        assertTrue((Float) field(field(scene, "hero"), "posX") > before + 20);
    }

    @Test
    public void shotsThatHitAButcherScore() {
        GameDriver game = new GameDriver();
        GameScene scene = game.startStage(1);
        // Same held press as the boss helper in LaterStagesTest; up to 2000 frames are allowed for
        // any shot to score.
        game.press(724, 404, 0);
        for (int i = 0; i < 2000 && scene.getScore() == 0; i++) {
            game.frames(1);
        }
        assertTrue(scene.getScore() > 0);
    }

    @Test
    public void aDefenseFiresAgainAfterItsPauseWhenFramesComeFasterThanTheTarget() {
        GameDriver game = new GameDriver();
        GameScene scene = game.startStage(1);
        scene.spawnDefense(500);
        List projectiles = (List) field(scene, "items");
        // The defense is taken as the last entry of items right after spawnDefense(500), so
        // nothing else may be added to items in between.
        Object defense = projectiles.get(projectiles.size() - 1);
        boolean paused = false, resumed = false;
        for (int i = 0; i < 2000 && !resumed; i++) {
            AppContext.frameDone(8, 120);
            scene.heal();
            game.frames(1);
            // burstOver is true while shotsFired, read as a Number so any numeric type works, has
            // reached shotsPerCycle. resumed is computed before paused is updated, so it needs a
            // later frame where the burst is no longer over. Example: 3 of 3 sets paused; a later
            // 0 of 3 sets resumed and ends the loop.
            boolean burstOver = ((Number) field(defense, "shotsFired")).floatValue() >= (Integer) field(defense, "shotsPerCycle");
            resumed = paused && !burstOver;
            paused |= burstOver;
        }
        assertTrue(resumed);
    }

    @Test
    public void aHitThatEmptiesHealthEndsTheGameAndSavesTheBestScore() {
        GameDriver game = new GameDriver();
        GameScene scene = game.startStage(1);
        scene.addScore(4321L);
        // Damage equal to the whole health empties it with one call. The 4321 points added before
        // must be stored as best_score, which is read two frames after the Over phase is reached.
        scene.damageHero(scene.getHealth());
        for (int i = 0; i < 600 && game.phase() != MenuState.Over; i++) {
            game.frames(1);
        }
        assertEquals(MenuState.Over, game.phase());
        game.frames(2);
        assertEquals(4321L, PreferenceManager.getDefaultSharedPreferences(game.activity).getLong("best_score", 0));
        // A tap at (200,350) on the Over screen must replace the scene with a new one at level 1.
        game.tap(200, 350);
        assertTrue(game.screen() != scene);
        assertEquals(1, ((GameScene) game.screen()).getLevel());
    }

    @Test
    public void backPausesWithTheAdAndResumeContinues() {
        GameDriver game = new GameDriver();
        game.startStage(1);
        game.key(KeyEvent.KEYCODE_BACK);
        assertEquals(MenuState.Pause, game.phase());
        // The game stays visible, dimmed, around the pause panel.
        assertNotEquals(0xFF000000, game.screenshot().getPixel(700, 200));
        // The Gamescore view is shown while paused and hidden again after the tap resumes play.
        // controller.pause() must then enter Pause just as the back key did.
        assertEquals(View.VISIBLE, game.activity.findViewById(R.id.Gamescore).getVisibility());
        game.tap(270, 214);
        assertEquals(MenuState.Start, game.phase());
        assertEquals(View.INVISIBLE, game.activity.findViewById(R.id.Gamescore).getVisibility());
        game.controller.pause();
        assertEquals(MenuState.Pause, game.phase());
    }

    @Test
    public void reachingTheLastExitRecordsTheStarsAndUnlocksTheNextStage() {
        GameDriver game = new GameDriver();
        GameScene scene = game.startStage(1);
        // The added LevelBackground sits at -2600 with arguments 3 and 13. Within three frames the
        // stage must end on ChooseScreen and save the same "304444444" and game_level 1 that
        // LevelProgressTest gets from updateLevelStars(context, 70000L, 6L).
        scene.addScore(70000L);
        Bitmap[] ground = {(Bitmap) field(scene, "groundLeftImage"), (Bitmap) field(scene, "groundRightImage"),
                (Bitmap) field(scene, "groundMidImage")};
        ((List) field(scene, "layers")).add(new LevelBackground(scene, -2600, 3, 13, ground, game.activity));
        game.frames(3);
        assertTrue(game.screen() instanceof ChooseScreen);
        assertEquals("304444444", PreferenceManager.getDefaultSharedPreferences(game.activity).getString("level_stars", ""));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(game.activity).getInt("game_level", 0));
    }

    @Test
    public void theTopAdShowsAndHidesDuringPlay() {
        GameDriver game = new GameDriver();
        GameScene scene = game.startStage(1);
        View banner = game.activity.findViewById(R.id.Gamescore);
        // Up to 1300 healed frames for the banner to appear. It must be pinned to the parent's
        // top, with the rule value RelativeLayout.TRUE.
        for (int i = 0; i < 1300 && banner.getVisibility() != View.VISIBLE; i++) {
            scene.heal();
            game.frames(1);
        }
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(android.widget.RelativeLayout.TRUE, ((android.widget.RelativeLayout.LayoutParams) banner
                .getLayoutParams()).getRules()[android.widget.RelativeLayout.ALIGN_PARENT_TOP]);
        // Within 700 more frames the banner must hide again as INVISIBLE, not GONE.
        for (int i = 0; i < 700 && banner.getVisibility() == View.VISIBLE; i++) {
            scene.heal();
            game.frames(1);
        }
        assertEquals(View.INVISIBLE, banner.getVisibility());
    }
}
