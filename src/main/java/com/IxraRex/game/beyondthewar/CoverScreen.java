/*
 * Runs the title menu: an optional intro in which two stone slabs slide apart over a fading black
 * layer while the Play and More buttons slide into place, then buttons for play, more games,
 * share, music and sound, plus a remote promo in the top-left corner. load reads the sound
 * preferences, starts music, builds a four-frame animation and slices button sheets; with the
 * intro on it also passes a black FadeScreen to setScreen. update scales every step by frame time,
 * and draw reveals the menu once that fade reports finished. Touch-down marks a pressed button and
 * touch-up acts only if the release lands in the same box.
 */
package com.IxraRex.game.beyondthewar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.a.a.e.Analytics;
import com.game.engine.animation.AnimationTimeline;
import com.game.engine.data.Prefs;
import com.game.engine.data.RemoteConfig;
import com.a.a.graphics.Color;
import com.gamekit.engine.graphics.Screen;
import com.a.a.graphics.Texture;
import com.game.engine.canvas.BitmapCanvas;
import com.engine.core.app.AppContext;
import com.gamekit.engine.transition.FadeScreen;
import com.game.engine.math.BitmapKeys;
import com.game.engine.math.FastMath;

public final class CoverScreen extends Screen {

    /**
     * Counts down from 100 during the intro; coverFade is fadeTimer/100*255, so 50 gives a black
     * layer of alpha 127.5.
     */
    private float fadeTimer = 100.0F;
    private float coverFade;
    private float frameScale = 1.0F;

    /**
     * The press flags are set on touch-down and cleared on touch-up; play, more and share also
     * select the pressed frame of their button in draw.
     */
    private boolean morePressed;
    private boolean playPressed;
    private boolean soundOn;
    private boolean musicOn;
    private boolean linkPressed;
    private boolean sharePressed;
    /**
     * GameActivity passes true and ChooseScreen's back key passes false; it gates the slabs, the
     * black layer and the fade screen.
     */
    private boolean isIntro;
    /**
     * draw paints the menu only when set: at once without intro, otherwise from the frame after
     * introAnim finishes.
     */
    private boolean showMenu;
    /**
     * Touches are ignored until set: at once without intro, otherwise once the slabs pass 400 and
     * are freed.
     */
    private boolean menuReady;
    
    private boolean unusedFlag;
    private AnimationTimeline adAnimation;
    private RemoteConfig promo;
    private Texture logo;
    private Texture leftSlab;
    private Texture rightSlab;
    private Texture coverImage;
    private Texture[] shareButtons;
    private Texture[] coverButtons;
    private Texture[] musicButtons;

    /**
     * Scaled copy of a narrow promo bitmap, made once and recycled when a wider bitmap takes its
     * place.
     */
    private Bitmap scaledBitmap;


    /**
     * Slab offset in px; slabs and black layer are drawn and advanced while it is at most 400.
     */
    private int introOffset = 0;
    /**
     * As it grows from 0 to 392, Play moves from x -100 to 292 and More from 683 to 291, where
     * their hit boxes start.
     */
    private int menuOffset = 0;

    private FadeScreen introAnim;

    private Context context;
    private GameActivity activity;

    public CoverScreen(final boolean intro, final GameActivity gameActivity) {
        isIntro = intro;
        activity = gameActivity;
        Analytics.onEvent(activity, "openCoverTimes");
        Analytics.startTimer(activity, "timeInCover");
    }

    @Override
    public void load() {
        AppContext.setFrameRate(60L);
        context = AppContext.getActivity().getBaseContext();
        
        musicOn = Prefs.isBgSoundEnabled(context);
        soundOn = Prefs.isSoundEnabled(context);

        if (musicOn) {
            playMusic("se/choose.mp3");
        }
        adAnimation = new AnimationTimeline();
        // Three frames of 80 and a last one held for 1800; kept stopped until draw shows a promo.
        adAnimation.addFrameByName("assets/ad_1.png", 80L);
        adAnimation.addFrameByName("assets/ad_2.png", 80L);
        adAnimation.addFrameByName("assets/ad_3.png", 80L);
        adAnimation.addFrameByName("assets/ad_4.png", 1800L);
        adAnimation.setRunning(false);
        
        // Without intro every value starts in its end state: slabs past, menu shown, touches
        // accepted and buttons in place.
        if (!isIntro) {
            introOffset = 400;
            showMenu = true;
            menuReady = true;
            menuOffset = 392;
        }
        
        promo = new RemoteConfig();
        // RemoteConfig's valid, linkUrl and backgroundBitmap are static and read later by draw and
        // onTouchUp.
        promo.load();

        logo = Texture.load("assets/logo.png");
        coverImage = Texture.load("assets/cover.jpg");
        leftSlab = Texture.load("assets/slabstone_l.png");
        rightSlab = Texture.load("assets/slabstone_r.png");
        
        Texture texture = Texture.load("assets/coverbutton.png");
        coverButtons = BitmapKeys.split(texture, 217, 55);
        texture.dispose();
        
        Texture music = Texture.load("assets/musicbutton.png");
        musicButtons = BitmapKeys.split(music, 91, 38);
        music.dispose();
        
        Texture share = Texture.load("assets/share.png");
        shareButtons = BitmapKeys.split(share, 55, 55);
        share.dispose();
        
        if (isIntro) {
            introAnim = FadeScreen.create(Color.BLACK);
            // The fade starts at alpha 70; draw waits for its finished flag before showing the
            // menu.
            introAnim.setAlpha(70);
            setScreen(introAnim);
        }
    }

    @Override
    public void update() {
        if (isLoaded()) {
        	// Delta time is floored at 20, so frameScale is at most 1/3 and falls as frames take
        	// longer, keeping the steps in real time. At 20, each frame advances the animation by
        	// 10/0.333 = 30, the slabs by 4/0.333 = 12 px and the fade by 3; at 40, twice that.
        	frameScale = 20F / (3 * (AppContext.getDeltaTime() > 20
                    ? AppContext.getDeltaTime() : 20));
            adAnimation.advance((int) (10 / frameScale));
            
            // The slabs and fade advance only once the menu shows, which with the intro waits for
            // introAnim.
            if (showMenu && isIntro) {
                if (introOffset <= 400) {
                	// At 20 per frame both grow by 12 per step: after 34 frames the offset is 408
                	// and fadeTimer is -2, so coverFade turns negative and draw stops painting the
                	// black layer.
                	introOffset += (4 / frameScale);
                    fadeTimer -= (1 / frameScale);
                    coverFade = (fadeTimer / 100) * 255;
                    // At 12 per step the offset goes 384 then 396, so it is held at 392.
                    if (menuOffset < 392) {
                    	menuOffset += (4 / frameScale);
                        if (menuOffset > 392) {
                            menuOffset = 392;
                        }
                    }
                } else {
                    // draw no longer paints the slabs past 400, so they are freed here, once,
                    // guarded by the null check, and touches are opened.
                    if (leftSlab != null) {
                    	menuReady = true;
                        leftSlab.dispose();
                        leftSlab = null;
                        rightSlab.dispose();
                        rightSlab = null;
                    }
                }
            }
        }
    }

    @Override
    public void onTouchDown(final MotionEvent e) {

        Log.v("zuobiao", "" + AppContext.scaleX);
        Log.v("zuobiao", "" + AppContext.scaleY);


        // A new press is taken only when the menu accepts touches and no button is already held.
        if (menuReady
                && !playPressed
                && !unusedFlag
                && !morePressed
                && !sharePressed) {
            float x = e.getX() / AppContext.scaleX;
            float y = e.getY() / AppContext.scaleY;

            if (x > 292 && x < 509 && y > 210 && y < 265) {
                playPressed = true;
            } else if (x > 292 && x < 509 && y > 300 && y < 355) {
                morePressed = true;
            } else if (x > 705 && x < 760 && y > 400 && y < 455) {
                sharePressed = true;
            } else if (FastMath.distance(x, y, 0F, 0F) <= 170) {
                if (!linkPressed) {
                  linkPressed = true;
                }
            }
        }
    }

    @Override
    public void onTouchUp(final MotionEvent e) {
        float x = e.getX() / AppContext.scaleX;
        float y = e.getY() / AppContext.scaleY;
        // Each action needs the release inside the same box as its press flag.
        if (x > 292 && x < 509 && y > 210 && y < 265 && playPressed) {
        	playPressed = false;
            Analytics.onEvent(activity, "openGamesFormCover_tims");
            setScreen(new ChooseScreen(activity));
        } else if (x > 292 && x < 509 && y > 300 && y < 355  && morePressed) {
        	morePressed = false;
            Intent intent = new Intent(context, MoreActivity.class);
            Analytics.onEvent(activity, "btn_More_Times");
            AppContext.getActivity().startActivity(intent);
        } else if (x > 705 && x < 760 && y > 400 && y < 455 && sharePressed) {
        	sharePressed = false;
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
            String text = "I would like to share this #game# with you,"
                + "#Beyong The War#,"
                + "https://market.android.com"
                + "/details?id=com.IxraRex.game.beyondthewar"
                + "&feature=search_result";
            intent.putExtra(Intent.EXTRA_TEXT, text);
            // createChooser lets the user pick the app that receives the share text.
            AppContext.getActivity().startActivity(Intent.createChooser(intent, 
                    AppContext.getActivity().getTitle()));
            Analytics.onEvent(activity, "shareTimes");
            // Returning here skips the link check and the final linkPressed reset below.
            return;
        } else if (x > 37 && x < 128 && y > 365 && y < 403) {
        	musicOn = !musicOn;
        	playPressed = morePressed = sharePressed = false;
        	// Saved so ChooseScreen and later loads read the same setting.
        	Prefs.saveBgSoundEnabled(context, musicOn);
            if (musicOn) {
                playMusic("se/choose.mp3");
            } else {
                stopMusic();
            }
        } else if (x > 37 && x < 128 && y > 365 && y < 450) {
        	soundOn = !soundOn;
        	playPressed = morePressed = sharePressed = false;
        	Prefs.saveSoundEnabled(context, soundOn);
        } else {
            // A release anywhere else drops any held button.
            if (playPressed) {
            	playPressed = false;
            }
            if (unusedFlag) {
            	unusedFlag = false;
            }
            if (morePressed) {
            	morePressed = false;
            }
            if (sharePressed) {
            	sharePressed = false;
            }
        }
        // The link opens only when the promo data is valid; the flag is cleared on every path that
        // reaches here.
        if (FastMath.distance(x, y, 0F, 0F) <= 170) {
            if (linkPressed) {
            	linkPressed = !linkPressed;
                if (RemoteConfig.valid) {
                    Uri uri = Uri.parse(RemoteConfig.linkUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(intent);
                }
            }
        }
        linkPressed = false;
    }

    @Override
    public void onTouchMove(final MotionEvent e) {

    }

    @Override
    public void draw(final BitmapCanvas c) {
        if (isLoaded()) {
            if (showMenu) {
            	
                // Order matters: cover, logo and buttons first, then the black layer over them,
                // then the slabs on top.
                c.drawImage(coverImage, 0, 0);
                
                c.drawImage(logo, 198, 50);
                c.drawImage(sharePressed ? shareButtons[0] : shareButtons[1],
                        705, 400);
                
                
                
                c.drawImage(musicOn ? musicButtons[0] : musicButtons[1],
                    37, 365);
                c.drawImage(soundOn ? musicButtons[2] : musicButtons[3],
                    37, 412);
                
                c.drawImage(playPressed ? coverButtons[1] : coverButtons[0],
                        menuOffset - 100, 210);
                // More uses frames 6 and 7 of the cover sheet, Play frames 0 and 1.
                c.drawImage(morePressed ? coverButtons[7] : coverButtons[6],
                        683 - menuOffset, 300);
                
                // The layer stops once fadeTimer drops below zero or the slabs pass 400.
                if (coverFade > 0 && introOffset <= 400 && isIntro) {
                    Color save = c.getColor();
                    c.setColor(0, 0, 0, (int)coverFade);
                    c.fillRect(0, 0, 800, 480);
                    c.setColor(save);
                }
            }
            
            if (introOffset <= 400 && isIntro) {
                c.drawImage(leftSlab, (0 - introOffset), 0);
                // The right slab starts at x 401 and moves right by the same offset the left one
                // moves left.
                c.drawImage(rightSlab, (400 + 1 + introOffset), 0);
            }
            
            // The flag flips in draw, so the menu first appears on the following frame.
            if (!showMenu && isIntro && introAnim.finished) {
                showMenu = true;
            }
            
            if (introOffset > 400) {
                if (RemoteConfig.valid) {
                    // A promo narrower than 140 is scaled to width 150 with its aspect kept: a
                    // 100x80 source gets factor 1.5 and becomes 150x120.
                    if (RemoteConfig.backgroundBitmap.getWidth() < 140) {
                        if (scaledBitmap == null) {
                            Bitmap src = RemoteConfig.backgroundBitmap;
                            Matrix matrix = new Matrix();
                            matrix.postScale(150.f / src.getWidth(),
                                    150.f / src.getWidth());
                            scaledBitmap = Bitmap.createBitmap(src, 0, 0,
                                    src.getWidth(), src.getHeight(), matrix, true);
                        }
                        c.drawBitmap(scaledBitmap, 0f, 0f);
                    } else {
                        c.drawBitmap(RemoteConfig.backgroundBitmap, 0f, 0f);
                        if (scaledBitmap != null) {
                            scaledBitmap.recycle();
                            scaledBitmap = null;
                        }
                    }
                    // The animation plays over the promo while valid data is shown; without it, it
                    // is stopped and rewound to frame 0.
                    c.drawImage(adAnimation.getCurrentFrame(), 0, 0);
                    if (!adAnimation.isRunning()) {
                        adAnimation.setRunning(true);
                    }
                } else {
                    if (adAnimation.isRunning()) {
                        adAnimation.setRunning(false);
                        adAnimation.setFrameIndex(0);
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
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
    public void onEvent(final Screen.Event e) {
        if (e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back on the cover ends the whole process, not just the screen.
            Log.i("Android2DActivity", "LGame 2D Engine Shutdown");
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        super.onEvent(e);
    }

    @Override
    public void dispose() {
        super.dispose();
        Analytics.endTimer(activity, "timeInCover");
        Texture.disposeAll();
        Log.i("", "Cover:disposeAll");
    }
}
