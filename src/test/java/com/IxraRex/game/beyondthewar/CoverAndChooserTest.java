/*
 * Robolectric tests that launch the game through GameDriver and check what a player would see or
 * cause: pixels in screenshots, values in the default shared preferences, started intents, the ad
 * banner and the music volume. Most tests first run 120 frames so the cover's opening has finished
 * before they touch anything. Taps are given in window pixels.
 */
package com.IxraRex.game.beyondthewar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.game.engine.data.RemoteConfig;
import com.game.engine.sound.SoundManager;
import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The qualifiers give an 800 by 480 landscape window at density 1, the same size as AppContext's
 * default game picture, so window pixels and game pixels can line up one to one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class CoverAndChooserTest {
    /**
     * The colour the tests expect at the Play position once the cover's opening has run.
     */
    private static final int PLAY_BLUE = 0xFF286EC8;

    /**
     * The game's default preferences. Tests write to them before building GameDriver so the game
     * reads them at start.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Reads SoundManager's private cache map by reflection to tell whether a path was loaded.
     */
    private static boolean musicLoaded(String path) throws Exception {
        Field cache = SoundManager.class.getDeclaredField("cache");
        cache.setAccessible(true);
        return ((Map) cache.get(SoundManager.getInstance())).containsKey(path);
    }

    @Test
    public void launchPlaysTheIntroThenShowsTheMenuBannerAndMusic() throws Exception {
        GameDriver game = new GameDriver();
        assertTrue(game.screen() instanceof CoverScreen);
        // Before the opening ends, the Play position shows a different colour.
        assertNotEquals(PLAY_BLUE, game.screenshot().getPixel(400, 237));
        game.frames(120);
        assertEquals(PLAY_BLUE, game.screenshot().getPixel(400, 237));
        // The activity's banner layout holds the ad view as its first child.
        LinearLayout banner = game.activity.findViewById(R.id.Gamescore);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(musicLoaded("se/choose.mp3"));
    }

    @Test
    public void noMusicWhenItIsSwitchedOff() throws Exception {
        // Written before launch, so the game starts with music off and never loads the track.
        prefs().edit().putBoolean("bg_sound_enabled", false).commit();
        new GameDriver().frames(120);
        assertFalse(musicLoaded("se/choose.mp3"));
    }

    @Test
    public void musicAndSoundTogglesFlipAndPersist() {
        GameDriver game = new GameDriver();
        game.frames(120);
        // The music toggle, then the sound toggle; both start on, matching the defaults read
        // below.
        game.tap(80, 384);
        game.tap(80, 430);
        assertFalse(prefs().getBoolean("bg_sound_enabled", true));
        assertFalse(prefs().getBoolean("sound_enabled", true));
        // A press on Play that ends on the music toggle toggles it and leaves the buttons working.
        game.press(400, 237, 0);
        game.frames(1);
        game.release(80, 384, 0);
        assertTrue(prefs().getBoolean("bg_sound_enabled", false));
        // More still works after that drag, so the press that crossed buttons left none of them
        // stuck.
        game.tap(400, 327);
        assertEquals(MoreActivity.class.getName(),
                shadowOf(game.activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playOpensTheChooserAndMoreOpensTheMoreGamesPage() {
        GameDriver game = new GameDriver();
        game.frames(120);
        game.tap(400, 327);
        // getNextStartedActivity removes the intent it returns, so later checks see only newer
        // starts.
        Intent more = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());
        // setup takes the More page through create, start and resume.
        ActivityController<MoreActivity> page = Robolectric.buildActivity(MoreActivity.class, more).setup();
        WebView web = page.get().findViewById(R.id.WebView);
        assertEquals("http://more-games.example/index.htm", shadowOf(web).getLastLoadedUrl());
        assertTrue(((LinearLayout) page.get().findViewById(R.id.score)).getChildAt(0) instanceof AdView);
        page.pause();
        assertTrue(page.get().isFinishing());

        // Back in the game, Play now switches to the chooser.
        game.tap(400, 237);
        assertTrue(game.screen() instanceof ChooseScreen);
    }

    @Test
    public void shareOpensAChooserWithTheShareText() {
        GameDriver game = new GameDriver();
        game.frames(120);
        // The share position, near the bottom right.
        game.tap(732, 427);
        Intent chooser = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text carries the app's store details id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.IxraRex.game.beyondthewar"));
    }

    @Test
    public void backOnTheCoverEndsTheApp() {
        GameDriver game = new GameDriver();
        game.frames(120);
        game.key(KeyEvent.KEYCODE_BACK);
        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void volumeKeysMoveTheMusicVolumeWithinItsBounds() {
        // No intro frames run first, so this shows the volume keys work while the opening still
        // plays.
        GameDriver game = new GameDriver();
        AudioManager audio = (AudioManager) game.activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Starting one step below the top, two presses must stop at the maximum; starting from 1,
        // two presses must stop at 0.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max - 1, 0);
        game.key(KeyEvent.KEYCODE_VOLUME_UP);
        game.key(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        game.key(KeyEvent.KEYCODE_VOLUME_DOWN);
        game.key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void chooserPersistsChoicesIgnoresLockedStagesShowsStarsStartsAndGoesBack() {
        // Stored before launch, and the chooser must draw it.
        prefs().edit().putString("level_stars", "204444444").commit();
        GameDriver game = new GameDriver();
        game.frames(120);
        game.tap(400, 237);
        game.frames(2);
        // Each check is 22 pixels into a star slot, and the slots sit 48 pixels apart; the first
        // two show one colour and the third shows another.
        assertEquals(0xFFF0D228, game.screenshot().getPixel(214 + 22, 153 + 22));
        assertEquals(0xFFF0D228, game.screenshot().getPixel(262 + 22, 153 + 22));
        assertEquals(0xFF3C3C3C, game.screenshot().getPixel(310 + 22, 153 + 22));

        // (110, 290) and (110, 410) fall on the second and third rows, which startStage spaces 120
        // pixels apart; only the first tap changes game_level.
        game.tap(110, 290);
        assertEquals(1, prefs().getInt("game_level", 0));
        game.tap(110, 410);
        assertEquals(1, prefs().getInt("game_level", 0));
        // The top control switches game_choose to 1 and resets game_level to 0, and the control at
        // the top left switches it back.
        game.tap(400, 69);
        assertEquals(1, prefs().getInt("game_choose", 0));
        assertEquals(0, prefs().getInt("game_level", 1));
        game.tap(120, 66);
        assertEquals(0, prefs().getInt("game_choose", 1));

        // The first row starts a GameScene, which reports level 1.
        game.tap(113, 174);
        assertEquals(1, ((GameScene) game.screen()).getLevel());
    }

    @Test
    public void backOnTheChooserReturnsToTheCoverWithoutIntroAndShowsTheAd() {
        GameDriver game = new GameDriver();
        game.frames(120);
        // Tapping Play hides the banner while the chooser shows.
        game.tap(400, 237);
        assertEquals(View.INVISIBLE, game.activity.findViewById(R.id.Gamescore).getVisibility());
        // Back returns to the cover, and two frames are enough because the opening is not played
        // again.
        game.key(KeyEvent.KEYCODE_BACK);
        assertTrue(game.screen() instanceof CoverScreen);
        game.frames(2);
        assertEquals(PLAY_BLUE, game.screenshot().getPixel(400, 237));
        assertEquals(View.VISIBLE, game.activity.findViewById(R.id.Gamescore).getVisibility());
    }

    @Test
    public void promoStaysHiddenOfflineThenShowsItsArtAndOpensItsLink() throws Exception {
        GameDriver game = new GameDriver();
        game.frames(120);
        // Waits up to 20 seconds for each thread whose class is named RemoteConfigLoader, so its
        // offline fetch has ended before the check.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getSimpleName().equals("RemoteConfigLoader")) {
                t.join(20000);
            }
        }
        assertFalse(RemoteConfig.valid);
        int coverColour = game.screenshot().getPixel(10, 10);

        // Fills the config's statics by hand, as a finished fetch would, with 100 by 60 art of one
        // colour.
        Bitmap art = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        art.eraseColor(0xFFFF0000);
        RemoteConfig.backgroundBitmap = art;
        RemoteConfig.linkUrl = "http://promo.example/game";
        RemoteConfig.valid = true;
        game.frames(2);
        // The art now covers (140, 80), which no longer matches the colour sampled earlier at (10,
        // 10).
        assertNotEquals(coverColour, game.screenshot().getPixel(140, 80));
        game.tap(30, 30);
        Intent link = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://promo.example/game", link.getDataString());
        // A single tap starts exactly one view intent.
        assertNull(shadowOf(game.activity).getNextStartedActivity());
    }
}
