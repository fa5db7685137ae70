/*
 * A boss enemy that plays a smoke intro, then wanders on its own between screen limits, fires a
 * rocket that bursts above the screen and falls back as three projectiles, flashes when hit, and
 * plays a death animation once the game's energy reaches zero. update advances every timeline,
 * moves posX and makes the walk, idle and attack choices. draw renders whichever timeline is
 * active and also moves the rocket and its explosion, so the rocket only progresses while draw is
 * called. setAnchor turns the boss at its patrol limits, trackTarget records contact and side
 * state against the player rectangle, and takeHit applies damage. The flags spawning, dying,
 * rocketActive and facingRight, plus whether attackAnim is running, are shared by all of these and
 * gate one another.
 */
package com.a.a.entity;

import com.IxraRex.game.beyondthewar.GameScene;
import com.IxraRex.game.beyondthewar.R;
import com.game.engine.animation.AnimationTimeline;
import com.game.engine.animation.Tileable;
import com.game.engine.data.GameConstants;
import com.engine.core.app.AppContext;
import com.a.a.geometry.Rectangle;
import com.a.a.graphics.Texture;
import com.game.engine.canvas.BitmapCanvas;
import com.game.engine.filter.BitmapFilter;
import com.game.engine.math.BitmapKeys;
import com.game.engine.math.Geometry;

import java.util.ArrayList;
import java.util.Iterator;

public final class BossEnemy implements Tileable
{
	private AnimationTimeline  walkAnim;
	private AnimationTimeline  attackAnim;
	/**
	 * True means posX grows each update; startAttack only starts an attack while this is false.
	 */
	private boolean    facingRight     = false;
	private GameScene  game;
	private float      posX;
	private int        drawX;
	private int        drawY;
	/**
	 * Added to or subtracted from posX each update after division by speedFactor.
	 */
	private float      speed           = 0;
	private float      fpsScale;
	private float      speedFactor     = 1;
	private int        frameDelay      = 10;
	/**
	 * While true, update holds speed at 0 and skips the walk, idle and attack choices. startAttack
	 * refuses to run.
	 */
	private boolean    spawning        = true;
	// Ids of projectiles that already hit the boss
	private ArrayList  hitIds          = new ArrayList();
	/**
	 * Counts passes through intro frame 4; the intro ends after the third.
	 */
	private int        smokeCycles     = 0;
	/**
	 * Frame index flashTexture was built from, or -1 when none is cached.
	 */
	private int        flashFrameIndex = -1;
	private float      flashTimer      = 0;
	private boolean    rocketActive    = false;
	/**
	 * Makes the three falling projectiles spawn once per explosion rather than on every draw.
	 */
	private boolean    dropPending     = false;
	/**
	 * Third argument to spawnRocket for projectile 0, 1 and 2 in turn.
	 */
	private int[]      dropOffsets     = new int[] { -40, -15, 10 };
	private float      walkTimer       = 0;
	private float      idleTimer       = 0;
	private Rectangle  bodyBounds;
	private Rectangle  headBounds;
	/**
	 * Idle time threshold, but update also reuses it to hold the 0 to 9 random rolls.
	 */
	private int        idleDuration    = 0;
	private boolean    dying           = false;
	/**
	 * Plus one per normal hit, plus two per new high-damage hit. It is reset whenever an attack
	 * actually starts.
	 */
	private int        hitCount        = 0;
	private boolean    flashing        = false;
	/**
	 * Result of game.checkHit() while the player is beside the boss; -1 and 1 are later undone
	 * through addBonus(-1) and addLoss(-1).
	 */
	private int        sideState       = 0;
	/**
	 * Lets compareBounds run once when contact starts and once when it ends, not on every call.
	 */
	private boolean    touching        = false;
	private int        touchState      = 0;
	/**
	 * Set when contact forces an attack; it shifts where the next rocket drop lands.
	 */
	private boolean    closeRange      = false;
	/**
	 * Null until the first trackTarget call; takeHit checks for that.
	 */
	private Rectangle  playerBounds;
	private AnimationTimeline  deathAnim;
	private AnimationTimeline  introAnim;
	private AnimationTimeline  smokeAnim;
	/**
	 * Built lazily while facing right and freed again when facing left.
	 */
	private Texture[]  mirroredFrames;
	private Texture    flashTexture;
	private Texture    rocketTexture;
	private AnimationTimeline  explosionAnim;
	private float      rocketX;
	private float      rocketY;
	
	public BossEnemy( GameScene game, float posX )
	{
		this.game = game;
		this.posX = posX;
		this.drawX = (int) this.posX;
		this.drawY = 175;
		Texture sheet = Texture.load( "assets/r_boss1.png" );
		this.walkAnim = AnimationTimeline.fromResource( sheet, 3, 210, 178, 182 );
		// Appending frame 1 again makes the walk cycle 0, 1, 2, 1, so index 3 shows the middle
		// pose.
		this.walkAnim.addFrame( this.walkAnim.getFrame( 1 ), 182L );
		this.walkAnim.setFrameIndex( 1 );
		this.walkAnim.setRunning( false );
		sheet.dispose();
		sheet = Texture.load( "assets/a_boss1.png" );
		this.attackAnim = AnimationTimeline.fromResource( sheet, 3, 300, 272, 150 );
		this.attackAnim.pause();
		this.attackAnim.setRunning( false );
		sheet.dispose();
		// Only x of these boxes changes later; y stays fixed. bodyBounds.x is set in update and
		// headBounds.x in draw, depending on facing.
		this.bodyBounds = new Rectangle( this.posX + 80.0F, this.drawY + 10, 90.0D, 160.0D );
		this.headBounds = new Rectangle( this.posX + 25.0F, this.drawY + 25, 55.0D, 82.0D );
		this.fpsScale = this.game.getFpsScale();
		this.hitIds.add( "99" );
		this.game.getSoundPlayer().loadSound( R.raw.aairfish1, 1.0F );
		this.game.getSoundPlayer().loadSound( R.raw.boss1, 1.0F );
	}
	
	/**
	 * Speed 0 with frame 1 and running false is the standing pose used throughout.
	 */
	private void startWalk( float speedScale, int frameIndex, boolean running )
	{
		this.speed = fpsScale * speedScale;
		this.walkAnim.setRunning( running );
		this.walkAnim.setFrameIndex( frameIndex );
	}
	
	/**
	 * Attacks when the roll is at least chance, so the odds are 100 minus chance percent. For
	 * example, tryAttack(70) attacks on rolls 70 to 99, which is 30%.
	 */
	private void tryAttack( int chance )
	{
		if ( AppContext.Random2.nextInt( 100 ) >= chance )
		{
			this.startAttack( false );
		}
	}
	
	/**
	 * While flashing, draws a filtered copy of the frame and rebuilds it only when the frame index
	 * changes. flashTimer grows by fpsScale / speedFactor per draw. With both at 1 the flash ends
	 * on the 26th draw, when the timer reaches 26 and exceeds 25.
	 */
	private void drawAnim( BitmapCanvas canvas, AnimationTimeline anim, Texture frame, int x, int y )
	{
		if ( this.flashing )
		{
			if ( this.flashFrameIndex != anim.getFrameIndex() )
			{
				if ( this.flashTexture != null )
				{
					this.flashTexture.dispose();
					this.flashTexture = null;
				}
				
				this.flashFrameIndex = anim.getFrameIndex();
				this.flashTexture = BitmapFilter.applyFilter( frame );
			}
			
			canvas.drawImage( this.flashTexture, x, y );
			this.flashTimer += this.fpsScale / this.speedFactor;
			if ( this.flashTimer > 25 )
			{
				this.flashing = false;
				this.flashTimer = 0;
				if ( this.flashTexture != null )
				{
					this.flashTexture.dispose();
					this.flashTexture = null;
					this.flashFrameIndex = -1;
				}
			}
			
			canvas.drawImage( this.flashTexture, x, y );
		}
		else
		{
			canvas.drawImage( frame, x, y );
			// Frees a filtered copy left over from an earlier flash.
			if ( this.flashTexture != null )
			{
				this.flashTexture.dispose();
				this.flashTexture = null;
			}
		}
	}
	
	/**
	 * Passing true first turns the boss to face left, which the attack condition below requires.
	 * An attack then starts only in game state 2 while idle in every other respect.
	 */
	private void startAttack( boolean force )
	{
		if ( this.game.getState() != 3 )
		{
			if ( force )
			{
				this.facingRight = !force;
			}
			
			if ( !this.attackAnim.isRunning() && !this.spawning && !this.dying && !this.rocketActive && !this.facingRight && this.game.getState() == 2 )
			{
				// Stops walking. Setting idleDuration to 90 makes the boss stand for that long
				// after the attack before the idle branch resumes walking.
				this.startWalk( 0.0F, 1, false );
				this.attackAnim.setRunning( true );
				this.attackAnim.setFrameIndex( 0 );
				this.idleDuration = 90;
				this.idleTimer = 0;
				// A roll of at most the chance value succeeds, so a chance of 20 covers 21 of the
				// 100 values.
				if ( AppContext.Random2.nextInt( 100 ) <= GameConstants.bossUnitChances[this.game.getDifficulty()] )
				{
					this.game.spawnRandomUnit();
				}
				
				if ( AppContext.Random2.nextInt( 100 ) <= GameConstants.bossMedikitChances[this.game.getDifficulty()] )
				{
					this.game.spawnMedikit( 100, 400 );
				}
				
				if ( this.hitCount >= 10 )
				{
					this.game.spawnRandomUnit();
				}
				
				this.hitCount = 0;
			}
		}
	}
	
	/**
	 * Reverses whatever trackTarget contributed for contact and side state; called on death and
	 * when the boss leaves in state 3.
	 */
	private void releaseSideTouch()
	{
		if ( this.touchState == -1 )
		{
			this.game.addKill( -1 );
		}
		
		if ( this.touchState == 1 )
		{
			this.game.addMiss( -1 );
		}
		
		if ( this.sideState == -1 )
		{
			this.game.addBonus( -1 );
		}
		
		if ( this.sideState == 1 )
		{
			this.game.addLoss( -1 );
		}
	}
	
	@Override
	public final void update()
	{
		this.speedFactor = this.game.getSpeedFactor();
		this.frameDelay = this.game.getFrameDelay();
		this.walkAnim.advance( (long) this.frameDelay );
		this.attackAnim.advance( (long) this.frameDelay );
		// The inner guard makes the death setup run once; afterwards only the death timeline
		// advances.
		if ( this.game.getEnergy() <= 0 )
		{
			if ( !this.spawning && !this.dying )
			{
				this.game.playSound( R.raw.boss1, 1.0F, false );
				this.dying = true;
				this.startWalk( 0.0F, 1, false );
				Texture deathSheet = Texture.load( "assets/d_boss1.png" );
				this.deathAnim = AnimationTimeline.fromResource( deathSheet, 4, 310, 190, 180 );
				this.attackAnim.setRunning( false );
				this.facingRight = false;
				this.rocketActive = false;
				this.releaseSideTouch();
				deathSheet.dispose();
				this.game.addScore( 5000L );
			}
			
			if ( this.dying )
			{
				this.deathAnim.advance( (long) this.frameDelay );
				// Stops on frame 3, the last of the four death frames, and silences all sounds.
				if ( this.deathAnim.getFrameIndex() == 3 && this.deathAnim.isRunning() )
				{
					this.deathAnim.setRunning( false );
					this.game.getSoundPlayer().stopAll();
				}
				
				if ( this.rocketActive )
				{
					this.rocketActive = false;
					this.game.getSoundPlayer().stopAll();
				}
			}
		}
		
		if ( this.game.getState() != 4 )
		{
			float step;
			// In slow motion the game's move speed pushes the boss left. With speed 0.55,
			// speedFactor 1 and move speed 2, the step is 2.55 moving left. Moving right it is
			// -1.45, so the boss still drifts left.
			if ( this.game.isSlowMotion() )
			{
				if ( this.facingRight )
				{
					step = this.speed / this.speedFactor - this.game.getMoveSpeed();
				}
				else
				{
					step = this.speed / this.speedFactor + this.game.getMoveSpeed();
				}
			}
			else
			{
				step = this.speed / this.speedFactor;
			}
			
			if ( this.facingRight )
			{
				this.posX += step;
			}
			else
			{
				this.posX -= step;
			}
			
			this.drawX = (int) this.posX;
			this.bodyBounds.x = this.drawX + 80;
			if ( !this.spawning && !this.dying )
			{
				if ( this.game.getState() != 3 )
				{
					if ( !this.attackAnim.isRunning() )
					{
						if ( this.walkAnim.isRunning() )
						{
							this.walkTimer += this.fpsScale / this.speedFactor;
							// Every 200 walking units a 0 to 9 roll picks an action: 0 to 2 turns
							// around with a 50% attack, 3 to 6 stops with a 40% attack, and 7 to 9
							// keeps walking.
							if ( this.walkTimer > 200.0F )
							{
								this.idleDuration = AppContext.Random2.nextInt( 10 );
								if ( this.idleDuration < 7 )
								{
									if ( this.idleDuration < 3 )
									{
										this.facingRight = !this.facingRight;
										this.tryAttack( 50 );
									}
									else
									{
										this.startWalk( 0.0F, 1, false );
										this.tryAttack( 40 );
										// Runs after tryAttack, so it also replaces the 90 that
										// startAttack sets, giving an idle of 120 to 299.
										this.idleDuration = AppContext.Random2.nextInt( 180 ) + 120;
									}
								}
								
								this.walkTimer = 0;
							}
						}
						else
						{
							this.idleTimer += this.fpsScale / this.speedFactor;
							// After the idle time a roll of 5 to 9 turns the boss around. It then
							// walks again with a 30% chance to attack, which would stop it at
							// once.
							if ( this.idleTimer > this.idleDuration )
							{
								this.idleDuration = AppContext.Random2.nextInt( 10 );
								if ( this.idleDuration > 4 )
								{
									this.facingRight = !this.facingRight;
								}
								
								this.startWalk( 0.55F, 0, true );
								this.tryAttack( 70 );
								this.idleTimer = 0;
							}
						}
					}
				}
				else
				{
					// In game state 3 the boss marches right at 1.5 times fpsScale, cancelling any
					// attack. At 720 it undoes side state, sets state 4 and parks at 950, past the
					// 800 draw cutoff and the 805 trackTarget cutoff.
					if ( this.posX >= 720.0F )
					{
						this.releaseSideTouch();
						this.game.setState( 4 );
						this.posX = 950.0F;
						this.facingRight = false;
						this.startWalk( 0.0F, 1, false );
					}
					
					if ( !this.facingRight )
					{
						this.facingRight = true;
					}
					
					if ( this.attackAnim.isRunning() )
					{
						this.attackAnim.setRunning( false );
						this.attackAnim.setFrameIndex( 0 );
						this.startWalk( 1.1F, 0, true );
					}
					
					if ( !this.walkAnim.isRunning() )
					{
						this.startWalk( 1.1F, 0, true );
					}
					
					this.speed = 1.5F * this.fpsScale;
				}
			}
		}
		
		if ( this.spawning )
		{
			// Intro and smoke timelines are built on the first spawning update and released when
			// the intro ends.
			if ( this.introAnim == null )
			{
				Texture[] smokeFrames = BitmapKeys.split( Texture.load( "assets/smoke_boss1.png" ), 250, 190 );
				this.introAnim = new AnimationTimeline();
				this.introAnim.addFrame( smokeFrames[0], 500L );
				this.introAnim.addFrame( smokeFrames[1], 180L );
				this.introAnim.addFrame( smokeFrames[2], 130L );
				this.introAnim.addFrame( smokeFrames[3], 520L );
				this.introAnim.addFrame( smokeFrames[4], 150L );
				Texture smokeSheet = Texture.load( "assets/smoke.png" );
				this.smokeAnim = AnimationTimeline.fromResource( smokeSheet, 4, 150, 150, 130 );
				this.smokeAnim.setRunning( false );
				smokeSheet.dispose();
			}
			
			this.speed = 0.0F;
			this.introAnim.advance( (long) this.frameDelay );
			this.smokeAnim.advance( (long) this.frameDelay );
			// Smoke overlays intro frame 3. At frame 4 the smoke resets and the pass is counted,
			// and the first two passes rewind to frame 0.
			if ( this.introAnim.getFrameIndex() == 3 && !this.smokeAnim.isRunning() )
			{
				this.smokeAnim.setRunning( true );
			}
			else if ( this.introAnim.getFrameIndex() == 4 )
			{
				this.smokeAnim.setRunning( false );
				this.smokeAnim.setFrameIndex( 0 );
				++this.smokeCycles;
				if ( this.smokeCycles < 3 )
				{
					this.introAnim.setFrameIndex( 0 );
				}
			}
			
			// On the last pass smokeCycles keeps rising while frame 4 shows, hence the >= 3 test.
			// The intro ends once the frame index is back at 0, setting game state 2 and starting
			// the walk.
			if ( this.smokeCycles >= 3 && this.introAnim.getFrameIndex() == 0 )
			{
				this.introAnim.setRunning( false );
				this.spawning = false;
				this.smokeCycles = 0;
				this.game.setState( 2 );
				this.startWalk( 0.55F, 0, true );
				this.introAnim.releaseFrames();
				this.introAnim = null;
				this.smokeAnim.releaseFrames();
				this.smokeAnim = null;
			}
		}
		else if ( this.game.getState() == -1 )
		{
			this.spawning = true;
		}
		
		// The rocket launches when the attack reaches frame 1. rocketActive stops a relaunch while
		// that frame lasts and blocks new attacks until the explosion ends.
		if ( this.attackAnim.getFrameIndex() == 1 && !this.rocketActive )
		{
			this.rocketActive = true;
			this.rocketX = this.drawX + 30;
			this.rocketY = this.drawY - 95;
			this.game.playSound( R.raw.aairfish1, 1.0F, false );
		}
	}
	
	@Override
	public final void draw( BitmapCanvas canvas )
	{
		// Nothing is drawn at or beyond x 800, including the rocket, which then stops moving.
		if ( !( this.posX >= 800.0F ) )
		{
			if ( this.rocketActive && !this.dying )
			{
				// Rocket flight ends at y -44. Launched at drawY - 95 = 80 and moving 5 per draw,
				// it reaches -45 after 25 draws.
				if ( this.rocketY <= -44.0F )
				{
					if ( this.explosionAnim == null )
					{
						this.dropPending = true;
						Texture explosionSheet = Texture.load( "assets/top_explode.png" );
						this.explosionAnim = AnimationTimeline.fromResource( explosionSheet, 3, 250, 98, 110 );
						this.explosionAnim.pause();
						this.game.playSound( R.raw.rocket, 1.0F, false );
						explosionSheet.dispose();
						this.rocketTexture.dispose();
						this.rocketTexture = null;
					}
					
					this.explosionAnim.advance( (long) this.frameDelay );
					canvas.drawImage( this.explosionAnim.getCurrentFrame(), (int) this.rocketX - 130, (int) this.rocketY + 44 );
					// The rocket comes back down as three projectiles
					if ( this.dropPending )
					{
						float baseX = this.rocketX;
						// Projectiles land 70 apart. From rocketX 300 they fall at 180, 250 and
						// 320, or at 350, 420 and 490 after a contact attack.
						float startX = this.closeRange ? baseX + 50.0F : baseX - 120.0F;
						
						for ( int index = 0; index < 3; ++index )
						{
							this.game.spawnRocket( -10, index * 70 + startX, this.dropOffsets[index], false );
						}
						
						this.closeRange = false;
						this.dropPending = false;
					}
					
					// Clearing rocketActive here is what lets the next attack fire a rocket.
					if ( this.explosionAnim.hasLooped() )
					{
						this.explosionAnim.setRunning( false );
						this.rocketActive = false;
						this.explosionAnim.releaseFrames();
						this.explosionAnim = null;
					}
				}
				else
				{
					// The attack pose ends once its timeline loops, even while the rocket is still
					// climbing.
					if ( this.attackAnim.hasLooped() )
					{
						this.attackAnim.setRunning( false );
						this.attackAnim.setFrameIndex( 0 );
					}
					
					if ( this.rocketTexture == null )
					{
						this.rocketTexture = Texture.load( "assets/rocket0.png" );
					}
					
					this.rocketX -= this.fpsScale * 5.0F / this.speedFactor;
					this.rocketY -= this.fpsScale * 5.0F / this.speedFactor;
					canvas.drawImage( this.rocketTexture, (int) this.rocketX, (int) this.rocketY );
				}
			}
			
			// The first that applies is drawn: death, intro, attack, then the walk facing right or
			// facing left.
			if ( this.deathAnim != null )
			{
				canvas.drawImage( this.deathAnim.getCurrentFrame(), this.drawX - 100, this.drawY - 5 );
			}
			else if ( this.introAnim != null )
			{
				canvas.drawImage( this.introAnim.getCurrentFrame(), this.drawX - 50, this.drawY - 8 );
				if ( this.smokeAnim.isRunning() )
				{
					canvas.drawImage( this.smokeAnim.getCurrentFrame(), this.drawX - 50, this.drawY - 8 );
				}
			}
			else if ( this.attackAnim.isRunning() )
			{
				this.drawAnim( canvas, this.attackAnim, this.attackAnim.getCurrentFrame(), this.drawX - 53, this.drawY - 82 );
			}
			else if ( this.facingRight )
			{
				// Mirrored walk frames; the fourth frame reuses the second
				if ( this.mirroredFrames == null )
				{
					this.mirroredFrames = new Texture[4];
					
					for ( int index = 0; index < 3; ++index )
					{
						this.mirroredFrames[index] = this.walkAnim.getFrame( index ).flipped();
					}
					
					this.mirroredFrames[3] = this.mirroredFrames[1];
				}
				
				// Flipped frames are drawn 40 further right and the head box moves to the far
				// side, at drawX + 170.
				this.drawAnim( canvas, this.walkAnim, this.mirroredFrames[this.walkAnim.getFrameIndex()], this.drawX + 40, this.drawY );
				this.headBounds.x = this.drawX + 170;
			}
			else
			{
				if ( this.mirroredFrames != null )
				{
					for ( int index = 0; index < 4; ++index )
					{
						this.mirroredFrames[index].dispose();
						this.mirroredFrames[index] = null;
					}
					
					this.mirroredFrames = null;
				}
				
				this.drawAnim( canvas, this.walkAnim, this.walkAnim.getCurrentFrame(), this.drawX, this.drawY );
				this.headBounds.x = this.drawX + 25;
			}
		}
	}
	
	/**
	 * While walking, the boss turns back at its patrol limits. bodyBounds.x <= 480 means drawX <=
	 * 400, and the right edge drawX + 170 >= 780 means drawX >= 610. At the left limit it either
	 * attacks (30%) or turns right. At the right limit it turns left, then attacks with 20% odds.
	 */
	@Override
	public final void setAnchor( int[] offsets )
	{
		if ( this.game.getState() != 3 )
		{
			if ( this.walkAnim.isRunning() )
			{
				if ( this.bodyBounds.x <= 480 && !this.facingRight )
				{
					if ( AppContext.Random2.nextInt( 100 ) >= 70 )
					{
						this.startAttack( false );
					}
					else if ( !this.attackAnim.isRunning() )
					{
						this.facingRight = true;
					}
				}
				
				if ( this.bodyBounds.x + this.bodyBounds.width >= 780 && this.facingRight )
				{
					this.facingRight = false;
					this.tryAttack( 80 );
				}
			}
			
			// Ends an attack pose whose timeline has looped.
			if ( this.attackAnim.hasLooped() )
			{
				this.attackAnim.setRunning( false );
				this.attackAnim.setFrameIndex( 0 );
			}
		}
	}
	
	@Override
	public final void trackTarget( Rectangle player, boolean facingRight )
	{
		// Dying bosses and those parked off screen ignore the player.
		if ( !this.dying && !( this.posX >= 805.0F ) )
		{
			this.playerBounds = player;
			if ( Geometry.overlaps( this.bodyBounds, player ) || Geometry.overlaps( this.headBounds, player ) )
			{
				if ( !this.touching )
				{
					this.touchState = this.game.compareBounds( this.bodyBounds, player, 1 );
					this.touching = true;
				}
				
				if ( this.walkAnim.isRunning() )
				{
					this.closeRange = true;
					this.startAttack( true );
				}
			}
			else if ( this.touching )
			{
				this.touchState -= this.game.compareBounds( this.bodyBounds, player, -1 );
				this.touching = false;
			}
			
			// The facingRight argument, not the field, picks the side. Facing right, a player up
			// to 137 left of the body box records checkHit once. Facing left, a player up to width
			// + 82 right of it does. The result from the other side is undone when the facing
			// flips.
			if ( facingRight )
			{
				if ( this.sideState == -1 )
				{
					this.sideState = 0;
					this.game.addBonus( -1 );
				}
				
				if ( player.x + 137 >= this.bodyBounds.x && player.x < this.bodyBounds.x )
				{
					if ( this.sideState == 0 )
					{
						this.sideState = this.game.checkHit();
					}
				}
				else if ( this.sideState == 1 )
				{
					this.sideState = 0;
					this.game.addLoss( -1 );
				}
			}
			else
			{
				if ( this.sideState == 1 )
				{
					this.sideState = 0;
					this.game.addLoss( -1 );
				}
				
				if ( this.bodyBounds.x + this.bodyBounds.width + 82 >= player.x && this.bodyBounds.x < player.x )
				{
					if ( this.sideState == 0 )
					{
						this.sideState = this.game.checkHit();
					}
				}
				else if ( this.sideState == -1 )
				{
					this.sideState = 0;
					this.game.addBonus( -1 );
				}
			}
		}
	}
	
	/**
	 * Returns true for any overlap with the body or head box while not dying, even when no energy
	 * is taken.
	 */
	@Override
	public final boolean takeHit( Rectangle bounds, int damage )
	{
		boolean hit = false;
		if ( bounds != null && ( Geometry.overlaps( this.bodyBounds, bounds ) || Geometry.overlaps( this.headBounds, bounds ) ) && !this.dying )
		{
			// Damage of 100 or more acts as an id. Each distinct value costs 5 energy once, adds 2
			// to hitCount and starts a flash. A second hit with 250 still returns true but changes
			// nothing.
			if ( damage >= 100 )
			{
				String id = String.valueOf( damage );
				int matches = 0;
				Iterator iterator = this.hitIds.iterator();
				
				while ( iterator.hasNext() )
				{
					if ( ( (String) iterator.next() ).equals( id ) )
					{
						++matches;
					}
				}
				
				if ( matches == 0 )
				{
					this.flashing = true;
					this.game.consumeEnergy( 5 );
					this.hitIds.add( id );
					hitCount += 2;
				}
			}
			else if ( this.game.getState() != 3 )
			{
				this.game.consumeEnergy( damage );
				this.hitCount += 1;
			}
			
			if ( this.game.getState() != 3 )
			{
				// After 10 hit points, the boss attacks if it is no more than 360 right of the
				// player. Otherwise, while walking, it turns left and restarts its walk timer.
				if ( this.hitCount >= 10 && this.playerBounds != null )
				{
					if ( this.posX - this.playerBounds.x <= 360.0F )
					{
						this.startAttack( true );
					}
					else if ( this.walkAnim.isRunning() )
					{
						this.facingRight = false;
						this.walkTimer = 0;
					}
				}
			}
			
			hit = true;
		}
		
		return hit;
	}
	
	@Override
	public final int getLevelId()
	{
		return 13;
	}
	
	/**
	 * Returns false unconditionally.
	 */
	@Override
	public final boolean isFinished()
	{
		return false;
	}
}
