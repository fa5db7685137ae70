/*
 * Runs the in-game overlay as a small state machine over Start, Help, Pause and Over, where Start
 * means no overlay is shown. draw is both renderer and loader: on the first frame of a state it
 * loads that state's textures, and returning to Start disposes the pause and help textures.
 * onTouchDown only marks a button as pressed, and onTouchUp carries out the action when the
 * release falls inside the same button, then clears the press. Help plays a scripted tutorial that
 * drives the game itself, and Over shows the final score and stores a new best score.
 */
package com.a.a.entity;

import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import com.IxraRex.game.beyondthewar.CoverScreen;
import com.IxraRex.game.beyondthewar.GameActivity;
import com.IxraRex.game.beyondthewar.GameScene;
import com.IxraRex.game.beyondthewar.R;
import com.game.engine.data.Prefs;
import com.a.a.e.Analytics;
import com.a.a.graphics.Color;
import com.a.a.graphics.Texture;
import com.engine.core.app.AppContext;
import com.game.engine.canvas.BitmapCanvas;
import com.game.engine.sound.SoundManager;
import com.game.engine.math.BitmapKeys;
import com.game.engine.animation.Point2D;

public final class MenuScreen {
    public MenuState state;
    private boolean musicOn;
    private boolean soundOn;
    /**
     * Press flags set by onTouchDown and read by onTouchUp and by draw to pick the pressed button
     * frame.
     */
    private boolean resumePressed;
    private boolean restartPressed;
    private boolean backPressed;
    private boolean coverPressed;
    private boolean adShown = false;
    private GameScene game;
    private Texture pausePanel;
    private Texture[] pauseButtons;
    private Texture[] musicButtons;
    private Texture gameOverPanel;
    private Texture[] overButtons;
    private Texture[] digitFrames;
    private Texture newRecordBadge;
    private Texture[] helpFrames;
    private String scoreText;
    /**
     * Tutorial clock, advanced every Help frame; past 250 the finger animation starts and past 700
     * Help closes.
     */
    private float helpTimer = 0;
    private float scale;
    private float flickSpeed;
    /**
     * Tap ring radius; a negative value is a pause during which neither ring nor finger is drawn.
     */
    private float fingerRadius = 0;
    /**
     * Counts completed taps; below 5 the finger taps, at 5 it flicks, and 6 hands the flick to the
     * game.
     */
    private int helpStep = 0;
    private float fingerX = 582;
    private float fingerY = 435;
    private Paint paint;
    private GameActivity activity;

    public enum MenuState {
        Start, Help, Pause, Over
    }

    public MenuScreen(GameScene game, int flag, GameActivity activity) {
        this.activity = activity;
        this.game = game;
        scale = this.game.getFpsScale();
        flickSpeed = 20 * scale;
        // A flag of 1 opens with the tutorial; any other value starts with no overlay.
        if (flag == 1) {
            state = MenuState.Help;
        } else {
            state = MenuState.Start;
        }
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xFFFFFFFF);
        GameActivity.logEntry();
    }

    private void showStart() {
        state = MenuState.Start;
        game.releaseLane();
    }

    private void goToCover() {
        // At health 3 or below the R.raw.bobo sound handle is stopped before all other sound is
        // silenced.
        if (game.getHealth() <= 3) {
            game.getSoundPlayer().stopHandle(game.getSoundPlayer().getHandle(R.raw.bobo));
        }
        state = MenuState.Start;
        SoundManager.getInstance().stopAll();
        game.setScreen(new CoverScreen(false, activity));
    }

    private void drawScore(BitmapCanvas gx) {
        scoreText = game.getScore().toString().trim();
        int digX, digY = 277;
        int digit, code;
        // each character of the score picks its glyph from the digit strip
        for (int i = 0; i < scoreText.length(); i++) {
            code = (int) scoreText.charAt(i);
            // Subtracting 48, the code of '0', turns each character into a frame index, so the
            // text must hold only decimal digits; for score 120 the glyphs land at x 392, 406 and
            // 420.
            digit = code - 48;
            digX = 392 + i * 14;
            gx.drawImage(digitFrames[digit], digX, digY);
        }
    }

    public final void onTouchDown(float x, float y) {
        if (state == MenuState.Pause) {
            // These rectangles match the drawn buttons, e.g. resume at 168,187 with size 217x55
            // covers x 168 to 385 and y 187 to 242.
            if (!resumePressed && x >= 168 && x <= 385 && y >= 187 && y <= 242) {
                resumePressed = !resumePressed;
            } else if (!restartPressed && x >= 418 && x <= 635 && y >= 187 && y <= 242) {
                restartPressed = !restartPressed;
            }
        } else if (state == MenuState.Over) {
            if (!backPressed && x >= 117 && x <= 292 && y >= 332 && y <= 377) {
                backPressed = !backPressed;
            } else if (!coverPressed && x >= 500 && x <= 675 && y >= 332 && y <= 377) {
                coverPressed = !coverPressed;
            }
        }
    }

    public final void draw(BitmapCanvas gx) {
        int resumeFrame, restartFrame, musicFrame, soundFrame = 0, overFrame = 0;
        // Back in Start the pause and help textures are released so they reload the next time
        // those states open.
        if (state == MenuState.Start) {
            if (pausePanel != null) {
                pausePanel.dispose();
                pausePanel = null;
                game.disposeFrames(musicButtons);
                game.disposeFrames(pauseButtons);
                musicButtons = null;
                pauseButtons = null;
            }
            if (helpFrames != null) {
                game.disposeFrames(helpFrames);
                helpFrames = null;
            }
        } else {
            // Every other state first dims the 800x480 scene with translucent black.
            gx.setColor(Color.BLACK);
            gx.setAlpha(130f);
            gx.fillRect(0, 0, 800, 480);
            gx.setAlpha(1f);
            if (state == MenuState.Help) {
                // Loaded once per Help visit; the paint switches to a 2-pixel stroke for the tap
                // ring.
                if (helpFrames == null) {
                    helpFrames = new Texture[3];
                    helpFrames[0] = Texture.load("assets/help.png");
                    helpFrames[1] = Texture.load("assets/start.png");
                    helpFrames[2] = Texture.load("assets/finger.png");

                    paint.setStrokeWidth(2);
                    paint.setStyle(Paint.Style.STROKE);
                }
                helpTimer += scale / game.getSpeedFactor();
                PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0,
                        Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
                gx.getCanvas().setDrawFilter(pfd);
                gx.drawImage(helpFrames[0], 0, 0);
                gx.drawImage(helpFrames[1], 371, 211);
                // scripted tutorial: the finger taps first, then flicks across the screen
                if (helpStep < 5) {
                    if (helpTimer > 250) {
                        if (fingerRadius >= 0) {
                            gx.getCanvas().drawCircle(fingerX + 10, fingerY + 3, fingerRadius, paint);
                            gx.drawImage(helpFrames[2], (int) fingerX, (int) fingerY);
                        }
                        // The ring grows by 0.5 per scaled frame up to 21, then restarts at -12,
                        // so each tap is followed by a pause of 24 such steps before the ring
                        // reappears.
                        fingerRadius += 0.5f * scale / game.getSpeedFactor();
                        if (fingerRadius >= 21) {
                            fingerRadius = -12;
                            helpStep++;
                        }
                        // Spawning is locked from the first tap on, and at step 3 the finger moves
                        // to 445,346 where the flick begins.
                        if (helpStep == 1) {
                            game.setSpawnLock(true);
                        }
                        if (helpStep == 3) {
                            fingerX = 445;
                            fingerY = 346;
                        }
                    }
                } else {
                    // The flick feeds each finger position to game.moveTo; x grows by 14 per
                    // scaled frame while the upward speed shrinks by 0.8, giving a curve that ends
                    // at x 770.
                    if (fingerX < 770) {
                        game.moveTo(fingerX, fingerY);
                        fingerY -= flickSpeed / game.getSpeedFactor();
                        fingerX += 14 * scale / game.getSpeedFactor();
                        flickSpeed -= 0.8f * scale * scale / game.getSpeedFactor();
                        gx.drawImage(helpFrames[2], (int) fingerX, (int) fingerY);
                    } else {
                        helpStep++;
                        // Only the frame that reaches step 6 passes the flick's end point and
                        // 445,346 to setThrowBoxes and releases the spawn lock; later frames just
                        // keep counting.
                        if (helpStep == 6) {
                            game.setThrowBoxes(new Point2D(fingerX, fingerY), new Point2D(445f, 346f));
                            game.setHidden(true);
                            game.setSpawnLock(false);
                        }
                    }
                }
                // After 700 the tutorial closes whatever step it reached.
                if (helpTimer > 700) {
                    showStart();
                }
            }
            if (state == MenuState.Pause) {
                // The first Pause frame only stops sounds, loads and splits the sheets into 217x55
                // and 91x38 frames and reads the saved toggles; the panel is drawn from the next
                // frame.
                if (pausePanel == null) {
                    game.getSoundPlayer().stopAll();
                    pausePanel = Texture.load("assets/pausepanel.png");

                    Texture pauseLayout = Texture.load("assets/pausebutton.png");
                    pauseButtons = BitmapKeys.split(pauseLayout, 217, 55);
                    pauseLayout.dispose();

                    Texture soundLayout = Texture.load("assets/musicbutton.png");
                    musicButtons = BitmapKeys.split(soundLayout, 91, 38);
                    soundLayout.dispose();

                    musicOn = Prefs.isBgSoundEnabled(AppContext.getActivity().getBaseContext());
                    soundOn = Prefs.isSoundEnabled(AppContext.getActivity().getBaseContext());
                } else {
                    gx.drawImage(pausePanel, 132, 119);

                    // Sheet frames come in pairs: resume uses 2 or 3 and restart 0 or 1 by press,
                    // while music uses 0 or 1 and sound 2 or 3 by on or off.
                    resumeFrame = resumePressed ? 3 : 2;
                    gx.drawImage(pauseButtons[resumeFrame], 168, 187);

                    restartFrame = restartPressed ? 1 : 0;
                    gx.drawImage(pauseButtons[restartFrame], 418, 187);

                    musicFrame = musicOn ? 0 : 1;
                    gx.drawImage(musicButtons[musicFrame], 225, 300);

                    soundFrame = soundOn ? 2 : 3;
                    gx.drawImage(musicButtons[soundFrame], 480, 300);
                }
            }
            if (state == MenuState.Over) {
                // The ad message is sent once per MenuScreen, not once per frame.
                if (!adShown) {
                    activity.getHandler().sendMessage(activity.getHandler().obtainMessage(R.id.msg_adVisible));
                    adShown = true;
                }

                if (gameOverPanel == null) {
                    gameOverPanel = Texture.load("assets/gameover.png");

                    Texture butLayout = Texture.load("assets/overbutton.png");
                    overButtons = BitmapKeys.split(butLayout, 175, 55);
                    butLayout.dispose();

                    Texture numLayout = Texture.load("assets/w_num.png");
                    digitFrames = BitmapKeys.split(numLayout, 16, 24);
                    numLayout.dispose();

                    // The best score is compared and saved only while loading, so the badge stays
                    // for the rest of the Over screen even though the saved best now equals the
                    // score.
                    if (Prefs.getBestScore(AppContext.getActivity().getBaseContext()) < game.getScore()) {
                        newRecordBadge = Texture.load("assets/newrecord.png");
                        Prefs.saveBestScore(AppContext.getActivity().getBaseContext(), game.getScore());
                    }
                    game.getSoundPlayer().stopAll();
                }

                gx.drawImage(gameOverPanel, 85, 87);

                overFrame = backPressed ? 1 : 0;
                gx.drawImage(overButtons[overFrame], 117, 322);

                overFrame = coverPressed ? 3 : 2;
                gx.drawImage(overButtons[overFrame], 500, 322);

                drawScore(gx);

                if (newRecordBadge != null) {
                    gx.drawImage(newRecordBadge, 412, 245);
                }
            }
        }
    }

    public final void onTouchUp(float x, float y) {
        if (state == MenuState.Pause) {
            // An action needs both the earlier press and a release inside the same button; resume
            // hides the ad and returns to Start.
            if (resumePressed && x >= 168 && x <= 385 && y >= 187 && y <= 242) {
                resumePressed = !resumePressed;
                activity.getHandler().sendMessage(activity.getHandler().obtainMessage(R.id.msg_adInVisible));
                state = MenuState.Start;
            }

            if (restartPressed && x >= 418 && x <= 635 && y >= 187 && y <= 242) {
                restartPressed = !restartPressed;
                goToCover();

                activity.getHandler().sendMessage(activity.getHandler().obtainMessage(R.id.msg_adVisible));
                Analytics.onEvent(activity, "gotoCoverFromGame");
            }

            // The toggles act on release alone, without a press flag; turning music on restarts
            // the level track, e.g. level 2 plays se/scene2.mp3.
            if (x >= 225 && x <= 316 && y >= 300 && y <= 338) {
                musicOn = !musicOn;
                Prefs.saveBgSoundEnabled(AppContext.getActivity().getBaseContext(), musicOn);
                if (musicOn) {
                    game.playMusic("se/scene" + game.getLevel() + ".mp3");
                } else {
                    game.stopMusic();
                }
            }

            if (x >= 480 && x <= 571 && y >= 300 && y <= 338) {
                soundOn = !soundOn;
                Prefs.saveSoundEnabled(AppContext.getActivity().getBaseContext(), soundOn);
                game.setSoundOn(soundOn);
            }

            // Any press not completed inside its button is cancelled here, so dragging off a
            // button aborts it.
            if (resumePressed) {
                resumePressed = !resumePressed;
            }

            if (restartPressed) {
                restartPressed = !restartPressed;
            }
        } else if (state == MenuState.Over) {
            if (backPressed && x >= 117 && x <= 292 && y >= 332 && y <= 377) {
                backPressed = !backPressed;
                state = MenuState.Start;
                SoundManager.getInstance().stopAll();
                game.getSoundPlayer().stopAll();

                activity.getHandler().sendMessage(activity.getHandler().obtainMessage(R.id.msg_adInVisible));
                // Back starts a fresh GameScene at the same level.
                game.setScreen(new GameScene(game.getLevel(), activity));
                Analytics.onEvent(activity, "backtoGame");
            } else if (coverPressed && x >= 500 && x <= 675 && y >= 332 && y <= 377) {
                coverPressed = !coverPressed;
                goToCover();
                Analytics.onEvent(activity, "gotoCoverFromGameOver");
            } else {
                if (backPressed) {
                    backPressed = !backPressed;
                }
                if (coverPressed) {
                    coverPressed = !coverPressed;
                }
            }
        } else if (state == MenuState.Help) {
            // Tapping the 58x58 area of the start image at 371,211 skips the rest of the tutorial.
            if (x >= 371 && x <= 429 && y >= 211 && y <= 269) {
                showStart();
            }
        }
    }
}
