/*
 * Runs the stage-selection menu: three difficulty tabs along the top, three stage rows per
 * difficulty drawn with lock, number and star images, and a start button on the selected row. load
 * reads the saved mode, stage and per-stage digit string from Prefs and cuts the sprite sheets
 * into frames; draw shows the loading image until isLoaded, then the menu. Touch-down either picks
 * a mode or row and saves it at once, or arms the start button; touch-up starts GameScene only if
 * the release lands on that same button. Each change of mode or row sets bossAnimState to 1, which
 * makes draw fade to the boss image of the new stage and back.
 */
package com.IxraRex.game.beyondthewar;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.a.a.e.Analytics;
import com.game.engine.data.Prefs;
import com.gamekit.engine.graphics.Screen;
import com.a.a.graphics.Texture;
import com.game.engine.canvas.BitmapCanvas;
import com.game.engine.sound.SoundManager;
import com.engine.core.app.AppContext;
import com.game.engine.math.BitmapKeys;

public final class ChooseScreen extends Screen {
  /**
   * Set when a press lands on the start button of the selected row; draw shows the pressed frame
   * while it holds, and every touch-up clears it.
   */
  private boolean startArmed;
  /**
   * Set when a touch-down switches the selected row; touch-up will not start the game while it is
   * set, and then clears it.
   */
  private boolean rowArmed;
    private boolean musicOn;
    private Texture background;
    private Texture loadingImage;
    private Texture bossImage;
    private Texture[] lockImages;
    private Texture[] numberImages;
    private Texture[] starImages;
    private Texture[] easyButtons;
    private Texture[] normalButtons;
    private Texture[] hardButtons;
    private Texture[] startButtons;
    /**
     * 0 is idle, 1 raises bossAlpha, 2 lowers it back to 1.
     */
    private int bossAnimState = 0;
    /**
     * Passed to setAlpha just before the boss image is drawn, with alpha set back to 1 afterwards;
     * it rests at 1 while idle.
     */
    private float bossAlpha = 1.0F;
    private int stageIndex;
    private int modeIndex;
    /**
     * One digit per stage for every mode; a digit d below 4 unlocks the row and lights d of its
     * three stars, so a 2 lights the first two.
     */
    private String unlockStates;
    private GameActivity activity;
    private Context context;

    /**
     * Hides the banner while this menu is up and starts the timer that dispose ends under the same
     * key.
     */
    public ChooseScreen(final GameActivity gameActivity) {
        activity = gameActivity;
        activity.hideAd();
        Analytics.onEvent(activity, "openChooseTimes");
        Analytics.startTimer(gameActivity, "timeInChoose");
    }

    @Override
    public void load() {
        // Loaded first so draw has something to show while isLoaded is still false.
        loadingImage = Texture.load("assets/loading.png");

        context = AppContext.getActivity().getBaseContext();
        musicOn = Prefs.isBgSoundEnabled(context);
        modeIndex = Prefs.getGameChoice(context);
        stageIndex = Prefs.getGameLevel(context);
        unlockStates = Prefs.getLevelStars(context);
        background = Texture.load("assets/cover2.jpg");
        // Boss files are numbered from 1, so stage index 0 reads cboss_1.png.
        bossImage = Texture.load("assets/cboss_" + (stageIndex + 1) + ".png");
        
        Texture lock = Texture.load("assets/lock.png");
        // Cut into 175x115 frames: draw uses frame 0 for unlocked rows and frame 1 for locked
        // ones.
        lockImages = BitmapKeys.split(lock, 175, 115);
        lock.dispose();
        
        Texture num = Texture.load("assets/cnum.png");
        // Digit frames 0 to 2 label the rows that are not selected.
        numberImages = BitmapKeys.split(num, 35, 55);
        num.dispose();
        
        Texture star = Texture.load("assets/cstar.png");
        // Frame 1 is drawn as a lit star and frame 0 as an unlit one.
        starImages = BitmapKeys.split(star, 45, 45);
        star.dispose();
        
        Texture easy = Texture.load("assets/easy.png");
        // Tab frame 0 is drawn when this mode is selected and frame 1 otherwise; the normal and
        // hard sheets follow the same rule.
        easyButtons = BitmapKeys.split(easy, 140, 64);
        easy.dispose();
        
        Texture normal = Texture.load("assets/normal.png");
        normalButtons = BitmapKeys.split(normal, 230, 62);
        normal.dispose();
        
        Texture hard = Texture.load("assets/hard.png");
        hardButtons = BitmapKeys.split(hard, 150, 60);
        hard.dispose();
        
        Texture map = Texture.load("assets/cstart.png");
        // Start frame 1 is drawn while startArmed is set, frame 0 otherwise.
        startButtons = BitmapKeys.split(map, 50, 50);
        map.dispose();
    }

    @Override
    public void update() {
        // The loading image is only drawn before loading ends, so it is freed once here and nulled
        // so later updates skip it.
        if (isLoaded()) {
            if (loadingImage != null) {
            	loadingImage.dispose();
            	loadingImage = null;
            }
        }
    }

    @Override
    public void onTouchDown(final MotionEvent e) {
        // Dividing by the scale factors maps the touch back into the 800x480 layout that every hit
        // box here uses.
        float x = e.getX() / AppContext.scaleX;
        float y = e.getY() / AppContext.scaleY;
        // Each tab box matches where draw places that tab; the modeIndex check makes tapping the
        // active tab do nothing, and a switch resets the stage to 0 and saves both choices.
        if (x >= 52 && x <= 192 && y >= 34 && y <= 98 
                && modeIndex != 0) {
        	modeIndex = 0;
        	stageIndex = 0;
          bossAnimState = 1;
          Prefs.saveGameChoice(context, modeIndex);
          Prefs.saveGameLevel(context, stageIndex);
        } else if (x >= 282 && x <= 512 && y >= 38 && y <= 100
                && modeIndex != 1) {
        	modeIndex = 1;
        	stageIndex = 0;
          bossAnimState = 1;
          Prefs.saveGameChoice(context, modeIndex);
          Prefs.saveGameLevel(context, stageIndex);
        } else if (x >= 591 && x <= 741 && y >= 37 && y <= 97
                && modeIndex != 2) {
        	modeIndex = 2;
        	stageIndex = 0;
          bossAnimState = 1;
          Prefs.saveGameChoice(context, modeIndex);
          Prefs.saveGameLevel(context, stageIndex);
        } else if (x >= 88 && x <= 138 && y >= 149 + stageIndex * 120
                && y <= 200 + stageIndex * 120) {
            if (!startArmed) {
                startArmed = true;
            }
        } else {
            for (int i = 0;i < 3;i++) {
                // Only unlocked rows react. The index is modeIndex*3+i, so hard stage 2 reads
                // character 8 and the string needs at least 9 digits.
                if (unlockStates.charAt(modeIndex * 3 + i) - '0' < 4) {
                    // Row box matches the 175x115 lock frame drawn there; for row 1 it spans y 235
                    // to 350.
                    if (x >= 24 && x <= 199 && y >= 115 + i * 120
                            && y <= 230 + i * 120) {
                        // Only a different row reacts; the new stage is saved at once and the boss
                        // fade is started.
                        if (stageIndex != i && !rowArmed) {
                        	stageIndex = i;
                            rowArmed = true;
                            bossAnimState = 1;
                            Prefs.saveGameLevel(context, stageIndex);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onTouchUp(final MotionEvent e) {
        float x = e.getX() / AppContext.scaleX;
        float y = e.getY() / AppContext.scaleY;
        // A launch needs the release inside the start box of the current row, a press armed there,
        // and no row switch during the same touch.
        if (x >= 88 && x <= 138 && y >= 149 + stageIndex * 120
            && y <= 200 + stageIndex * 120) {
            if (startArmed) {
                if (!rowArmed) {
                    startArmed = false;
                    // Sound is stopped before the game scene takes over; the scene gets a stage
                    // number counted from 1.
                    SoundManager.getInstance().stopAll();
                    setScreen(new GameScene(stageIndex + 1, activity));
                }
            }
        }
        // Every release clears both flags, so a press dragged off the button ends without starting
        // anything.
        if (startArmed) {
          startArmed = false;
        }
        if (rowArmed) {
          rowArmed = false;
        }
    }

    @Override
    public void onTouchMove(MotionEvent e) {

    }

    @Override
    public void draw(BitmapCanvas c) {
        if (!isLoaded()) {
            if (loadingImage != null) {
                c.drawImage(loadingImage, 284, 200);
            }
        } else {
            c.drawImage(background, 0, 0);
            c.drawImage((modeIndex == 0) ? easyButtons[0] : easyButtons[1], 52, 34);
            c.drawImage((modeIndex == 1) ? normalButtons[0] : normalButtons[1], 282, 38);
            c.drawImage((modeIndex == 2) ? hardButtons[0] : hardButtons[1], 591, 37);
            
            if (bossImage != null) {
                // Anchored so the boss image's bottom-right corner sits at the bottom-right of the
                // 800x480 layout.
                c.setAlpha(bossAlpha);
                c.drawImage(bossImage,
                        (800 - bossImage.getWidth()),
                        (480 - bossImage.getHeight()));
                if (bossAnimState > 0) {
                    // From 1, adding 10 per frame passes 250 after 25 frames. At that peak
                    // the image for the newly chosen stage is loaded, then 5 per frame brings 250
                    // down to 1 in 50 frames.
                    if (bossAlpha >= 250 && bossAnimState == 1) {
                        bossImage.dispose();
                        bossImage = null;
                        bossImage = Texture.load("assets/cboss_" + (stageIndex + 1) + ".png");
                        bossAnimState++;
                        bossAlpha = 250;
                    } else {
                        if (bossAnimState == 1) {
                        	bossAlpha += 10F;
                        } else {
                        	bossAlpha -= 5F;
                            if (bossAlpha <= 1) {
                              bossAnimState = 0;
                              bossAlpha = 1;
                            }
                        }
                    }
                }
              // Alpha goes back to 1 so the stage rows drawn next are not affected by the fade.
              c.setAlpha(1F);
            }
            
            for (int i = 0;i < 3;i++) {
                // digit per stage: 4 or more means the stage is locked
                int state =
                        unlockStates.charAt(modeIndex * 3 + i) - '0';
                if (state >= 4) {
                    c.drawImage(lockImages[1], 24, 115 + i * 120);
                } else {
                    c.drawImage(lockImages[0], 24, 115 + i * 120);
                    if (stageIndex == i) {
                        // The selected unlocked row shows the start button where other rows show
                        // their number.
                        c.drawImage((startArmed) ? startButtons[1] : startButtons[0],
                                88, 149 + i * 120);
                    } else {
                        c.drawImage(numberImages[i], 92, 143 + i * 120);
                    }
                    for (int j = 0;j < 3;j++) {
                        c.drawImage(((state - 1) >= j) ? starImages[1] : starImages[0],
                                214 + 48 * j, 153 + i * 120);
                    }
                }
            }
        }
    }
    @Override
    public void onPause() {
        // Music follows the background-sound preference read in load, so pause and resume only
        // touch it when that is on.
        if (musicOn) {
            stopMusic();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (musicOn) {
            playMusic("se/choose.mp3");
        }
        super.onResume();
    }

    @Override
    public void onEvent(Screen.Event e) {
        // Back returns to the cover screen without intro and posts msg_adVisible to the activity
        // handler.
        if (e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            setScreen(new CoverScreen(false, activity));
            activity.getHandler().sendMessage(activity.getHandler()
                    .obtainMessage(R.id.msg_adVisible));
        }
        super.onEvent(e);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Ends the timer started in the constructor.
        Analytics.endTimer(activity, "timeInChoose");
        Texture.disposeAll();
        Log.i("", "choose:disposeAll");
    }
}
