/*
 * Runs one stage of a side-scrolling shooter as a Screen. load() builds the stage's images,
 * sounds, HUD, controls, hero and first LevelBackground, and picks which enemy lists take part for
 * stage 1, 2 or 3. Each frame, update() advances timing and the speed factor, then the layers,
 * items, shots and units, checks hits between them and, on stage 2, spawns flying enemies itself;
 * draw() paints the same collections back to front. The spawn methods load sprite frames on first
 * use and append new objects to shared LinkedLists, and the entities are built with this scene so
 * they can call back into its counters for health, energy, score, kills and misses.
 */
package com.IxraRex.game.beyondthewar;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.a.a.e.Analytics;
import com.engine.core.app.AppContext;
import com.game.engine.canvas.BitmapCanvas;
import com.game.engine.data.GameConstants;
import com.game.engine.data.Prefs;
import com.a.a.entity.AirshipEnemy;
import com.a.a.entity.Boss2;
import com.a.a.entity.Boss3;
import com.a.a.entity.BossEnemy;
import com.a.a.entity.Bullet;
import com.a.a.entity.Bullet2;
import com.a.a.entity.Butcher;
import com.a.a.entity.CliffBackground;
import com.a.a.entity.Defense;
import com.a.a.entity.FishEnemy;
import com.a.a.entity.Frazil;
import com.a.a.entity.Grenade;
import com.a.a.entity.Gunner;
import com.a.a.entity.Hazard;
import com.a.a.entity.HeadHud;
import com.a.a.entity.Hero;
import com.a.a.entity.Infantry;
import com.a.a.entity.LevelBackground;
import com.a.a.entity.MedikitDrop;
import com.a.a.entity.MenuScreen;
import com.a.a.entity.MenuScreen.MenuState;
import com.a.a.entity.RoadblockObstacle;
import com.a.a.entity.ScrollingBackground;
import com.a.a.entity.ScrollingLayer;
import com.a.a.entity.TankUnit;
import com.a.a.entity.TouchControls;
import com.a.a.entity.TrailRenderer;
import com.a.a.entity.VolcanoEnemy;
import com.a.a.geometry.Rectangle;
import com.gamekit.engine.graphics.Screen;
import com.a.a.graphics.Texture;
import com.game.engine.sound.SoundManager;
import com.game.engine.sound.SoundPlayer;
import com.game.engine.animation.Animated;
import com.game.engine.animation.Point2D;
import com.game.engine.animation.Renderable;
import com.game.engine.animation.Tileable;
import com.game.engine.math.BitmapKeys;
import com.game.engine.math.FastMath;
import com.game.engine.util.MotionUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public final class GameScene extends Screen {

	/**
	 * Live game objects in insertion order: layers holds LevelBackground, items holds Renderable,
	 * shots holds Animated, and the enemy lists hold Tileable. update() removes an entry through
	 * its iterator once the entry reports it is finished.
	 */
	private LinkedList layers, groundUnits, butchers, skinnies, airships, airfish, recruits, armoured, items, shots;
	/**
	 * Set by load() for the stage; update() and draw() walk only the lists named here, so an enemy
	 * list left out of it is neither updated nor drawn.
	 */
	List[] unitLists;

	private Texture loadingImage;

	private GameActivity activity;
	private Context context;
	private SoundPlayer soundPlayer;
	
	/**
	 * Frame arrays split from sprite sheets on the first spawn that needs them; null means not
	 * loaded yet, and the stage 1 cleanup in update() sets the butcher and skinny sets back to
	 * null so they reload on the next spawn.
	 */
	private Texture[] explodeFrames,
		// airfish
		airfishBody1, airfishTails1, airfishFins1, airfishBody2, airfishTails2, airfishFins2, airfishExplode2,
		// enemy units
		armouredWalk, armouredAttack, armouredDeath, recruitWalk, recruitAttack, recruitDeath,
		butcherWalk, butcherAttack, butcherDeath, skinnyWalk, skinnyAttack, skinnyDeath,
		bulletFrames, bulletExplodeFrames;
	
	private Texture grenadeImage, explodeSheet, airshipImage;
	private ScrollingBackground background;
	private ScrollingLayer foreground;
	private TouchControls controls;
	private HeadHud hud;
	private TrailRenderer trail;
	private MenuScreen menu;
	private Hero hero;
	private CliffBackground cliff;
	
	private Rectangle playerBounds;
	private Bitmap groundMidImage, groundLeftImage, groundRightImage, cliffImages[];
	/**
	 * Iterators kept as fields; update() reuses shotIterator inside the unit loop, which is only
	 * safe because the shots loop has already finished by then.
	 */
	private ListIterator layerIterator, shotIterator, itemIterator, unitIterator;
	
	private int difficulty, health;

	private Long score = 0L;
	public int waveSize = 3;
	private long elapsedMillis = 0L, nowMillis = 0L, lastMillis = 0L;
	/**
	 * Both ad intervals are counted in update() calls, not milliseconds: adInterval falls in [600,
	 * 1200) and adIntervalAlt in [300, 600), and each is redrawn after it fires.
	 */
	private int adTimer = 0, adInterval = (int) (Math.random() * 600 + 600), adIntervalAlt =  (int) (Math.random() * 300 + 300) ;
	private boolean  soundEnabled, musicEnabled, adShown = false;	
	/**
	 * frameDelay is recomputed on every update() as baseDelay / speedFactor.
	 */
	private int frameDelay = 10, energy = 1;
	/**
	 * speedFactor is the measured fps (never below minFps) divided by targetFps, so 1 means the
	 * game runs at its target rate and 0.5 means half of it.
	 */
	private float speedFactor = 1, baseDelay = 10;
	/**
	 * Level number given to each new LevelBackground and spawned unit; update() matches a unit's
	 * level id against a layer's levelId to anchor it, and the value 13 stops the timed spawners.
	 */
	public int spawnLevel=1;
	private boolean levelAdvance = false; // to be advanced to the next level next loop
	
	/**
	 * targetSpeed is stored already multiplied by fpsScale; spawnTimer accumulates 1 / speedFactor
	 * per spawn call; fpsScale is 60 / targetFps.
	 */
	private float targetSpeed = 0, spawnTimer, fpsScale = 1;
	private boolean slowMotion = false, autoMode = false, hidden = false;
	
	private int killCount = 0, missCount = 0, bonusCount = 0, lossCount = 0;
	/**
	 * Defaults that tuneForCpu() overwrites during load().
	 */
	private int minFps = 15;
	private float targetFps = 30;
	private boolean hurt = false;
	
	public final void showTutorial() {
		hero.setLimits(458, true);
	}

	/**
	 * Id 0 adds a TankUnit to armoured, and any other id adds an Infantry to recruits. Each kind's
	 * three frame sets are loaded only while its walk frames are null, so only the first spawn of
	 * that kind pays the loading cost.
	 */
	private void spawnLaneUnit(int id, float px) {
		
		switch(id) {
			case 0:
			if (armouredWalk == null) {
				Texture sheet = Texture.load("assets/armoured.png");
				armouredWalk = BitmapKeys.split(sheet, 132, 150);

				sheet.dispose();
				sheet = Texture.load("assets/a_armoured .png");
				armouredAttack = BitmapKeys.split(sheet, 205, 150);

				sheet.dispose();
				sheet = Texture.load("assets/d_armoured .png");
				armouredDeath = BitmapKeys.split(sheet, 185, 150);

				sheet.dispose();

			}
			armoured.add(new TankUnit(this, armouredWalk, armouredAttack, armouredDeath, px, spawnLevel));
			break;
			
			default:
			if (recruitWalk == null) {
				Texture sheet = Texture.load("assets/r_recruit.png");
				recruitWalk = BitmapKeys.split(sheet, 135, 155);

				sheet.dispose();
				sheet = Texture.load("assets/a_recruit.png");
				recruitAttack = BitmapKeys.split(sheet, 82, 45);

				sheet.dispose();
				sheet = Texture.load("assets/d_recruit.png");
				recruitDeath = BitmapKeys.split(sheet, 220, 135);

				sheet.dispose();

			}
			recruits.add(new Infantry(this, recruitWalk, recruitAttack, recruitDeath, px, spawnLevel));
		}

	}
	
	/**
	 * Creates the empty object lists and starts the in-game timer; assets are not loaded here but
	 * in load().
	 */
	public GameScene(final int level, GameActivity activity) {
		this.activity = activity;
		this.stage = level;
		
		shots = new LinkedList(); 
		layers = new LinkedList();
		groundUnits = new LinkedList();
		butchers = new LinkedList();
		skinnies = new LinkedList();
		airships = new LinkedList();
		airfish = new LinkedList();
		recruits = new LinkedList();
		armoured = new LinkedList();
		
		items = new LinkedList();
		
		// Stages 2 and 3 scale the base wave of 3 to 15 and 18 units.
		if (stage == 2) waveSize *= 5;
		if (stage == 3) waveSize *= 6;
		
		// set timer
		lastMillis = System.currentTimeMillis();
		Analytics.startTimer(activity, "timeInGame");
	}

	public final Rectangle getPlayerBounds() {
		return this.playerBounds;
	}

	public final Long getScore() {
		return this.score;
	}

	/**
	 * 0 is normal play. A negative value blocks touch input for the controls, and -1 also makes
	 * damageHero() ignore hits. spawnRush() runs only at 0, and on stage 1 any other value lets
	 * update() free unused enemy frames.
	 */
	private int state = 0;
	
	public final int getState() {
		return this.state;
	}

	private int mode = 0;
	
	public final int getMode() {
		return this.mode;
	}

	public final int getEnergy() {
		return this.energy;
	}

	/**
	 * Multiplication runs before the integer division, so a heroEnergy of 10 gives 20 / 3 = 6.
	 */
	public final void resetEnergy() {
		this.energy = GameConstants.heroEnergy[this.difficulty] * 2/3;
	}
	
	public final float getFpsScale() {
		return fpsScale;
	}
	
	private int stage;

	public final int getLevel() {
		return this.stage;
	}

	public final int getDifficulty() {
		return this.difficulty;
	}	
	
	/**
	 * Integer division drops partial minutes: 119999 ms gives 1.
	 */
	public final long getElapsedMinutes() {
		return this.elapsedMillis / 60000;
	}
	
	public final boolean isSoundOn() {
		return this.soundEnabled;
	}
	
	/**
	 * Disposes every non-null frame and clears its slot, leaving the array itself in place; frames
	 * must not be null.
	 */
	public static void disposeFrames(Texture frames[]) {
		for (int i = 0; i < frames.length; i++) {
			if (frames[i] != null) {
				frames[i].dispose();
				frames[i] = null;
			}
		}
	}
		
	/**
	 * Runs cat on /proc/cpuinfo and joins its output in 1024-byte chunks; after an IOException it
	 * returns whatever was read up to that point, which may be empty.
	 */
	static private String readCpuInfo() {
		String ret = "";

		try {
			String[] args = { "/system/bin/cat", "/proc/cpuinfo" };
			ProcessBuilder cmd = new ProcessBuilder(args);

			Process process = cmd.start();
			InputStream in = process.getInputStream();
			byte[] re = new byte[1024];
			int n;
			
			while((n = in.read(re)) != -1) {
				ret = ret + new String(re, 0, n);
			}
			in.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return ret.toString();
	}

	/**
	 * Reads cpu0's scaling_max_freq, which the Linux cpufreq interface reports in kHz, and divides
	 * by 1000 to get MHz. Only the first read is parsed because of the break, and an IOException
	 * leaves the result at 0.
	 */
	static private float readMaxCpuFreq() {
		float result = 0;
		try {
			String[] args = { "/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq" };
			ProcessBuilder cmd = new ProcessBuilder(args);

			Process process = cmd.start();
			InputStream in = process.getInputStream();
			byte[] re = new byte[1024];
			
			while(in.read(re) != -1) {
				// new String(re) decodes the whole 1024-byte buffer; trim() strips the newline and
				// the unused zero bytes, since it removes every char up to and including the
				// space.
				result = Float.parseFloat(new String(re).trim())/1000;
				break;
			}
			in.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Picks the frame rate limits from the CPU core count and clock speed,
	 * capped on screens at least 720 pixels high.
	 */
	private void tuneForCpu() {
	   
		// Line splitting takes two passes. The first counts newlines, and the second cuts lcount +
		// 1 pieces: "a\nb\n" has 2 newlines and yields "a", "b" and a trailing "".
		int line = 0;
		int curr = 0, lcount = 0, cpuCores = 1;
		float cpuFreq = 0;
		float maxFreq = readMaxCpuFreq();
		String cpuinfo = readCpuInfo();
	
		while ( (curr = cpuinfo.indexOf('\n', curr)) != -1 ) {
		    lcount++;
		    curr++;
		}
		String[] lines = new String[lcount+1];
	
		curr = 0;
		for (int i = 0; i < lcount+1 ; ++i) {
		    int next = cpuinfo.indexOf('\n',curr);
		    if ( next == -1 ) {
		        next = cpuinfo.length();
		    }
		    String s = cpuinfo.substring(curr, next);
		    lines[line++] = s;
		    curr = next+1;
		}
	
		// processor 0 is always counted; look for processors 1 to 3
		for (int i = 0; i < lines.length; ++i)
		    for (int j = 1; j < 4; ++j) {
		        // Only exact lines "processor\t: 1" to "processor\t: 3" count, so cpuCores ranges
		        // from 1 to 4.
		        String s = "processor\t: " + j;
	
		        if (lines[i].equals(s)) {
		            cpuCores++;
				}	
		}
		
		// context must already be set, which load() does before calling here. The stored core
		// count and frequency only ever rise, so one low reading does not lower the frame rate
		// chosen on a later run.
		int savedCores = Prefs.getCpuCounts(context);
		cpuFreq = Prefs.getCpuFreq(context);

		if (savedCores < cpuCores) {
			Prefs.saveCpuCounts(context, cpuCores);
			savedCores = cpuCores;
		}
		if (cpuFreq < maxFreq) {
			cpuFreq = maxFreq;
			Prefs.saveCpuFreq(context, cpuFreq);
		}
		
		// Later checks override earlier ones: the core count wins over frequency, and a screen at
		// least 720 pixels high wins over both.
		if (cpuFreq <= 1500) {
			this.minFps = 15; this.targetFps = 30;
		}
		if (savedCores >= 2) {
			this.minFps = 25; this.targetFps = 45;
		}
		if (savedCores >= 4) {
			this.minFps = 45; this.targetFps = 60;
		}
		
		int height = AppContext.getActivity().getWindowManager().getDefaultDisplay().getHeight();
		if (height >= 720) {
			this.targetFps = 30;
			this.minFps = 15;
		}
		
		// For a target of 30, 45 or 60 fps, fpsScale is 2, about 1.33 or 1, and baseDelay is 20,
		// about 13.3 or 10.
		fpsScale = 60 / this.targetFps;
		baseDelay =fpsScale*10;
		
		AppContext.setFrameRate((int) targetFps);
		
		Log.i("CpuFreq", String.valueOf(savedCores)+" x "+cpuFreq+"MHz"+"    maxFPS: "+AppContext.getMaxFps());
	}
	
	@Override
	public final void load() {
		// Shown by draw() until isLoaded() turns true, then disposed by the first update() that
		// gets past the loading check.
		loadingImage = Texture.load("assets/loading.png");
		this.context = AppContext.getActivity().getBaseContext();
		this.difficulty = Prefs.getGameChoice(context);
		// The event and timer key joins the stage and difficulty + 1, so stage 2 on difficulty 0
		// gives "time_21"; dispose() ends the same key.
		Analytics.onEvent(activity, "time_"+String.valueOf(stage)+String.valueOf(difficulty + 1));
		Analytics.startTimer(activity, "time_"+String.valueOf(stage)+String.valueOf(difficulty + 1));
		
		// load base sounds
		soundPlayer = new SoundPlayer(context, 10);
		soundPlayer.loadSound(R.raw.bobo, 1);
		// Each stage has its own ground strips, and stage 3 also loads three cliff images. A stage
		// outside 1 to 3 leaves these images null.
		if (stage == 1) {
			this.groundMidImage = Texture.load("assets/ground_m.png").toBitmap();
			this.groundLeftImage = Texture.load("assets/ground_l.png").toBitmap();
			this.groundRightImage = Texture.load("assets/ground_r.png").toBitmap();
		}
		if (stage == 2) {
			this.groundMidImage = Texture.load("assets/ground2_m.png").toBitmap();
			this.groundLeftImage = Texture.load("assets/ground2_l.png").toBitmap();
			this.groundRightImage = Texture.load("assets/ground2_r.png").toBitmap();
		}
		if (stage == 3) {
			this.groundMidImage = Texture.load("assets/ground3_m.png").toBitmap();
			this.groundLeftImage = Texture.load("assets/ground3_l.png").toBitmap();
			this.groundRightImage = Texture.load("assets/ground3_r.png").toBitmap();
			
			this.cliffImages = new Bitmap[3];
			this.cliffImages[0] = Texture.load("assets/cliff_0.png").toBitmap();
			this.cliffImages[1] = Texture.load("assets/cliff_1.png").toBitmap();
			this.cliffImages[2] = Texture.load("assets/cliff_2.png").toBitmap();
		}

		// Must run after context is set and before anything that reads targetFps or fpsScale.
		tuneForCpu();

		// Stage 1 starts with a medikit at x 350 and a health of 6, while the other stages start
		// at 8. Any stage other than 1 or 2 takes the stage 3 unit lists and builds the cliff.
		if (this.stage == 1) {
			unitLists = new List[] { groundUnits, butchers, skinnies, airships };
			items.add(new MedikitDrop(this, 350, 0));
			soundPlayer.loadSound(R.raw.dbullet, (float) 0.6);
			health = 6;
		} else if (this.stage == 2) {
			unitLists = new List[] { groundUnits, airships, airfish };
			
			health = 8;
		} else {
			unitLists = new List[] { groundUnits, recruits, armoured, airships };
			this.cliff = new CliffBackground(this);
			
			health = 8;		
		}

		musicEnabled = Prefs.isBgSoundEnabled(context);
		soundEnabled = Prefs.isSoundEnabled(context);
		
		// Mutes whatever SoundManager is playing before the stage music starts.
		SoundManager.getInstance().muteCurrent();
		
		if (musicEnabled) super.playMusic("se/scene"+this.stage+".mp3");

		playerBounds = new Rectangle(-126, 247, 168, 150);
		background = new ScrollingBackground(this, this.stage);
		foreground = new ScrollingLayer(this, this.stage);
		controls = new TouchControls(this);	
		hud = new HeadHud(this, activity);	
		hero = new Hero(this, activity);
		trail = new TrailRenderer(this);
		
		// The first layer starts at x 32; later layers start at GameConstants.layerStartX[stage].
		layers.add(new LevelBackground(this, 32, waveSize, spawnLevel, new Bitmap[]{this.groundLeftImage, this.groundRightImage, this.groundMidImage}, activity));
		menu = new MenuScreen(this, this.stage, activity);
	}

	public final void setPhase(MenuState state) {
		menu.state = state;
	}

	public final void moveTo(float x, float y) {
		trail.addPoint(x, y);
	}

	/**
	 * Each pointer is converted from screen pixels to game coordinates by dividing by the
	 * AppContext scale. Fingers are passed on by pointer id rather than index so that they can be
	 * tracked across events, and only ACTION_MOVE is forwarded.
	 */
	@Override
	public final void onTouchMove(MotionEvent event) {
		if (state < 0 || menu.state != MenuState.Start) return;
		
		int count = event.getPointerCount();
		for (int i = 0; i < count; i ++) {
			final float scaledX = event.getX(i) / AppContext.scaleX;
			final float scaledY = event.getY(i) / AppContext.scaleY;
			final int id = event.getPointerId(i);	
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				controls.onTouchMove(scaledX, scaledY, id);
				trail.onDrag(scaledX, scaledY, id);
			}
		}
	}

	/**
	 * The menu receives every press, even while paused or over, so its buttons keep working; the
	 * controls and trail receive it only during play.
	 */
	@Override
	public final void onTouchDown(MotionEvent event) {
		final int index = MotionUtils.pointerIndex(event);
		final int id = event.getPointerId(index);
		final float scaledX = event.getX(index) / AppContext.scaleX;
		final float scaledY = event.getY(index) / AppContext.scaleY;

		menu.onTouchDown(scaledX, scaledY);
		if (state < 0 || menu.state != MenuState.Start) return;
		
		controls.onTouchDown(scaledX, scaledY, id);
		trail.onPress(scaledX, scaledY, id);
	}

	/**
	 * The HUD reacts only on release, and only during play.
	 */
	@Override
	public final void onTouchUp(MotionEvent event) {
		final int index = MotionUtils.pointerIndex(event);
		final int id = event.getPointerId(index);
		
		final float scaledX = event.getX(index) / AppContext.scaleX;
		final float scaledY = event.getY(index) / AppContext.scaleY;
		 
		menu.onTouchUp(scaledX, scaledY);
		if (state < 0 || menu.state != MenuState.Start) return;
		
		controls.onTouchUp(id);
		hud.onTouch(scaledX, scaledY);
		trail.onRelease(scaledX, scaledY, id);
	}

	/**
	 * Leaving the app during play switches the menu to Pause and asks the activity's handler to
	 * show the ad.
	 */
	@Override
	public final void onPause() {
		if (musicEnabled) 
			stopMusic();
		
		if (menu.state == MenuState.Start)
		{
			menu.state = MenuState.Pause;
			activity.getHandler().sendMessage(activity.getHandler().obtainMessage(R.id.msg_adVisible));
		}
		
		super.onPause();
	}

	/**
	 * Music restarts, but the menu stays in Pause, so update() keeps returning early until the
	 * menu changes state.
	 */
	@Override
	public final void onResume() {		

		if (musicEnabled) 
			super.playMusic("se/scene"+this.stage+".mp3");
		
		super.onResume();

	}

	/**
	 * Writes the same flag that isGrenadeHeld() reads.
	 */
	public final void setSpawnLock(boolean flag) {
		controls.grenadePressed = flag;
	}

	/**
	 * Adds a Bullet2 of kind 0; update() tests kind 0 against neither the hero nor the units.
	 */
	public final void spawnExplosion(float x, float y, boolean toRight) {
		shots.add(new Bullet2(this, 0, x, y, toRight));
	}

	/**
	 * The explosion frames are loaded once. Each frame split from the 200x182 cells is scaled to
	 * 289x263, and then the unscaled frames and the sheet are disposed. Each grenade gets the next
	 * id, counting up from 100.
	 */
	public final void spawnGrenade(float x, float y, Point2D start, Point2D target, boolean toRight) {
		
		if (explodeFrames == null) {
			
			explodeSheet = Texture.load("assets/g_explode.png");
			
			this.grenadeImage = Texture.load("assets/grenade.png");
			explodeFrames = new Texture[4];
			
			Texture[] frames = BitmapKeys.split(explodeSheet, 200, 182);
	
			explodeFrames = new Texture[5];
			for (int i = 0; i < frames.length; i++) {
				explodeFrames[i] = frames[i].scaled(289, 263);
			}
			
			disposeFrames(frames);
			explodeSheet.dispose();
			explodeSheet = null;
		}

		shots.add(new Grenade(this, x, y, start, target, this.grenadeImage, this.explodeFrames, toRight, grenadeId++));
	
	}

	/**
	 * spawnX is the x for the next ground unit spawned on the right; spawnsSinceBoss counts units
	 * removed by update() and resets whenever a medikit is dropped.
	 */
	private int grenadeId = 100, unitCount = 0, spawnX = 900, spawnsSinceBoss = 0;
	
	/**
	 * Timed spawner for the butcher and skinny units. Because spawnTimer adds 1 / speedFactor per
	 * call, the 2 * targetFps threshold tracks time rather than frame count: with a target of 30
	 * running at 15 fps, each call adds 2, so 60 is reached after 30 calls, which is two seconds
	 * if it is called once per frame.
	 */
	public final void spawnWave(float minGap) {
		
		if (menu.state != MenuState.Start) return;
		
		spawnTimer += 1.0F / speedFactor;

		unitCount = butchers.size() + skinnies.size();
		
		int maxUnits = GameConstants.waveUnitLimits[this.difficulty];
		
		if (spawnLevel != 13 && spawnTimer >= 2*targetFps) {
			spawnTimer = 0;
			// At exactly the unit limit with minGap below -100, there is a 41 in 100 chance of a
			// butcher at x -151; otherwise there is a 51 in 100 chance of an airship, but only if
			// none is alive. Since the next test is <=, the limit case can also spawn a regular
			// unit.
			if (unitCount == maxUnits && minGap < -100) {
				int num = AppContext.Random2.nextInt(100);
				if (num <= 40)
					spawnButcher(-151);
				else if (AppContext.Random2.nextInt(100) <= 50 && airships.size() <= 0) spawnAirship();
			}
			if (unitCount <= maxUnits) {
				// 61 in 100 calls add a butcher and move spawnX on by FastMath.randomInt(100,
				// 150); the rest add a Gunner and move it by FastMath.randomInt(90, 110).
				if (AppContext.Random2.nextInt(100) <= 60) {
					spawnButcher(spawnX);
					spawnX += FastMath.randomInt(100, 150);
				}
				else {
					float px = spawnX;
					if (skinnyWalk == null) {
						Texture sheet = Texture.load("assets/r_skinny.png");
						skinnyWalk = BitmapKeys.split(sheet, 95, 142);

						sheet.dispose();
						sheet = Texture.load("assets/a_skinny.png");
						skinnyAttack = BitmapKeys.split(sheet, 150, 138);

						sheet.dispose();
						sheet = Texture.load("assets/d_skinny.png");
						skinnyDeath = BitmapKeys.split(sheet, 165, 142);

						sheet.dispose();

					}
					skinnies.add(new Gunner(this, skinnyWalk, skinnyAttack, skinnyDeath, px, spawnLevel));
					
					spawnX += FastMath.randomInt(90, 110);
				}
			}

			// After difficulty + 12 units have been removed, a medikit drops somewhere between x
			// 300 and 700 and the count restarts.
			if (spawnsSinceBoss >= difficulty + 12) {
				spawnMedikit(300, 700);
				spawnsSinceBoss = 0;
			}
		}
		
		// Runs on every call, not only on spawn ticks, so spawnX never stays at 1300 or beyond.
		if (spawnX >= 1300) spawnX = 1000; // reset the x coordinate of the next unit
		
	}
	
	/**
	 * Timed spawner for tank and infantry units, working like spawnWave() but only while state is
	 * 0 and only every 3 * targetFps of accumulated time. At the limit it adds an airship while
	 * fewer than two are alive.
	 */
	public final void spawnRush(float minGap) {
		
		if (menu.state != MenuState.Start) return;
		if (state != 0) return;
		
		spawnTimer += 1.0F / speedFactor;

		unitCount = armoured.size() + recruits.size();
		
		int maxUnits = GameConstants.rushUnitLimits[this.difficulty];
		
		if (spawnLevel != 13 && spawnTimer >= 3*targetFps) {
			spawnTimer = 0;
			if (unitCount == maxUnits && airships.size() < 2) spawnAirship();
			if (unitCount <= maxUnits) {
				// With minGap below -200, 4 in 10 ticks place the unit at x -150 without moving
				// spawnX. spawnLaneUnit() gets 0 or 1, giving tank or infantry with equal odds.
				if (AppContext.Random2.nextInt(10) <= 3 && minGap < -200) {
					this.spawnLaneUnit(AppContext.Random2.nextInt(2), -150);
				} else {
					this.spawnLaneUnit(AppContext.Random2.nextInt(2), spawnX);
					spawnX += FastMath.randomInt(90, 110);
				}
				if (airships.size() < 2 && AppContext.Random2.nextInt(10) < 5) spawnAirship();
			}

			if (spawnsSinceBoss >= difficulty + 11) {
				spawnMedikit(300, 700);
				spawnsSinceBoss = 0;
			}
		}
		
		if (spawnX >= 1300) spawnX = 1000; // reset the x coordinate of the next unit
		
	}

	/**
	 * The sound is loaded at volume 1 on every call before the Defense item is added.
	 */
	public final void spawnDefense(float py) {
		soundPlayer.loadSound(R.raw.dbullet, 1F);
		items.add(new Defense(this, py));
	}

	public final void spawnRoadblock(float py) {
		items.add(new RoadblockObstacle(this, py));
	}

	/**
	 * random choose spawn a monster
	 *
	 */
	public final void spawnRandomUnit() {
		int num = FastMath.randomPercent (); 
		if (num <= 60)
			spawnButcher(800);
		else if (num >= 80)
			spawnButcher(-151);
		else 
			spawnAirship();
	}
	
	/**
	 * Refills energy to the full heroEnergy for the difficulty. Level 1 adds a BossEnemy, level 2
	 * adds a Boss2 and any other level adds a Boss3. On stage 3, Boss2 goes to the front of
	 * groundUnits, so it is updated and drawn before the other ground units.
	 */
	public final void spawnBoss(float x, int bossLevel) {
		energy = GameConstants.heroEnergy[difficulty];
		
		if (bossLevel == 1) {
			groundUnits.add(new BossEnemy(this, x));}
		else if (bossLevel == 2) {
			if (stage == 3) groundUnits.addFirst(new Boss2(this, x));
			else groundUnits.add(new Boss2(this, x));
			}
		else
			groundUnits.add(new Boss3(this, x, activity));
		
	}

	/**
	 * Counts Frazil shots added by update(); it is lowered only through decrementAirfish(), and no
	 * new Frazil is added while it is above 2.
	 */
	private int airfishCount = 0;
	/**
	 * Variant 1 adds a FishEnemy and variant 2 adds a VolcanoEnemy with its extra explosion
	 * frames; any other value adds nothing.
	 */
	public final void spawnAirfish(int variant) {

		// the frames of each variant are loaded on first use

		if (variant == 1) {
			if (airfishBody1 == null) {
				Texture sheet = Texture.load("assets/airfish1.png");
				airfishBody1 = BitmapKeys.split(sheet, 150, 160);
				
				sheet.dispose();
				sheet = Texture.load("assets/tails1.png");
				airfishTails1 = BitmapKeys.split(sheet, 25, 40);

				sheet.dispose();
				sheet = Texture.load("assets/fins1.png");
				airfishFins1 = BitmapKeys.split(sheet, 25, 30);
				
				sheet.dispose();
			}
			airfish.add(new FishEnemy(this, airfishBody1, airfishTails1, airfishFins1));
		}

		if (variant == 2) {
			if (airfishBody2 == null) {
				Texture sheet = Texture.load("assets/airfish2.png");
				airfishBody2 = BitmapKeys.split(sheet, 130, 166);
				
				sheet.dispose();
				sheet = Texture.load("assets/tails2.png");
				airfishTails2 = BitmapKeys.split(sheet, 23, 40);

				sheet.dispose();
				sheet = Texture.load("assets/fins2.png");
				airfishFins2 = BitmapKeys.split(sheet, 26, 40);
				
				sheet.dispose();
				sheet = Texture.load("assets/a_airfish2.png");
				airfishExplode2 = BitmapKeys.split(sheet, 235, 98); 
				
				sheet.dispose();
			}
			airfish.add(new VolcanoEnemy(this, airfishBody2, airfishTails2, airfishFins2, airfishExplode2));
		}

	}

	public final void spawnButcher(final float x) {
		float px = x;
		if (butcherWalk == null) {
				Texture sheet = Texture.load("assets/r_butcher.png");
				butcherWalk = BitmapKeys.split(sheet, 160, 185);

				sheet.dispose();
				sheet = Texture.load("assets/a_butcher.png");
				butcherAttack = BitmapKeys.split(sheet, 160, 185);

				sheet.dispose();
				sheet = Texture.load("assets/d_butcher.png");
				butcherDeath = BitmapKeys.split(sheet, 240, 215);

				sheet.dispose();
		}
		butchers.add(new Butcher(this, butcherWalk, butcherAttack, butcherDeath, px, spawnLevel));

	}


	/**
	 * All airships share the one texture, which is loaded on first use.
	 */
	public final void spawnAirship() {
		
		if (airshipImage == null) airshipImage = Texture.load("assets/airship.png");
		airships.add(new AirshipEnemy(this, airshipImage));
	}

	/**
	 * Variants -10, -20 and -30 pick their sheets only while bulletFrames is null. The field is
	 * shared, so once one variant has loaded frames, a later call with another variant reuses
	 * them. Other variants add a Hazard with whatever frames are already loaded.
	 */
	public final void spawnRocket(int variant, float x, float y, boolean toRight) {
		
		if (variant == -10) {
		   if (this.bulletFrames == null) {
				Texture sheet = Texture.load("assets/rocket1.png");
				bulletFrames = BitmapKeys.split(sheet, 48, 68);
				
				sheet.dispose();
				sheet = Texture.load("assets/r1_exlpode.png");
				
				// The sheet is scaled to 1280 wide, so cutting it at 256 pixels gives five cells
				// across.
				Texture scaledSheet = sheet.scaled(1280, 140);
				bulletExplodeFrames = BitmapKeys.split(scaledSheet, 256, 140);
				
				sheet.dispose();
				scaledSheet.dispose();
			}
		}

		if (variant == -20) {
		   if (this.bulletFrames == null) {
				Texture sheet = Texture.load("assets/fishbullet1.png");
				bulletFrames = BitmapKeys.split(sheet, 100, 30);
				
				sheet.dispose();
				sheet = Texture.load("assets/f_exlpode.png");
				bulletExplodeFrames = BitmapKeys.split(sheet, 120, 100);
				
				sheet.dispose();
			}
		}
		
		if (variant == -30) {
		   if (this.bulletFrames == null) {
				bulletFrames = new Texture[] {Texture.load("assets/boss3bt.png")};

				bulletExplodeFrames = null;
			}
		}
		
		shots.add(new Hazard(this, x, y, variant, bulletFrames, bulletExplodeFrames, toRight));
	}
	
	/**
	 * The medikit drops at y 0, with x drawn by FastMath.randomInt(minX, maxX).
	 */
	public final void spawnMedikit(int minX, int maxX) {
		items.add(new MedikitDrop(this, FastMath.randomInt(minX, maxX), 0));
	}
	
	public final void spawnShot(int kind, float x, float y, boolean toRight) {
		hero.getHitBox();
		shots.add(new Bullet(this, kind, x, y, toRight));
	}

	public final SoundPlayer getSoundPlayer() {
		return soundPlayer;
	}
	/**
	 * Loads the sound and then plays it on every call; nothing happens while sound is off.
	 */
	public final void playSound(int resID, float volume, boolean repeat) {
		if (!soundEnabled) return;
		soundPlayer.loadSound(resID, volume);
		soundPlayer.playHandle(soundPlayer.getHandle(resID), volume, repeat);
	}
	
	/**
	 * This version checks soundEnabled, while load() and onResume() call super.playMusic()
	 * directly when musicEnabled is set.
	 */
	public final void playMusic( String path) {
		if (!soundEnabled) return;
		SoundManager.getInstance().play(path,false);
	}
	
	public final void setPlayerX(int px) {
		playerBounds.x = px;
	}

	/**
	 * Entering state 0 resets energy to 1.
	 */
	public final void setState(int state) {
		this.state = state;
		if (state == 0)	this.energy = 1;
	}
	
	public final void setMode(int mode) {
		this.mode = mode;
	}
	
	public final void decrementAirfish() {
		airfishCount--;
	}
	public final void setHidden(final boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * Stops the hero before switching modes, so it does not keep a direction from the old mode.
	 */
	public final void setAutoMode(boolean auto) {
		moveHero(0);
		this.autoMode = auto;	
	}

	public final void setSlowMotion(boolean slow) {
		this.slowMotion = slow;	
	}
	
	public final void consumeEnergy(int amount) {
		this.energy -= amount;
	}
	/**
	 * With fpsScale 2 (a target of 30 fps), a speed of 3 is stored as 6 per frame.
	 */
	public final void setTargetSpeed(float speed) {
		
		this.targetSpeed = speed * fpsScale ;
	}
	
	/**
	 * Maps direction codes to hero states: -2 left jump, -1 left, 0 none, 1 right, 2 up, 3 down, 4
	 * dead, 5 right jump. Other codes are ignored.
	 */
	public final void moveHero(int direction) {
		switch (direction) {
			case -2:
				hero.setState(Hero.HeroState.LJump);
				break;
			case -1:
				hero.setState(Hero.HeroState.Left);
				break;
			case 0:
				hero.setState(Hero.HeroState.None);
				break;
			case 1:
				hero.setState(Hero.HeroState.Right);
				break;
			case 2:
				hero.setState(Hero.HeroState.Up);
				break;
			case 3:
				hero.setState(Hero.HeroState.Down);
				break;
			case 4:
				hero.setState(Hero.HeroState.Dead);
				break;
			case 5:
				hero.setState(Hero.HeroState.RJump);
				break;
			default:
				break;
		}
	}

	public final void setSoundOn(boolean enabled) {
		this.soundEnabled = enabled;
	}

	public final int getFrameDelay() {
		return frameDelay;
	}

	public final float getSpeedFactor() {
		return speedFactor;
	}

	/**
	 * Dividing by speedFactor lengthens each step when frames come slowly. In auto mode the speed
	 * is 5 * fpsScale / speedFactor, capped at 12.5, so fpsScale 2 with speedFactor 0.5 gives 20,
	 * which is capped to 12.5.
	 */
	public final float getMoveSpeed() {
		if (autoMode) {
			float speed = 5 * fpsScale / speedFactor;
			if (speed >= 12.5F) 
				return 12.5F;
			else 
				return speed;
		} else
			return targetSpeed / speedFactor; 
	}

	/**
	 * Adds 2 and caps at 8, so stage 1's starting health of 6 heals to 8.
	 */
	public final void heal() {
		health += 2;
		if (health >= 8) health = 8;
	}

	public final boolean isHurt() {
		return hurt;
	}

	public final int getHealth() {
		return health;
	}

	/**
	 * Ignored once health is at or below 0 or while state is -1. Health can drop below 0, and hurt
	 * stays true until clearHurt() is called.
	 */
	public final void damageHero(int lifeCost) {
		if (health <= 0 || state == -1) return;
		
		if (!hurt) hurt = true;
		health -= lifeCost;
		playSound(R.raw.herohurt, 0.8F, false);
	}
	/**
	 * The argument is not used; the flag is always cleared.
	 */
	public final void clearHurt(boolean clear) {
		hurt = false;
	}

	public final boolean isAutoMode() {
		return this.autoMode;
	}

	public final boolean isSlowMotion() {
		return this.slowMotion;
	}

	public final void addKill(int count) {
		this.killCount += count;
	}
	
	public final int getKillCount() {
		return this.killCount;
	}
	
	public final void addMiss(int count) {
		this.missCount += count;
	}
	
	public final int getMissCount() {
		return this.missCount;
	}

	public final void addBonus(int count) {
		this.bonusCount += count;
	}
	
	public final int getBonusCount() {
		return this.bonusCount;
	}
	public final void addScore(Long s) {
		this.score += s;
	}
	
	public final void addLoss(int count) {
		this.lossCount += count;
	}
	
	public final int getLossCount() {
		return this.lossCount;
	}
	
	/**
	 * Depends only on which way the hero faces: facing right adds a loss and returns 1, facing
	 * left adds a bonus and returns -1.
	 */
	public final int checkHit() {
		if (hero.facingRight) {
			addLoss(1);
			return 1;
		} else {
			addBonus(1);
			return -1;
		}
	}
	
	public final boolean isShootHeld() {
		return controls.shootPressed;
	}

	public final boolean isGrenadeHeld() {
		return controls.grenadePressed;
	}

	public final boolean isHidden() {
		return this.hidden;
	}
	
	/**
	 * Compares only the x edges, using the parameter rather than the playerBounds field. A larger
	 * player x adds hurtAmount to misses and returns 1; otherwise it adds hurtAmount to kills and
	 * returns -1.
	 */
	public final int compareBounds(Rectangle playerBounds, Rectangle bounds,
			int hurtAmount) {
		if (playerBounds.x > bounds.x) {
			addMiss(hurtAmount);
			return 1;
		} else {
			addKill(hurtAmount);
			return -1;
		}
	}
	
	public final void setThrowBoxes(Point2D hitbox, Point2D hurtbox) {
		hero.setThrowBoxes(hitbox, hurtbox);
	}

	@Override
	public final void draw(BitmapCanvas canvas) {
		
		// Until every asset is loaded, only the loading image is drawn, at 284, 200.
		if (!isLoaded()) {
			// draw loading screen
			if (loadingImage != null) canvas.drawImage(loadingImage, 284, 200);
			return;
		}		
		
		background.draw(canvas);
		
		// Drawing runs back to front: background, level layers, items, hero, units and
		// shots. Then come the layers' overlays, HUD, controls, trail, and the menu on top.
		for(Object layer : layers) ((LevelBackground) layer).draw(canvas);
		
		for(Object bullet : items) ((Renderable) bullet).draw(canvas);
		
		hero.draw(canvas);
		
		// Unit lists are drawn in unitLists order, and hero.drawDead() comes after them so the
		// dead hero appears over the units.
		for (final List unitList : unitLists) 
			for (unitIterator = unitList.listIterator(); unitIterator.hasNext(); )
				((Tileable) unitIterator.next()).draw(canvas);

		hero.drawDead(canvas);
		
		foreground.draw(canvas);
		for (shotIterator = shots.listIterator(); shotIterator.hasNext(); )
			((Animated) shotIterator.next()).draw(canvas);

		if (stage == 3) cliff.draw(canvas);
		
		for(Object layer : layers) ((LevelBackground) layer).drawOverlay(canvas);
		
		hud.draw(canvas);
		controls.draw(canvas);

		trail.draw(canvas);

		menu.draw(canvas);
		
	}

	/**
	 * Each frame runs in this order: the pause check, the ad timer, timing and speed, the fixed
	 * objects, layers, level advance, items, shots, units, and then per-stage spawning and
	 * cleanup.
	 */
	@Override
	public final void update() {
		// wait for all the media to be loaded
		if (!isLoaded()) {
			return;		
		}
		if (loadingImage != null) { loadingImage.dispose(); loadingImage = null; }
		
		// Refreshing lastMillis while paused or over keeps that time out of elapsedMillis.
		if (menu.state == MenuState.Pause || menu.state == MenuState.Over )
		{
			lastMillis = System.currentTimeMillis();
			return;
		}		
		
		// Alternates between showing and hiding the top ad, each phase lasting its own randomly
		// drawn number of updates.
		adTimer++;
		if (!adShown) {
			if (adTimer >= adInterval) {
				activity.getHandler().sendMessage(activity.getHandler().obtainMessage(R.id.msg_adVisibleTop));
				adShown = true;
				adTimer = 0;			
				adInterval =  (int) (Math.random() * 600 + 600);
			}
		}	
		else 
			if (adTimer >= adIntervalAlt) {
				activity.getHandler().sendMessage(activity.getHandler().obtainMessage(R.id.msg_adInVisibleTop));
				adTimer = 0;			
				adIntervalAlt =  (int) (Math.random() * 300 + 300);
				adShown = false;
			}

		// compute elapsed time and apply factors
		nowMillis = System.currentTimeMillis();	
		elapsedMillis += (nowMillis - lastMillis);
		lastMillis = nowMillis;
		
		// compute speed differential
		int minimum = AppContext.getFps() > minFps ? AppContext.getFps() : minFps;
		speedFactor = minimum / targetFps;
		frameDelay = (int)(baseDelay / speedFactor);
		background.update();
		hero.update();
		
		controls.update();
		foreground.update();
		trail.trim();
		
		for (layerIterator = layers.listIterator(); layerIterator.hasNext();) {
			
			LevelBackground layer = (LevelBackground) layerIterator.next();
			layer.update();
			// Only the flag is set here. The new layer is added after the loop, since adding to
			// layers while layerIterator walks it would break the iterator.
			if (layer.spawnCount == 1) levelAdvance = true;
		
			// Only stage 3 layers are checked for eruption hits on the hero.
			if (stage == 3) layer.checkEruptionHit(hero.getHitBox());

			if (layer.isDone()) layerIterator.remove();
		}
		
		if (levelAdvance) 
		{
			// next level
			waveSize++;
			spawnLevel++;	
			// At difficulty 2 or below, levels 2, 5, 7 and 10 are skipped. The checks run in
			// sequence, so 1 becomes 3, 4 becomes 6, 6 becomes 8 and 9 becomes 11.
			if (difficulty <= 2) {
				if (spawnLevel == 2) spawnLevel++;
				if (spawnLevel == 5) spawnLevel++;
				if (spawnLevel == 7) spawnLevel++;
				if (spawnLevel == 10) spawnLevel++;
			}
			// waveSize still holds its stage-scaled value, so on stages 2 and 3 the increment
			// always reaches 6 or more and resets to 3 before scaling, giving 15 or 18 every time.
			// On stage 1 it cycles 3, 4, 5, then back to 3.
			if (waveSize >= 6) waveSize = 3;
			if (spawnLevel == 13) waveSize = 3;
			if (stage == 2) waveSize *= 5;
			if (stage == 3) waveSize *= 6;
			layers.add(new LevelBackground(this, GameConstants.layerStartX[stage], waveSize, spawnLevel,new Bitmap[]{this.groundLeftImage, this.groundRightImage, this.groundMidImage}, activity ));
			levelAdvance = false;
			
		}
		
		// update items and shots
		itemIterator = items.listIterator();
		while (itemIterator.hasNext()) {
			Renderable effect = (Renderable) itemIterator.next();
			effect.update();			
			effect.checkHit(hero.getHitBox(), hero.facingRight, -99);
			if (effect.isFinished()) itemIterator.remove();
		}
		
		shotIterator = shots.listIterator();
		while (shotIterator.hasNext()) {
			Animated anim = (Animated) shotIterator.next();
			anim.update();
			// Only shots of negative kind are tested against the hero.
			if (anim.getKind() < 0)	anim.checkHit(hero.getHitBox(), true);

			for (Object effect : items) {
				// Items of a negative kind are skipped.
				if (((Renderable)effect).getKind() < 0) continue;
				
				anim.checkHit(((Renderable)effect).getBounds(), false);
				
				// Shots of kind 100 or more also let items of kind over 99 take a hit, with the
				// shot's kind passed as the value.
				if (anim.getKind() >= 100 && ((Renderable)effect).getKind() > 99) {

					((Renderable)effect).checkHit(anim.getBounds(), true, anim.getKind());
				}
			}	
			
			if (anim.isFinished()) shotIterator.remove();
		}
		
		// Each unit is updated, aims at the hero, takes its layer's anchor, is hit by unfinished
		// shots, and is touched by every non-negative item with a damage of 0. Finished units are
		// removed, and each removal counts toward the next medikit.
		for (final List unitList : unitLists) {
			for (unitIterator = unitList.listIterator(); unitIterator.hasNext();) {
				Tileable unit = ((Tileable) unitIterator.next());
				unit.update();
				unit.trackTarget(hero.getHitBox(), hero.facingRight);
				for (Object layer : layers) {
					// A unit takes the anchor of the layer whose levelId equals its own.
					if (unit.getLevelId() == ((LevelBackground) layer).levelId) unit.setAnchor(((LevelBackground) layer).getAnchor());
				}	
				for (shotIterator = shots.listIterator(); shotIterator.hasNext(); ) {
					Animated bullet = (Animated) shotIterator.next();
					if (bullet.isFinished()) continue;
					// Kind 1 passes its damage, and a kind of 100 or more passes its kind. Other
					// kinds are not checked against units.
					if (bullet.getKind() == 1) {
						bullet.setHit(unit.takeHit(bullet.getBounds(), bullet.getDamage()));
				} else if (bullet.getKind() >= 100) bullet.setHit(unit.takeHit(bullet.getBounds(), bullet.getKind()));
				}
				
				for (Object effect : items) {
					if (((Renderable)effect).getKind() >= 0) 	unit.takeHit(((Renderable)effect).getBounds(), 0);
				}

				if (unit.isFinished()) {
					unitIterator.remove();
					spawnsSinceBoss++;
				}
			}
		}

		
		// Stage 2's air spawner. While the menu is not in Start, or spawnLevel is 13, it returns
		// from update() before the rest of the frame.
		if (stage == 2) {
			
		if (menu.state != MenuState.Start) return;
			
		if (spawnLevel == 13)
		{
			return;			
		}
			int maxUnits = GameConstants.airUnitLimits[this.difficulty];
			spawnTimer += 1.0F / speedFactor;
			
			unitCount = airfish.size() + airships.size();
			// One tick per targetFps of accumulated time, which is about one second.
			if (spawnLevel != 13 && spawnTimer >= targetFps) {

				spawnTimer = 0;

				if (unitCount <= maxUnits) {
					int num = AppContext.Random2.nextInt(100);
					// Out of 100 draws, 0 to 25 add a FishEnemy, 55 to 99 add a VolcanoEnemy, and
					// 26 to 54 add an airship, but only while at most one is alive.
					if (num <= 25)
						spawnAirfish(1);
					else if (num >= 55) {

						spawnAirfish(2);
						
						if (airfishCount <= 2) {
							// A Frazil is added only when the draw beats the difficulty's skip
							// chance; it moves spawnX on by FastMath.randomInt(200, 300), and
							// spawnX wraps from 1600 back to 820.
							if (AppContext.Random2.nextInt(100) > GameConstants.frazilSkipChances[difficulty]) {
							    spawnX += FastMath.randomInt(200, 300);
							    shots.add(new Frazil(this, spawnX));
							    airfishCount++;
							}
						}	

					} else if (airships.size() <= 1) {
						spawnAirship();
					}
				}
				if (spawnsSinceBoss >= difficulty + 10) {
					spawnMedikit(300, 700);
					spawnsSinceBoss = 0;
				}
				if (spawnX >= 1600) spawnX = 820;


			}
			
		}
		else if(stage == 3){
			cliff.update();
		}
		// On stage 1, outside state 0, each enemy kind's frames are freed once no unit of that
		// kind is left, and nulling the walk frames makes the next spawn reload them.
		if (stage == 1 && state != 0) {

			if (butchers.size() == 0 && butcherWalk != null) {
				disposeFrames(butcherWalk);
				disposeFrames(butcherAttack);
				disposeFrames(butcherDeath);
				
				butcherWalk = null;
				butcherAttack = null;
				butcherDeath = null;
			}
			
			if (skinnies.size() == 0 && skinnyWalk != null) {
				disposeFrames(skinnyWalk);				
				disposeFrames(skinnyAttack);
				disposeFrames(skinnyDeath);
				
				skinnyWalk = null;
				skinnyAttack = null;
				skinnyDeath = null;
			}
		}
		
		
	}

	@Override
	public final void onEvent(Screen.Event event) {
		// Back during play pauses the game and shows the ad; any other key, or Back in another
		// menu state, goes to the base Screen.
		if (event.getKeyCode()==KeyEvent.KEYCODE_BACK && menu.state == MenuState.Start) {
			activity.getHandler().sendMessage(activity.getHandler().obtainMessage(R.id.msg_adVisible));
			menu.state = MenuState.Pause;
		} else {
			super.onEvent(event);
		}
	}
	
	/**
	 * Passes false to controls.reset().
	 */
	public final void releaseLane() {
		controls.reset(false);		
	}

	/**
	 * Ends both analytics timers started by the constructor and load() before calling
	 * Texture.disposeAll().
	 */
	@Override
	public final void dispose() {
		super.dispose();
		Analytics.endTimer(activity, "timeInGame");
		Analytics.endTimer(activity, "time_"+String.valueOf(stage)+String.valueOf(difficulty + 1));
		
		Texture.disposeAll();
		Log.i("", "Game:disposeAll");
	}
}
