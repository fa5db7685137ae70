/*
 * Draws the heads-up display across the top of the screen on each frame. It shows a head bar with
 * half-heart health, a score built from digit sprites and an animated portrait. While the scene's
 * state is 2, it also shows a boss icon and a three-segment boss health bar. The constructor
 * slices the portrait, heart and digit sheets once, and draw reads health, score, hurt flag, state
 * and energy from the GameScene on every call. The boss textures are built when state 2 is entered
 * and disposed once it is left.
 */
package com.a.a.entity;

import android.graphics.Rect;

import com.IxraRex.game.beyondthewar.GameActivity;
import com.IxraRex.game.beyondthewar.GameScene;
import com.IxraRex.game.beyondthewar.R;
import com.game.engine.data.GameConstants;
import com.a.a.graphics.Texture;
import com.game.engine.math.BitmapKeys;
import com.game.engine.canvas.BitmapCanvas;

import java.util.Random;

public final class HeadHud {
  private Texture[] portraitFrames;
  private Texture headBar;
  private Texture scoreBar;
  private Texture[] colorBars;
  private Texture[] lifeHeartFrames;
  private Texture[] greenNumFrames;
  private GameScene game;
  /**
   * Counts scaled ticks while the hurt portrait is shown and resets at 30.
   */
  private int idleTimer = 0;
  /**
   * Counts scaled ticks of the normal portrait and is compared against frameLimit to time the
   * switch to frame 1.
   */
  private int hitTimer = 0;
  private int[] frameDelays = {120, 150, 180, 210, 240};
  private int portraitState = 0;
  /**
   * Current wait before the portrait switches to frame 1. It is replaced by a random pick from
   * frameDelays after each cycle.
   */
  private int frameLimit = frameDelays[3];
  private Random random = new Random();
  private float density;
  private String scoreText;
  private GameActivity activity;
  private Texture bossIcon;

  private Rect[] barDstRects = new Rect[3];
  private Rect[] barSrcRects = new Rect[3];
  private int barIndex = 0;
  private int maxHp;
  float barScale;
  private int currentHp;
  private int scoreLength;
  private int bossPhase = 0;

  public HeadHud(GameScene gameScene, GameActivity gameActivity) {
    activity = gameActivity;
    game = gameScene;
    density = game.getFpsScale();
    Texture portrait = Texture.load("assets/portrait.png");
    portraitFrames = BitmapKeys.split(portrait, 87, 87);
    portrait.dispose();
    headBar = Texture.load("assets/headbar.png");
    scoreBar = Texture.load("assets/scorebar.png");
    Texture lifeHearts = Texture.load("assets/lifeheart.png");
    lifeHeartFrames = BitmapKeys.split(lifeHearts, 12, 24);
    lifeHearts.dispose();
    Texture greenNums = Texture.load("assets/green_num.png");
    greenNumFrames = BitmapKeys.split(greenNums, 20, 24);
    greenNums.dispose();
  }

  public void onTouch(float x, float y) {
    // The inclusive 90-by-90 top-left corner acts as a pause button and also posts msg_adVisible
    // to the activity's handler.
    if (x >= 0 && x <= 90 && y >= 0 && y <= 90) {
      game.setPhase(MenuScreen.MenuState.Pause);
      activity.getHandler().sendMessage(activity.getHandler().obtainMessage(R.id.msg_adVisible));
    }
  }

  public void draw(BitmapCanvas c) {
    c.drawImage(headBar, 0, 0);
    // Each health point is half a heart. Odd i draws the left half and even i draws the right half
    // 12 px further on, for example health 3 draws at x 85, 97 and 115.
    for(int i = 1; i <= game.getHealth(); i ++) {
      if(i % 2 != 0) {
        c.drawImage(lifeHeartFrames[0], 85 + (i / 2) * 30, 5);
      } else {
        c.drawImage(lifeHeartFrames[1], 85 + 12 + ((i - 1) / 2) * 30, 5);
      }
    }

    c.drawImage(scoreBar, 597, 0);
    // Every character must be a digit, because it indexes greenNumFrames directly. Digits are 18
    // px apart and centred on x 706, so "120" starts at 706 - 27 = 679.
    scoreText = game.getScore().toString().trim();
    scoreLength = scoreText.length();
    for(int i = 0; i < scoreLength; i ++) {
      int digit = scoreText.charAt(i) - '0';
      c.drawImage(greenNumFrames[digit], 706 - scoreLength * 9 + i * 18, 7);
    }

    if(game.isHurt()) {
      // Shows portrait frame 2 for about 30 scaled ticks, then clears the hurt flag and picks a
      // new wait.
      idleTimer += (density / game.getSpeedFactor());
      c.drawImage(portraitFrames[2], 0, 0);

      if(idleTimer >= 30) {
        hitTimer = idleTimer = 0;
        game.clearHurt(false);
        frameLimit = frameDelays[random.nextInt(4)];
      }
    } else {
      hitTimer += (density / game.getSpeedFactor());
      c.drawImage(portraitFrames[portraitState], 0, 0);
      // On reaching the wait, shows frame 1 and moves frameLimit to the current count, so frame 1
      // lasts 12 more ticks. With a limit of 150, frame 0 returns at 162.
      if(hitTimer >= frameLimit) {
        if(portraitState != 1) {
          frameLimit = hitTimer;
          portraitState = 1;
        }

        if(hitTimer >= frameLimit + 12) {
          portraitState = 0;
          hitTimer = 0;
          frameLimit = frameDelays[random.nextInt(4)];
        }
      }
    }

    if(game.getState() != 2) {
      if(colorBars != null) {
        // Boss bar and icon textures are freed outside state 2 and rebuilt on the next entry.
        GameScene.disposeFrames(colorBars);
        colorBars = null;
        bossIcon.dispose();
      }
    } else {
      if(colorBars == null) {
        // Boss number is the level, or 2 in mode 2. It must be 1 to 3, since it picks one of the
        // first three icon slices.
        int boss = game.getLevel();
        if(game.getMode() == 2) {
          boss = 2;
        }

        // Boss health is shown as three stacked bars, one per third
        maxHp = GameConstants.heroEnergy[game.getDifficulty()] / 3;
        // Maps one third of the energy onto the 452 px bar. If the table gave 300, maxHp would be
        // 100 and barScale 4.52.
        barScale = 452 / 100.0F / (maxHp / 100.0F);
        for(int i = 0; i < 3; i ++) {
          barSrcRects[i] = new Rect(0, 0, 452, 9);
          barDstRects[i] = new Rect(170, 99, 622, 108);
        }

        Texture bossBars = Texture.load("assets/colorbar.png");
        colorBars = BitmapKeys.split(bossBars, 452, 9);
        bossBars.dispose();
        Texture headBossBar = Texture.load("assets/bossbar.png");
        Texture[] headBosses = BitmapKeys.split(headBossBar, 496, 82);
        // Only the chosen icon is kept. The other two of the first three slices are freed.
        bossIcon = headBosses[boss - 1];
        for(int i = 0; i < 3; i ++) {
          if(i == boss - 1) {
            continue;
          }
          headBosses[i].dispose();
        }
        headBossBar.dispose();
      }

      c.drawImage(bossIcon, 170, 40);

      currentHp = game.getEnergy();
      // Picks the third that currentHp falls in. With maxHp 100, 250 gives 2, 300 is clamped to 2,
      // and 200 drops to 1 by the next check.
      barIndex = currentHp / maxHp;

      if(currentHp >= maxHp * 3) {
        barIndex = 2;
      }

      if(currentHp <= maxHp * 2 && barIndex != 1 && currentHp > maxHp) {
        barIndex = 1;
      }

      if(barIndex >= 3) {
        barIndex = 2;
      }

      // On level 1, the first drop to two thirds moves the scene to state 3, spawns a defense and
      // resets energy. Because bossPhase stays 3, this runs at most once per instance.
      if(currentHp <= maxHp * 2 && bossPhase != 3 && game.getLevel() == 1) {
        bossPhase = 3;
        game.setState(3);
        game.spawnDefense(1200.0F);
        game.resetEnergy();
      }

      // Trims the active bar from the left by the energy lost within its third. With maxHp 100 and
      // hp 250, that is 50 * 4.52 = 226, so the bar starts at x 396.
      barSrcRects[barIndex].left = (int) (((barIndex + 1) * maxHp - currentHp) * barScale);
      barDstRects[barIndex].left = barSrcRects[barIndex].left + 170;

      // All three segments share one rectangle. Each higher third draws over the lower one once
      // the energy reaches it.
      if(currentHp >= 0) {
        c.drawBitmapRect(colorBars[2].getBitmap(), barSrcRects[0], barDstRects[0]);
        if(currentHp >= maxHp) {
          c.drawBitmapRect(colorBars[1].getBitmap(), barSrcRects[1], barDstRects[1]);
          if(currentHp >= maxHp * 2) {
            c.drawBitmapRect(colorBars[0].getBitmap(), barSrcRects[2], barDstRects[2]);
          }
        }
      }
    }
  }
}
