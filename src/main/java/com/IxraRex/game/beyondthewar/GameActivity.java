/*
 * Hosts the game: setUp fixes the 800x480 layout that every screen's coordinates use, builds the
 * CoverScreen with its intro, attaches it together with the ad banner and starts the engine loop.
 * It also shows, hides and re-anchors the banner container for screens, and steps the music stream
 * volume on the volume keys. Screens reach it through the public handler, as ChooseScreen does to
 * post msg_adVisible.
 */
package com.IxraRex.game.beyondthewar;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.a.a.e.Analytics;
import com.game.engine.data.DailyRecord;
import com.engine.core.app.AppContext;
import com.gamekit.engine.update.UpdateAgent;

import org.obvorio.framework.android.game.FitMode;
import org.obvorio.framework.android.game.LGameAndroid2DActivity;

public class GameActivity extends LGameAndroid2DActivity {

	private int currentVolume;
	private int maxVolume;
	private AudioManager audioManager;
	private CoverScreen coverScreen;
	private AdBanner gameLayout = new AdBanner();
	/**
	 * Handed to screens through getHandler.
	 */
	public Handler handler = new GameActivityHandler(this);
	

	public static void logEntry() {
		Log.v("we are at GameActivity", "OK!");
	}

	@Override
	public final void setUp() {
		// Logical size behind every hit box and draw position in the screens; touches are divided
		// by scaleX and scaleY to map back into it.
		AppContext.screenWidth = 800;
		AppContext.screenHeight = 480;
		setOrientation(true, FitMode.Fill);

		// true turns on the slab intro.
		coverScreen = new CoverScreen(true, this);
		gameLayout.show(this, coverScreen);
		setScreen(coverScreen);

		DailyRecord.loadDailyRecord(this);

		useFullScreen();
		createBackBuffer();
		addGameView();
		showGameView();
		startLoop();
		

		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		// maxVolume caps the volume-up step in onKeyDown.
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		UpdateAgent.update(this);
	}

	@Override
	public final void onGamePaused() {
		Analytics.onPause(this);
	}

	@Override
	public final void onGameResumed() {
		Analytics.onResume(this);
	}

	public final void showAd() {
		gameLayout.adContainer.setVisibility(View.VISIBLE);
	}

	public final void hideAd() {

		// Invisible, so the container keeps its layout space while hidden.
		gameLayout.adContainer.setVisibility(View.INVISIBLE);
	}

	/**
	 * Builds fresh params each call, so an earlier bottom rule does not carry over.
	 */
	public final void alignAdTop() {
		gameLayout.containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		gameLayout.containerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		gameLayout.containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		gameLayout.adContainer.setLayoutParams(gameLayout.containerParams);
	}

	public final void alignAdBottom() {
		gameLayout.adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		gameLayout.adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		gameLayout.adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		gameLayout.adContainer.setLayoutParams(gameLayout.adParams);
	}

	public final Handler getHandler() {
		return handler;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Each volume key moves the music stream one step, kept within 0 and maxVolume, so at
		// maxVolume an up press changes nothing; flag 0 shows no system volume UI, and the key
		// still goes on to super.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (currentVolume > 0) {
				currentVolume--;
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
			}

		}
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (currentVolume < maxVolume) {
				currentVolume++;
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
			}
		}

		return super.onKeyDown(keyCode, event);
	}

}
