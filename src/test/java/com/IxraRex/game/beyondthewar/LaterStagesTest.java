/*
 * Robolectric tests of stages 2 and 3 and of the bosses, run on an 800x480 landscape mdpi screen.
 * Each test starts a stage through GameDriver, steps frames, and reads or changes scene and unit
 * state by field name to check spawning, hits, boss deaths and saved progress. The list and
 * firstWaveComesIn helpers wrap the field lookup and the wait for a first wave. Many loops call
 * scene.heal() every frame so the hero survives while a slower check finishes.
 */
package com.IxraRex.game.beyondthewar;

import static com.IxraRex.game.beyondthewar.GameDriver.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.a.a.entity.Boss2;
import com.a.a.entity.Boss3;
import com.a.a.entity.BossEnemy;
import com.a.a.entity.Hero;
import com.a.a.entity.LevelBackground;
import com.a.a.geometry.Rectangle;
import com.engine.core.app.AppContext;
import com.game.engine.animation.Tileable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LaterStagesTest {

    /**
     * Casts the field of that name to a raw List; a field that is not a List fails here with
     * ClassCastException.
     */
    private static List list(GameScene scene, String name) {
        return (List) field(scene, name);
    }

    /**
     * Sums the sizes of all named lists after each single frame and stops at the first frame where
     * any of them holds a unit, or after 400 frames. The test fails if no list ever held one.
     */
    private static void firstWaveComesIn(int stage, String... lists) {
        GameDriver game = new GameDriver();
        GameScene scene = game.startStage(stage);
        // Checking the level first means a wrong stage cannot pass just by spawning units into the
        // same lists.
        assertEquals(stage, scene.getLevel());
        int units = 0;
        for (int i = 0; i < 400 && units == 0; i++) {
            game.frames(1);
            for (String name : lists) {
                units += list(scene, name).size();
            }
        }
        assertTrue(units > 0);
    }

    @Test
    public void stageTwoStartsWithAirFishAndAirships() {
        firstWaveComesIn(2, "airfish", "airships");
    }

    @Test
    public void stageThreeStartsWithRecruitsArmouredUnitsAndAirships() {
        firstWaveComesIn(3, "recruits", "armoured", "airships");
    }

    @Test
    public void airFishAndVolcanoesFromTheLeftLiveThroughTheirFirstMoveAndAirshipsLeaveTheHeroBox() {
        GameDriver game = new GameDriver();
        GameScene scene = game.startStage(2);
        List airfish = list(scene, "airfish");
        Set<Class<?>> seen = new HashSet<>();
        // Spawns airfish with argument 1 and 2 in turn (1 + i % 2) and inspects only the newest.
        // Only one whose fromRight field is true and whose worldX is -300 or less is updated once,
        // and it must not be finished after that update. The set keeps the runtime classes of such
        // fish, and the loop ends once two distinct classes were seen or after 400 spawns.
        for (int i = 0; i < 400 && seen.size() < 2; i++) {
            scene.spawnAirfish(1 + i % 2);
            Tileable fish = (Tileable) airfish.get(airfish.size() - 1);
            if ((Boolean) field(fish, "fromRight") && (Float) field(fish, "worldX") <= -300) {
                fish.update();
                assertFalse(fish.isFinished());
                seen.add(fish.getClass());
            }
        }
        assertEquals(2, seen.size());

        // A new airship gets trackTarget with a 300,285,145x55 rectangle; the asserts require x, y
        // and width to come back unchanged, so trackTarget must not move or widen the rectangle it
        // is given. Height is not checked.
        scene.spawnAirship();
        List airships = list(scene, "airships");
        Rectangle crouched = new Rectangle(300, 285, 145, 55);
        ((Tileable) airships.get(airships.size() - 1)).trackTarget(crouched, true);
        assertEquals(300, crouched.x);
        assertEquals(285, crouched.y);
        assertEquals(145, crouched.width);
    }

    @Test
    public void anArmouredUnitTurnsToFaceWhatTouchesIt() {
        GameDriver game = new GameDriver();
        GameScene scene = game.startStage(3);
        List armoured = list(scene, "armoured");
        // Waits up to 2000 frames for the first armoured unit; if none comes, get(0) throws
        // IndexOutOfBoundsException rather than failing an assertion.
        for (int i = 0; i < 2000 && armoured.isEmpty(); i++) {
            game.frames(1);
        }
        Tileable tank = (Tileable) armoured.get(0);
        Rectangle body = (Rectangle) field(tank, "bodyBox");
        // A box shifted 20 right of the unit's bodyBox must leave facingLeft true, and one shifted
        // 20 left must make it false; both hits pass 0 as the second argument.
        tank.takeHit(new Rectangle(body.x + 20, body.y, body.width, body.height), 0);
        assertTrue((Boolean) field(tank, "facingLeft"));
        tank.takeHit(new Rectangle(body.x - 20, body.y, body.width, body.height), 0);
        assertFalse((Boolean) field(tank, "facingLeft"));
    }

    @Test
    public void aBossHitFlashEndsWhenFramesComeFasterThanTheTarget() {
        GameDriver game = new GameDriver();
        GameScene scene = game.startStage(1);
        scene.spawnBoss(500, 1);
        // Takes the first BossEnemy among the ground units; get() throws NoSuchElementException if
        // spawnBoss added none. It then waits up to 600 healed frames while the boss's spawning
        // flag is set, so the hit lands after spawning ends.
        Object boss = list(scene, "groundUnits").stream().filter(BossEnemy.class::isInstance).findFirst().get();
        for (int i = 0; i < 600 && (Boolean) field(boss, "spawning"); i++) {
            scene.heal();
            game.frames(1);
        }
        ((Tileable) boss).takeHit((Rectangle) field(boss, "bodyBounds"), 150);
        assertTrue((Boolean) field(boss, "flashing"));
        for (int i = 0; i < 300 && (Boolean) field(boss, "flashing"); i++) {
            // Each frame is first reported through AppContext.frameDone(8, 120), which sets up the
            // faster-than-target frame timing the test is named for; flashing must then end within
            // 300 frames.
            AppContext.frameDone(8, 120);
            scene.heal();
            game.frames(1);
        }
        assertFalse((Boolean) field(boss, "flashing"));
    }

    /** Holds the shoot button, the hero kept alive, until the boss has no energy left. */
    private static Object bossTakesHitsAndFalls(GameDriver game, int stage, Class<?> bossType) {
        // Takes the scene from game.screen(), so the caller must have started a stage first. The
        // stage argument goes to spawnBoss, and bossType picks which ground unit is returned.
        GameScene scene = (GameScene) game.screen();
        scene.spawnBoss(500, stage);
        List ground = list(scene, "groundUnits");
        Object boss = ground.stream().filter(bossType::isInstance).findFirst().get();
        // full must be above zero, so the energy really drops during the fight rather than being
        // empty from the start.
        int full = scene.getEnergy();
        game.press(724, 404, 0);
        // The shoot press is never released, so firing goes on for up to 6000 frames, with the
        // hero healed every frame.
        for (int i = 0; i < 6000 && scene.getEnergy() > 0; i++) {
            scene.heal();
            game.frames(1);
        }
        assertTrue(full > 0 && scene.getEnergy() <= 0);
        // The dead flag may follow the energy reaching zero by some frames, so up to 300 more
        // frames are allowed before the check.
        for (int i = 0; i < 300 && !(Boolean) field(boss, "dead"); i++) {
            game.frames(1);
        }
        assertTrue((Boolean) field(boss, "dead"));
        return boss;
    }

    @Test
    public void stageTwoBossTakesHitsAndFalls() {
        GameDriver game = new GameDriver();
        game.startStage(2);
        bossTakesHitsAndFalls(game, 2, Boss2.class);
    }

    @Test
    public void stageThreeBossFallsAndClearingTheLastStageRecordsItsStars() {
        GameDriver game = new GameDriver();
        GameScene scene = game.startStage(3);
        // Its second coming, after the intro: the boss walks in at once.
        scene.setMode(1);
        bossTakesHitsAndFalls(game, 3, Boss3.class);
        // After the boss falls, the scene gets up to 600 frames to give way to ChooseScreen.
        for (int i = 0; i < 600 && game.screen() == scene; i++) {
            game.frames(1);
        }
        assertTrue(game.screen() instanceof ChooseScreen);
        // Index 2 of level_stars is stage 3's entry. A value below '4' means it was changed from
        // the '4' that LevelProgressTest shows for stages not yet reached. game_choose 1 is the
        // next mode.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(game.activity).getString("level_stars", "").charAt(2) < '4');
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(game.activity).getInt("game_choose", 0));
    }

    @Test
    public void aStageThreeEruptionThatReachesTheHeroCostsHealth() {
        GameDriver game = new GameDriver();
        GameScene scene = game.startStage(3);
        Rectangle hero = ((Hero) field(scene, "hero")).getHitBox();
        Bitmap[] ground = {(Bitmap) field(scene, "groundLeftImage"), (Bitmap) field(scene, "groundRightImage"),
                (Bitmap) field(scene, "groundMidImage")};
        // Adds a LevelBackground at the hero's x plus 65, with arguments 3 and 2 and the scene's
        // three ground images. Recruits, armoured units, airships and shots are cleared before
        // every frame so they cannot be what costs health. Exactly one point must be lost within
        // 600 frames.
        list(scene, "layers").add(new LevelBackground(scene, hero.x + 65, 3, 2, ground, game.activity));
        int health = scene.getHealth();
        for (int i = 0; i < 600 && scene.getHealth() == health; i++) {
            for (String units : new String[] {"recruits", "armoured", "airships", "shots"}) {
                list(scene, units).clear();
            }
            game.frames(1);
        }
        assertEquals(health - 1, scene.getHealth());
    }
}
