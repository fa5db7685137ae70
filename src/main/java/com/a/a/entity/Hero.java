/*
 * Runs one on-screen hero: update() is called once per frame to advance its animations, move posX
 * within the game's limits, check the tracked player bounds for knock-down and contact, and run
 * jumps, crouch timing and throw setup. draw() and drawDead() then render the matching frame and
 * spawn grenades and shots. Input arrives only through setState, which records a new HeroState and
 * raises stateChanged for update() to act on later. GameScene is shared state throughout: target
 * speed, slow motion, the hidden flag that starts a throw, and the hit, loss and bonus counters.
 * There are two death paths: a knock-down plays fallSprite in draw, and zero health plays deadAnim
 * in drawDead; each ends by setting the Over phase.
 */
package com.a.a.entity;

import android.graphics.Matrix;

import com.IxraRex.game.beyondthewar.ChooseScreen;
import com.IxraRex.game.beyondthewar.GameActivity;
import com.IxraRex.game.beyondthewar.GameScene;
import com.IxraRex.game.beyondthewar.R;
import com.game.engine.animation.AnimationTimeline;
import com.game.engine.animation.Point2D;
import com.engine.core.app.AppContext;
import com.game.engine.data.LevelProgress;
import com.a.a.geometry.Rectangle;
import com.a.a.graphics.Texture;
import com.game.engine.canvas.BitmapCanvas;
import com.game.engine.math.BitmapKeys;

public final class Hero {
	/**
	 * Refreshed from game.getSpeedFactor() on every update; every per-frame increment below is
	 * divided by it, so a larger value stretches jumps and timers over more frames.
	 */
	private float speedScale;
	private AnimationTimeline runAnim;
	private AnimationTimeline breathAnim;
	private AnimationTimeline gunAnim;
	private Matrix transform ;
	/**
	 * Copied once from game.getFpsScale() in the constructor. It is the per-frame step of every
	 * timer and is squared in the jump acceleration.
	 */
	private float gravity;
	private float posX;
	private float posY;
	private float projectileX;
	private float projectileY;
	public HeroState state;
	/**
	 * Set by setState only on a real change. update() clears it only when the hero is neither
	 * knocked down nor crouching, so a change made during a crouch is acted on after the crouch
	 * ends.
	 */
	private boolean stateChanged = false;
	public boolean facingRight = true;
	/**
	 * screenX and screenY are integer copies of posX and posY, taken once per update after
	 * horizontal movement. Changes that the jump step makes to posY later in the same update reach
	 * drawing only on the next frame.
	 */
	private int screenY;
	private int frameTime;
	private int screenX;
	private GameScene game;
	private boolean jumping = false;
	private boolean knockedDown = false;
	private boolean crouching = false;
	private boolean airborne = false;
	/**
	 * Right-hand stop for posX while moving right. setLimits sets it, game state 4 drags it along
	 * with posX, and reaching x 0 in game state -1 raises it to 700.
	 */
	private float maxY ;
	/**
	 * Vertical step added to posY per update; negative values move up. A jump starts it at -7
	 * times gravity.
	 */
	private float jumpVelocity ;
	private AnimationTimeline throwAnim ;
	/**
	 * Counts standing frames in draw(); once above 30, the breathing loop replaces the still run
	 * frame.
	 */
	private int idleTimer;
	private int contactSide = 0;
	/**
	 * creepProgress measures time spent in a plain crouch; creepTimer measures the rise out of it.
	 * Both count in steps of gravity / speedScale.
	 */
	private float creepProgress ;
	private float creepTimer;
	private boolean creepReady= false;
	/**
	 * Index into creepFrames or creepFramesLeft: 0 crouched, 1 halfway, 2 lying; the gun is drawn
	 * only on 2 unless charged.
	 */
	private int creepFrame= 0;
	/**
	 * Flipped run frames for facing left. Slots 0 to 2 are flipped copies and slot 3 shares slot
	 * 1's texture; they are disposed whenever the hero faces right.
	 */
	private Texture[] mirroredFrames;
	
	/**
	 * The stored boxes are passed unchanged to every grenade spawned in drawThrow.
	 */
	public void setThrowBoxes(Point2D hitbox, Point2D hurtbox) {
		throwHitbox=hitbox;
		throwHurtbox=hurtbox;
	}
	/**
	 * Set by updateCharge when a crouch starts. It selects the sq_throw sheet, a single flipped
	 * creep frame and other gun offsets, and is cleared only when the crouch ends.
	 */
	private boolean charged= false;
	private Point2D throwHitbox,throwHurtbox;
	private Texture[] creepFrames, creepFramesLeft;
	private Texture[] throwFrames;
	private Texture throwSheet;
	/**
	 * Frame index on which drawThrow releases the grenade: 3, or 4 for the running throw, reset to
	 * 3 after every throw.
	 */
	private int throwPhaseValue= 3;
	private AnimationTimeline fallSprite;
	private AnimationTimeline deadAnim;
	private float creepLimit ;
	private float attackCooldown;
	private boolean attackReady ;
	private Rectangle hitBox;
	private boolean throwing= false;
	private boolean dead = false;
	/**
	 * Allows one grenade per throw; false from the release frame until the animation wraps to
	 * frame 0.
	 */
	private boolean throwReady= true;
	/**
	 * True while the looping low-health sound started in update() is playing, so it is started
	 * once and stopped once.
	 */
	private boolean soundPlaying= false;
	private GameActivity activity;
	private Texture jumpSprite;
	
	/**
	 * Shoots projectile at given coordinates
	 */
	private void shootProjectile(float x, float y) {
		
		// One shot per ready period. update() then adds gravity / speedScale to attackCooldown
		// until it reaches 20; with both at 1.0, the next shot comes 20 updates later.
		if(attackReady){
			game.spawnExplosion(x, y,facingRight);	
			attackReady=false;
			game.playSound(R.raw.herobt,0.1f,false);
		}
		
	}
	
	/**
	 * Lazily builds the idle breathing loop, then sets the game's target speed and the run
	 * animation's frame and running flag. Callers pass (0, 0, false) to stand, (1, 3, true) to
	 * walk and (0, 2.5, true) for a running jump.
	 */
	private void startBreathing(int frameIndex, float speed, boolean run) {
		if (breathAnim == null) {
			Texture yihtawImg = Texture.load("assets/breath.png");
			breathAnim = AnimationTimeline.fromResource(yihtawImg, 3, 105, 140, 100);
			// Appends frame 1 again after the loaded frames, so the loop passes back through that
			// frame before it restarts.
			breathAnim.addFrame(breathAnim.getFrame(1), 100);
			breathAnim.setRunning(!run);
			yihtawImg.dispose();
		}
		
		game.setTargetSpeed(speed);
		runAnim.setFrameIndex(frameIndex);
		runAnim.setRunning(run);
	}
	
	/**
	 * Draws a throw frame, releases the grenade on the release frame and
	 * clears the throw once the animation has wrapped back to its first frame.
	 */
	private void drawThrow(BitmapCanvas canvas, Texture throwFrame, int frameX, int frameY, float screenX, float posY) {
		// Left-facing frames go through drawRecycled, as every other left-facing sprite draw in
		// this class does.
		if (facingRight) {
			canvas.drawImage(throwFrame, frameX, frameY);
		} else {
			canvas.drawRecycled(throwFrame, frameX, frameY);
		}
		
		// Frame index equal to throwPhaseValue releases the grenade at the given point; throwReady
		// blocks a second release while that frame stays on screen.
		if (throwAnim.getFrameIndex() == throwPhaseValue && throwReady){		
			game.spawnGrenade(screenX, posY, throwHitbox,throwHurtbox,facingRight);		
			throwReady=false;
		}
		else if(throwAnim.getFrameIndex()==0 && !throwReady){
			throwReady=true;
			throwing=false;
			game.setHidden(false);
			// The running throw hands back to run frame 1 so the stride resumes mid-step.
			if(throwPhaseValue==4)
				runAnim.setFrameIndex(1);
			throwAnim.setRunning(false);
			throwAnim.releaseFrames();
			throwAnim=null;
			throwFrames=null;
			throwPhaseValue=3;
		}	
	}
	
	/**
	 * Starts the hero at (100, 210), standing, with a ready attack and throw. It reads gravity
	 * from the game, so the GameScene must already give a valid frame-rate scale.
	 */
	public Hero(GameScene game,  final GameActivity activity) {
		this.activity=activity;
		this.posX = 100.0f;
		this.posY = 210.0f;
		this.speedScale = 1.0f;
		this.frameTime = 10;
		this.transform = new Matrix();
		this.idleTimer = 0;
		this.attackReady= true;
		this.attackCooldown= 0.0f;
		this.maxY = 300.0f;
		this.creepLimit= 300.0f;
		this.jumpVelocity = -7.0f;
		this.creepProgress= 0.0f;
		this.creepTimer= 0.0f;
		this.creepReady= false;
		this.creepFrame= 0;
		this.charged= false;	
		this.projectileX= 0;
		this.projectileY= 0;
		this.throwing= false;
		this.throwPhaseValue= 3;
		this.throwReady= true;
		
	
		this.game = game;
		this.gravity = this.game.getFpsScale();
		this.state = HeroState.None;
		
		// Load role_run.png animation
		Texture yihtawImg = Texture.load("assets/role_run.png");
		runAnim =  AnimationTimeline.fromResource(yihtawImg, 4, 105, 140, 95);
		runAnim.setFrameIndex(0);
		runAnim.setRunning(false);
		yihtawImg.dispose();
		
		// Load mp5.png gun animation
		Texture gunImg = Texture.load("assets/mp5.png");
		gunAnim = AnimationTimeline.fromResource(gunImg, 2, 80, 39, 50);
		gunAnim.setFrameIndex(0);
		gunAnim.setRunning(false);
		gunImg.dispose();
		
		// The hit box starts at the spawn point; draw() repositions it every frame.
		hitBox = new Rectangle(posX,posY,55.0,115.0);
		
		this.screenX = (int)this.posX;
		this.screenY = (int)this.posY;
		
		this.fallSprite = null;
		this.deadAnim = null;
		
		// On level 1 the same water sound plays here at spawn and again on knock-down.
		if(game.getLevel()==1){
			game.playSound(R.raw.water, 1.0f, false);
		}
	}
	
	/**
	 * Order matters: timing values are refreshed first, then the death checks, then either the
	 * death animation or the full movement, throw, input and crouch step.
	 */
	public final void update() {
		this.frameTime = game.getFrameDelay();
		this.speedScale = game.getSpeedFactor();
		
		int eHealth = game.getHealth();
		
		// The looping sound runs only while health is exactly 1 and stops as soon as health
		// changes or the hero dies.
		if(eHealth==1 && !soundPlaying){
			game.playSound(R.raw.bobo, 1.0f, true);
			soundPlaying=true;
		}
		if(soundPlaying && (eHealth!=1 || dead)){
			game.getSoundPlayer().stopHandle(game.getSoundPlayer().getHandle(R.raw.bobo));
			soundPlaying=false;
		}
		
		// Once knocked down, update only advances the fall animation; movement, input and throws
		// stop for good.
		if (this.knockedDown) {
			if (this.fallSprite != null) this.fallSprite.advance(this.frameTime);
		} else {
			if (this.deadAnim == null) {
				if (!this.dead && game.getHealth() <= 0) {
					this.dead = true;
					this.state = HeroState.Dead;
				} 
				
				// The death animation is built only once the hero is not jumping, so a hero killed
				// mid-jump finishes the jump and lands first; input is already blocked by dead.
				if (this.dead && !this.jumping && !this.knockedDown && this.deadAnim == null) {
					Texture img = Texture.load("assets/role_dead.png");
					Texture[] frames = BitmapKeys.split(img, 185, 110);
					deadAnim = new AnimationTimeline();
					// The first frame reuses run frame 0, so the death starts from the standing
					// pose; the third frame is a stretched copy of the first sheet frame.
					deadAnim.addFrame(this.runAnim.getFrame(0), 200);
					deadAnim.addFrame(frames[0], 200);
					deadAnim.addFrame(frames[0].scaled(185, 120), 1000);
					deadAnim.addFrame(frames[1], 100);
					deadAnim.addFrame(frames[2], 500);
					deadAnim.addFrame(frames[3], 1000);
					deadAnim.addFrame(frames[2], 2000);
					deadAnim.pause();
					img.dispose();
					// The hit box is moved far outside the play area, so it is placed away from
					// everything for the rest of the death.
					this.hitBox.setLocation(-999, -999);
					game.playMusic("se/herodead.mp3");
				}
			}
			
			if (this.deadAnim != null) {
				this.deadAnim.advance(this.frameTime);
			} else {

				// The throw animation advances before a new throw can be created, so a freshly
				// built timeline first advances on the next update.
				if (this.throwAnim != null) this.throwAnim.advance(this.frameTime);
				// The game's hidden flag acts as the throw request. The sheet is chosen by pose in
				// the order crouch (charged or not), jump, running, standing.
				if (!this.throwing && game.isHidden()) {
				 
					if (this.crouching) {
						// Throw from crouch
						if(this.charged)
						{
							this.throwSheet = Texture.load("assets/sq_throw.png");
							this.throwFrames = BitmapKeys.split(this.throwSheet, 110, 105);
							this.throwAnim = AnimationTimeline.fromArray(this.throwFrames, 5, 130);
							
						}
						else
						{
							this.throwSheet = Texture.load("assets/c_throw.png");
							this.throwFrames = BitmapKeys.split(this.throwSheet, 195, 90);
							this.throwAnim = AnimationTimeline.fromArray(this.throwFrames, 5, 130);	
						}
					 
					} else if (this.jumping) {
						// Throw while jumping
						this.throwSheet = Texture.load("assets/j_throw.png");
						this.throwFrames = BitmapKeys.split(this.throwSheet, 103, 128);
						this.throwAnim = AnimationTimeline.fromArray(this.throwFrames, 5, 130);	
						
					} else if (this.runAnim.isRunning()) {
						// Throw while running
						throwSheet = Texture.load("assets/r_throw.png");
						throwFrames = BitmapKeys.split(throwSheet, 105, 140);
						throwAnim = AnimationTimeline.fromArray(throwFrames, 6, 170);
						// Only the running throw releases its grenade on frame 4 instead of 3.
						throwPhaseValue=4;
					} else {
						// Throw while standing
						throwSheet = Texture.load("assets/s_throw.png");
						throwFrames = BitmapKeys.split(throwSheet, 108, 133);
						throwAnim = AnimationTimeline.fromArray(throwFrames, 5, 130);
					}
					// The sheet is disposed once it has been split; only the split frames in
					// throwFrames are kept.
					throwSheet.dispose();
					throwSheet = null;
					this.throwing = true;
				}
				
				// The run animation advances only in a moving state, so it stays still while the
				// state is None or Dead.
				if (this.runAnim != null && this.state != HeroState.None && this.state != HeroState.Dead) {
					this.runAnim.advance(this.frameTime);
				}
				
				if (this.breathAnim != null) {
					this.breathAnim.advance(this.frameTime);
				}
				
				// In game state -1 the hero is walked left. A move speed of 5 or more, or below 3,
				// is reset to 3; for example, 6 becomes 3. At x 0 the hero stops, the right stop
				// moves to 700 and, in mode 3, the game moves to state 2.
				if (game.getState() == -1) {

					if (game.getMoveSpeed() >= 5.0f || game.getMoveSpeed() < 3.0) {
						 game.setTargetSpeed(3.0f);
					}
					
					this.posX -= game.getMoveSpeed();
					
					if (!game.isSlowMotion()){
						game.setSlowMotion(true);
					}
					if (this.runAnim.isRunning() || this.runAnim.getFrameIndex() != 0) {
						this.runAnim.setRunning(false);
						this.runAnim.setFrameIndex(0);
					}
				
					if (this.posX <= 0.0f) {
						this.posX = 0.0f;
						game.setTargetSpeed(0.0f);
						game.setSlowMotion(false);
						this.maxY = 700.0f;
						
						if (game.getMode() == 3) {
							game.setState(2);
						} 
					}
				} else if (this.airborne) {
					if (this.facingRight) {
						if (game.getMissCount() != 0) {
							if (game.isSlowMotion()) game.setSlowMotion(false);
						} else {
							// In game state 4, a hero past creepLimit is pulled back at move speed
							// and the right stop follows posX.
							if (game.getState() == 4) {
								if (this.posX > this.creepLimit) {
									this.posX -= game.getMoveSpeed();
									this.maxY = this.posX;
								}
							}
							
							if (this.posX >= this.maxY) {
								// && binds tighter than ||, so slow motion is switched on either
								// when it is off and the state is not 2, or whenever energy is 0
								// or less.
								if (!game.isSlowMotion() && game.getState() != 2
										|| game.getEnergy() <= 0) {
									game.setSlowMotion(true);
								}
								this.posX = this.maxY;
								// Pinned at the right stop on level 2 with no energy, progress is
								// saved and the choose screen replaces the game.
								if(game.getLevel()==2 && game.getEnergy() <=0) {
									LevelProgress.updateLevelStars(AppContext.getActivity().getBaseContext(), game.getScore(),  game.getElapsedMinutes());
									ChooseScreen st = new ChooseScreen(activity);
									game.setScreen(st);
								}
							} else {
								this.posX += game.getMoveSpeed();
							}
						}
					} else if (game.getKillCount() == 0) {
						if (posX <= 26.0f)
							this.posX = 26.0f;
						else
						this.posX -= game.getMoveSpeed();
					}
				}
				
				
					this.screenX = (int)this.posX;
					this.screenY = (int)this.posY;
				

				if (!this.knockedDown && !this.jumping && !this.dead && game.getEnergy() > 0) {
					
					// Overlapping the tracked bounds knocks the hero down
					if ((this.posX + 40.0f) < game.getPlayerBounds().x
							&& (this.posX + 50.0f) > game.getPlayerBounds().x) {
						this.knockedDown = true;
						// The fall sprite is placed relative to the tracked x. Facing left at posX
						// 100 with x 145, projectileX becomes 20, is raised to the floor 145 -
						// 70.5, and ends at 74.5.
						int pY = game.getPlayerBounds().x;
						if (this.facingRight) {
							this.projectileX = this.posX + 180;
							this.projectileY = this.posY;
							if (this.projectileX - 210 > pY+ 20) {
								pY += 20;
								this.projectileX = pY + 210.0f;
							}
						} else {
							this.projectileX = this.posX - 80.0f;
							this.projectileY = this.posY;
						
							if (this.projectileX < pY - 70.5) {
								this.projectileX = (float)(pY- 70.5);
							}
						}
					}


					// Facing left, the contact range is posX - 85 to posX + 65. Turning releases a
					// stored 1 through addLoss(-1).
					if (!this.facingRight) {
							if (this.contactSide == 1) {
								this.contactSide = 0;
								game.addLoss(-1);
							}

							if ((this.posX - 85.0f) <= game.getPlayerBounds().x
									&& (this.posX + 65.0f) >= game.getPlayerBounds().x) {
								// contactSide keeps the first side reported while the tracked x is
								// in range. It is cleared only when the hero leaves the range or
								// turns. A stored 1 is released through addLoss(-1) and a
								// stored -1 through addBonus(-1).
								if (this.contactSide == 0) this.contactSide = game.checkHit();
							} else {
								if (this.contactSide == -1) {
									this.contactSide = 0;
									game.addBonus(-1);
								}
							}
						
					} else {
						
							// Facing right, the range runs from x <= posX + 165 down to x > posX -
							// 135. Turning releases a stored -1 through addBonus(-1).
							if (this.contactSide == -1) {
								this.contactSide = 0;
								game.addBonus(-1);
							}

							if ((this.posX + 165.0f) >= game.getPlayerBounds().x 
									&& (game.getPlayerBounds().x + 135) > this.posX ) {
								if (this.contactSide == 0) this.contactSide = game.checkHit();
							} else {
								if (this.contactSide == 1) {
									this.contactSide = 0;
									game.addLoss(-1);
								}
							}
				 
					}
					
					// Knock-down setup: the state becomes Dead so the run animation stops
					// advancing, the run frames are disposed, and the fall animation is built
					// paused on frame 0 for draw() to play.
					if (this.knockedDown) {
						this.state = HeroState.Dead;
						this.runAnim.dispose();
						game.setSlowMotion(false);
						
						Texture[] fallFrames = BitmapKeys.splitFile("assets/role_falldwon.png", 210, 272);
						this.fallSprite = AnimationTimeline.fromArray(fallFrames, -1, 100);
						this.fallSprite.pause();
						this.fallSprite.setFrameIndex(0);
						this.hitBox.setLocation(-999, -999);
						
						if(game.getLevel()==1){
							game.playSound(R.raw.water,1.0f,false);
						}
					
					}
				}

				// Jump physics: with gravity and speedScale at 1.0, velocity starts at -7 and
				// gains 0.25 per update. The hero rises 101.5 units over 28 updates to y 108.5,
				// then falls back past 210.
				if (this.jumping) {
					this.posY += this.jumpVelocity / this.speedScale;				
					this.jumpVelocity += 0.25f * this.gravity * this.gravity / this.speedScale;

					// On landing, a Left or Right state keeps walking at speed 3. Any other state
					// stops the hero, and Down turns the landing into a crouch.
					if (this.posY > 210.0f) {
							game.setAutoMode(false);
						this.posY = 210.0f;
						this.jumping = false;
						if (this.state == HeroState.Left || this.state == HeroState.Right) {
							game.setTargetSpeed(3.0f);
						} else {
							this.airborne = false;
							game.setTargetSpeed(0.0f);
							
							if (this.state == HeroState.Down) {
								startBreathing(0, 0.0f, false);
								updateCharge();
								this.crouching = true;
							}
						}
					}
				}
				
				// Input is applied only when no throw is pending in the game, the hero is alive
				// and the game state is not negative.
				if (!game.isHidden() 
						&& !this.dead 
						&& game.getState() >= 0) {

					if (!this.knockedDown && this.stateChanged && !this.crouching) {
						this.stateChanged = false;
						
						if (this.state == HeroState.None || this.state == HeroState.Dead) {
							startBreathing(0, 0.0f, false);
							game.setSlowMotion(false);
							if (!this.jumping) {
								this.airborne = false;
							}
						} else if (this.state == HeroState.Right) {
							// Changing direction while in the air switches the game's auto mode
							// on.
							if (this.jumping) game.setAutoMode(true);
							this.airborne = true;
							startBreathing(1, 3.0f, true);
							this.facingRight = true;
						} else if (this.state == HeroState.Left) {
							if (this.jumping) game.setAutoMode(true);
							this.airborne = true;
							startBreathing(1, 3.0f, true);
							this.facingRight = false;
							game.setSlowMotion(false);
						} else if (this.state == HeroState.Up) {
							// Up jumps straight up from a standstill; a jump already in progress
							// ignores it.
							if (!this.jumping) {
								startBreathing(0, 0.0f, false);
								this.jumpVelocity = -7.0f * this.gravity;
								this.jumping = true;
							}
						} else if (this.state == HeroState.Down) {
							if (!this.jumping) {
								updateCharge();
								startBreathing(0, 0.0f, false);
								this.crouching = true;
							}
						} else if ((this.state == HeroState.RJump 
								&& this.facingRight) 
									|| (this.state == HeroState.LJump 
									&& !this.facingRight)) {
								if (!this.jumping) {
										game.setAutoMode(true);
									startBreathing(0, 2.5f, true);
									this.airborne = true;
									this.jumpVelocity = -7.0f * this.gravity;
									this.jumping = true;
									if (this.state == HeroState.LJump) game.setSlowMotion(false);
								}
							} 
					}
				}
			
				if (this.crouching) {
					if (this.creepFrames == null) {
						this.creepFrames = BitmapKeys.splitFile("assets/role_creep.png", 190, 120);
						this.creepFrame = 0;
					}
					
					// Left-facing creep frames are flipped on demand: all three for a plain
					// crouch, only frame 0 when charged, since a charged crouch keeps creepFrame
					// at 0.
					if (!this.facingRight && this.creepFramesLeft == null) {
						if (!this.charged) {
							creepFramesLeft = new Texture[3];
						} else {
							creepFramesLeft = new Texture[1];
						}
						
						for (int i = 0; i < creepFramesLeft.length; i++) {
							this.creepFramesLeft[i] = this.creepFrames[i].flipped();
						}
					}
					
					// When charged, the timer runs only after the state leaves Down and no throw
					// is active; at 5 it jumps to 10, which ends the crouch below.
					if (this.charged) {
				
							if (this.state != HeroState.Down && !this.throwing) {
							this.creepTimer += gravity / this.speedScale;

							if (this.creepTimer >= 5.0f) {
								this.creepTimer = 10.0f;
							}
						}
					} else {
						// A plain crouch with both factors at 1.0 reaches frame 1 after 5 updates
						// and frame 2 after 10. Once the state leaves Down past 16, creepReady
						// starts creepTimer: frame 1 until it reaches 5, frame 0 after, and the
						// crouch ends at 10.
						this.creepProgress += gravity / this.speedScale;
						
						if (this.creepProgress >= 5.0f && this.creepFrame != 1) {
							this.creepFrame = 1;
						}
						
						if (this.creepProgress >= 10.0f && this.creepFrame != 2) {
							this.creepFrame = 2;
						}
						
						if (this.state != HeroState.Down 
								&& this.creepProgress > 16.0f) {
							if (!this.creepReady) {
								this.creepReady = true;
							}
						}
						
						if (this.creepReady && !this.throwing)  {
							
							if (this.creepTimer<5.0f){
								this.creepFrame = 1;
							}
							this.creepTimer += gravity / this.speedScale;
						}
						
						if (this.creepTimer >= 5.0f && this.creepFrame != 0) {
							this.creepFrame = 0;
						}
					}
						
						// Ending the crouch resets every crouch field and disposes the flipped
						// frames; creepFrames is kept and reused by the next crouch.
						if (this.creepTimer >= 10.0f) {
							this.creepReady = false;
							this.creepTimer = this.creepProgress = 0.0f;
							this.crouching = false;
							this.charged = false;
							this.creepFrame = 0;
							
							if (this.creepFramesLeft != null) {
								for (int i = 0; i < creepFramesLeft.length; i++) {
									this.creepFramesLeft[i].dispose();
									creepFramesLeft[i] = null;
								}
								this.creepFramesLeft = null;
							}
						}
						
				}
				
				// The gun animation advances every living update; draw() only switches its running
				// flag.
				this.gunAnim.advance(this.frameTime);
				
				if (!this.attackReady) {
					this.attackCooldown += gravity / this.speedScale;
					
					if (this.attackCooldown >= 20.0f) {
						this.attackReady = true;
						this.attackCooldown = 0.0f;
					}
				}
			}
		}
	}
	
	/**
	 * Sets the right stop and the creep limit to the same value.
	 */
	public final void setLimits(float maxY, boolean adjust) {
			this.maxY = maxY;
			this.creepLimit = maxY;
	}
	
	/**
	 * Only a different state raises stateChanged, so repeating the current state has no effect.
	 */
	public final void setState(HeroState newState) {
		if (this.state != newState) {
			this.state = newState;
			this.stateChanged = true;
		}
	}

	/**
	 * Draws the hero for the current frame, together with the gun while shooting.
	 */
	public final void draw(BitmapCanvas canvas) {
		if (this.deadAnim != null) return;
		if (this.facingRight) {
			this.hitBox.setBounds(screenX + 15, screenY + 15, 55, 110);
			
			if (this.crouching) {
				if (this.creepFrame == 0) {
					this.hitBox.setBounds(screenX + 25, 255, 60, 80);
				} else {
					this.hitBox.setBounds(screenX + 15, 285, 145, 55);
				}
			}
		} else {
			this.hitBox.setBounds(screenX + 10, screenY + 15, 55, 110);
			
			if (this.crouching) {
				if (this.creepFrame == 0) {
					this.hitBox.setBounds(screenX + 10, 255, 60, 80);
				} else {
					this.hitBox.setBounds(screenX - 65, 285, 145, 55);
				}
			}
		}
		
		if (this.crouching) {
			if (this.throwing) {
				if (this.throwAnim != null) {
					Texture sharkFrame = throwAnim.getCurrentFrame();
					
					if (this.facingRight) {
						if(this.charged)
						{
							drawThrow(canvas, sharkFrame,screenX + 18, screenY + 36, this.posX + 100, 25+this.posY);	
						}
						else
						{
							drawThrow(canvas, sharkFrame,screenX + 6, screenY + 57,this.posX + 165, this.posY + 58);
						}
						
					} else {
						if(this.charged)
						{
							drawThrow(canvas, sharkFrame,screenX - 34, screenY + 36, this.posX - 26, 25+this.posY);
						}
						else
						{
							drawThrow(canvas, sharkFrame,screenX - 106, screenY + 57, this.posX - 86, 25+this.posY);
						}
						
					}
				}
				return;
			} else {
				if (this.creepFrames == null) return;
				
				if (this.facingRight) {
					canvas.drawImage(this.creepFrames[this.creepFrame], screenX + 5, ((int)this.posY) + 23);
				} else {
					canvas.drawImage(this.creepFramesLeft[this.creepFrame], screenX - 100, ((int)this.posY) + 23);
				}
			}
		} else if (this.jumping) {
			if (this.throwing) {
				if (this.throwAnim != null) {
					Texture sharkFrame = throwAnim.getCurrentFrame();
					
					if (this.facingRight) {
						drawThrow(canvas, sharkFrame,screenX + 4, screenY + 1, this.posX + 90, this.posY + 23);
					} else {
						drawThrow(canvas, sharkFrame,screenX - 27, screenY + 1, this.posX - 20, this.posY + 23);
					}
				}
				return;
			} else {
				if(this.jumpSprite==null){
					// The jump sprite is loaded on first use and then kept for later jumps.
					this.jumpSprite = new Texture("assets/role_jump.png");
				}
				Texture sharkImg = (this.jumpSprite);
				
				if (this.facingRight) {
					canvas.drawImage(sharkImg, screenX - 10, screenY - 3);
				} else {
					canvas.drawRecycled(sharkImg, screenX - 35, screenY - 3);
				}
			}
		} else if (this.knockedDown) {
			
			if(this.fallSprite==null)
			{
				return;
			}
			// When the fall animation has looped, the game phase becomes Over and its frames are
			// released; from then on, fallSprite is null and draw() returns early.
			if (this.fallSprite.hasLooped()) {
				game.setPhase(MenuScreen.MenuState.Over);
				if (this.fallSprite != null) {			
					this.fallSprite.releaseFrames();
					this.fallSprite = null;
				}
				return;
			}
			
			Texture fallImg = this.fallSprite.getCurrentFrame();
			
			if (this.facingRight) {
				// Facing right, the fall frame is mirrored by the matrix: translate to the stored
				// point, then scale x by -1 about the origin, so the image extends leftward from
				// projectileX.
				transform.setTranslate(projectileX,projectileY);
				transform.preScale(-1,1,0,0);
				canvas.drawImageWithMatrix(fallImg, transform);
			} else {
				canvas.drawImage(fallImg, (int)this.projectileX, (int)this.projectileY);
			} 
		} else {	
			if (this.throwing) {
				if (this.throwAnim != null) {
					Texture sharkFrame = throwAnim.getCurrentFrame();
					
					if (this.facingRight) {
						if (this.runAnim.isRunning()) {
							 
							drawThrow(canvas, sharkFrame,screenX, screenY,this.posX + 87,  25+this.posY);	
						} else {
							drawThrow(canvas, sharkFrame,screenX, screenY + 7,this.posX + 90, this.posY + 23);
						}
					} else {
						if (this.runAnim.isRunning()) {
							drawThrow(canvas, sharkFrame,screenX - 26, screenY, this.posX - 26, 25+this.posY);
						} else {
							drawThrow(canvas, sharkFrame,screenX - 29, screenY + 7, this.posX - 20, this.posY + 23);
						}
					}
				}
				return;
			} else {
				Texture runFrame = null;
				
				// Running or holding shoot resets the idle count and frees the breathing loop.
				// Standing still with both factors at 1.0 counts up to 31 before breathing
				// replaces run frame 0.
				if (this.runAnim.isRunning() || game.isShootHeld()) {
					runFrame = this.runAnim.getCurrentFrame();
					
					if (this.idleTimer != 0) {
						this.idleTimer = 0;
						
						if (this.breathAnim != null) {
							this.breathAnim.releaseFrames();
							this.breathAnim = null;
						}
					}
				} else {
					if (this.idleTimer > 30) {
						if (this.breathAnim == null) startBreathing(0, 0.0f, false);
						runFrame = this.breathAnim.getCurrentFrame();
					} else {
						if (this.breathAnim != null) {
							this.breathAnim.releaseFrames();
							this.breathAnim = null;
						}
						
						runFrame = this.runAnim.getCurrentFrame();
						
						this.idleTimer += gravity / this.speedScale;
					}
				}
				
				if (runFrame == null) return;
				
				// Facing right disposes the flipped copies, so the next turn to the left rebuilds
				// them from the current run frames.
				if (this.facingRight) {
					if (this.mirroredFrames != null) {
						for (int i = 0; i < 4; i++) {
							this.mirroredFrames[i].dispose();
							mirroredFrames[i] = null;
						}
						
						this.mirroredFrames = null;
					}
					
					canvas.drawImage(runFrame, screenX, screenY);
				} else {
					if (this.mirroredFrames == null) {
						this.mirroredFrames = new Texture[4];
						
						for (int i = 0; i < 3; i++) {
							this.mirroredFrames[i] = this.runAnim.getFrame(i).flipped();
						}
						
						this.mirroredFrames[3] = this.mirroredFrames[1];
					}
					canvas.drawImage(this.mirroredFrames[this.runAnim.getFrameIndex()], screenX - 26, screenY);
				}
			}
		}
		
		int gunFrameX = 0;
		int gunFrameY = 0;
		

		// The gun is drawn and fired only while the shoot button is held. While crouching, that
		// happens only on creep frame 2 or when charged.
		if (game.isShootHeld()) {
			// While crouching, the gun appears only on the lying frame or when charged; a
			// knocked-down hero draws no gun.
			if (!this.crouching || this.creepFrame == 2 || this.charged) {
				if (this.knockedDown) {
					return;
				}
				if (!this.gunAnim.isRunning())
				this.gunAnim.setRunning(true);
				Texture gunImg = this.gunAnim.getCurrentFrame();
				
				if (this.crouching) {
					if (this.facingRight) {
						gunFrameX = screenX + 168;
						gunFrameY = screenY + 86;
						
						if (this.charged){ 
							gunFrameX = screenX + 101;
							gunFrameY = screenY + 65;
						}
					} else {
						gunFrameX = screenX - 151;
						gunFrameY = screenY + 87;
						
						if (this.charged) {
							gunFrameX = screenX - 87;
							gunFrameY = screenY + 65;
						}
					}
				} else if (this.jumping) {
					if (this.facingRight) {
						gunFrameX = screenX + 80;
						gunFrameY = screenY + 49;
					} else {
						gunFrameX = screenX - 80;
						gunFrameY = screenY + 49;
					}
				} else {
					if (this.facingRight) {
							// Run frames 0 and 2 draw the gun 15 pixels lower than frames 1 and 3.
							if (this.runAnim.getFrameIndex() == 0 || this.runAnim.getFrameIndex() == 2) {
								gunFrameX = screenX + 77;
								gunFrameY = screenY + 60;
							} else {
								gunFrameX = screenX + 77;
								gunFrameY = screenY + 45;
							}
					} else {
							if (this.runAnim.getFrameIndex() == 0 || this.runAnim.getFrameIndex() == 2) {
								gunFrameX = screenX - 80;
								gunFrameY = screenY + 60;
							} else {
								gunFrameX = screenX - 80;
								gunFrameY = screenY + 45;
							}
					}
				}
				
				if (this.facingRight) {
					canvas.drawImage(gunImg, gunFrameX, gunFrameY);
					// The shot starts 35 right and 13 down from the gun frame when facing right,
					// and 15 right and 13 down when facing left; shootProjectile still applies the
					// cooldown.
					gunFrameX +=35;
					gunFrameY +=13;
					shootProjectile(gunFrameX, gunFrameY);
				} else {
					canvas.drawRecycled(gunImg, gunFrameX, gunFrameY);
					
					gunFrameX +=15;
					gunFrameY +=13;
					shootProjectile(gunFrameX, gunFrameY);
				}
			}
		} else {
			// Releasing shoot stops the gun animation on whatever frame it reached.
			if(this.gunAnim.isRunning()){
				this.gunAnim.setRunning(false);
			}
		}
	}
	
	public final Rectangle getHitBox() {
		return this.hitBox;
	}
	
	/**
	 * Plays deadAnim once update() has built it; draw() returns early in that case, so this is the
	 * only drawing of a dying hero. The first call stops the run, airborne movement and slow
	 * motion.
	 */
	public final void drawDead(BitmapCanvas canvas) {
		if (this.deadAnim != null) {
			if (this.runAnim.isRunning() || this.airborne || game.isSlowMotion()) {
				this.runAnim.setRunning(false);
				this.airborne = false;
				game.setSlowMotion(false);
			}
			
			Texture yihtawImg = this.deadAnim.getCurrentFrame();
			// x holds the vertical draw position: 35 below screenY, 25 on frame 2, and screenY
			// itself on frame 0, the standing pose.
			int x = this.screenY + 35;
			
			if (this.deadAnim.getFrameIndex() == 2) {
				x = this.screenY + 25;
			}
			
			if (this.facingRight) {
				int adding = 42;
				if (this.deadAnim.getFrameIndex() == 0) {
					adding = 0;
					x = this.screenY;
				}
				canvas.drawImage(yihtawImg, this.screenX + adding, x);
			} else {
				// Facing left, later frames are drawn 150 left of posX; frame 0 uses the run
				// sprite's usual left offset of 26.
				int drawX = (int)this.posX - 150;
				
				if (this.deadAnim.getFrameIndex() == 0) {
					drawX = this.screenX - 26;
					x = this.screenY;
				}
				canvas.drawRecycled(yihtawImg, drawX, x);
			}
			
			// Once the animation has looped, the phase becomes Over and the timeline is stopped.
			if (this.deadAnim.hasLooped()) {
				game.setPhase(MenuScreen.MenuState.Over);
				this.deadAnim.setRunning(false);
			}
		}
	}
	 
	/**
	 * Only sets charged: from a positive loss count when facing right, or a positive bonus count
	 * when facing left. It is cleared at crouch end, not here.
	 */
	private void updateCharge() {
		if (this.facingRight) {
			if ((game.getLossCount() > 0) && !this.charged) {
				this.charged = true;
			}
		} else {
			if ((game.getBonusCount() > 0) && !this.charged) {
				this.charged = true;
			}
		}
	}

	/**
	 * RJump and LJump take effect only when they match the current facing.
	 */
	public static enum HeroState {
		None, Left, Right, Up, Down, Dead, RJump, LJump
	}
	 
}
