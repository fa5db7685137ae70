/*
 * A stationary emplacement that scrolls with the scene, fires bursts of kind -2 shots, loses
 * health to hits from kinds 100 and up, and plays a destruction animation before finishing.
 * update() runs a state machine keyed on shotsPerCycle, where 100 means idle and any other value
 * is the current burst length. shotsFired, reloadProgress and timer are shared between the firing
 * and pause phases. When the body is not being damaged, checkHit() tracks where the other
 * rectangle sits relative to it in leftSlot and rightSlot and reports changes to the game. Any
 * slot still set when destruction completes is reported again with -1.
 */
package com.a.a.entity;

import com.IxraRex.game.beyondthewar.GameScene;
import com.IxraRex.game.beyondthewar.R;
import com.game.engine.animation.AnimationTimeline;
import com.game.engine.animation.Renderable;
import com.game.engine.data.GameConstants;
import com.a.a.geometry.Rectangle;
import com.a.a.graphics.Texture;
import com.game.engine.canvas.BitmapCanvas;
import com.game.engine.math.Geometry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public final class Defense implements Renderable {
    private boolean finished;
    private boolean exploding;
    private float gameSpeed;
    private float baseSpeed;
    private int frameTime;
    private boolean soundPlayed;
    private int health;
    private ArrayList hitLog;
    private Random random;
    private int[] fireIntervals;
    private int[] cycleLengths;
    private int shotsPerCycle;
    private float shotsFired;
    private float timer;
    private float reloadProgress;
    private boolean readyToFire;
    private GameScene game;
    private Texture image;
    private AnimationTimeline turretAnim;
    private AnimationTimeline destroyAnim;
    private float posX;
    private int posY;
    private Rectangle body;
    private Rectangle sideBox;
    private int leftSlot;
    private int rightSlot;
    private int duplicateCount;
    private boolean dragging;

    public Defense(GameScene game, float x) {
        this.gameSpeed = 1.0F;
        this.frameTime = 10;
        this.finished = false;
        this.exploding = false;
        this.soundPlayed = false;
        // Pause lengths after each burst, compared against shotsFired as it grows by fps scale
        // over speed factor per update; difficulty 0 swaps in longer ones below.
        this.fireIntervals = new int[]{45, 60, 90, 130};
        this.hitLog = new ArrayList();
        this.random = new Random();
        // Possible burst lengths, drawn at random; 100 is not among them and so can mark the idle
        // state.
        this.cycleLengths = new int[]{3, 5, 7};
        this.shotsPerCycle = 100;
        // Counting starts at 1 because readyToFire starts true, so the first burst's first shot
        // needs no reload; e.g. a burst of 3 fires at counts 1, 2 and 3.
        this.shotsFired = 1;
        this.timer = 0.0F;
        this.readyToFire = true;
        this.reloadProgress = 0.0F;
        this.leftSlot = 0;
        this.rightSlot = 0;
        this.duplicateCount = 1;
        this.dragging = false;
        this.game = game;
        this.baseSpeed = this.game.getFpsScale();
        // Level 3 on difficulty 0 sets health to 5, which a single hit of 5 damage removes.
        if (this.game.spawnLevel == 3 && this.game.getDifficulty() == 0) {
            this.health = 5;
        } else {
            this.health = GameConstants.defenseHealth[this.game.getDifficulty()];
        }

        if (this.game.getDifficulty() == 0) {
            this.fireIntervals = new int[]{120, 150, 180, 210, 240};
        }

        this.image = Texture.load("assets/a_defenses.png");
        this.turretAnim = AnimationTimeline.fromResource(this.image, 3, 150, 130, 80);
        this.turretAnim.setRunning(false);
        this.image.dispose();
        this.image = Texture.load("assets/defenses.png");
        this.posX = x;
        this.posY = 150;
        // The body sits 65 px right of and 15 px below the draw position; sideBox starts 25 px
        // left of the body and is wider, for proximity tracking only.
        this.body = new Rectangle(this.posX + 65.0F, this.posY + 15, 110, 190);
        this.sideBox = new Rectangle(this.body.x - 25, this.body.y + 15, 160, 70);
        // Seeds the hit log with one entry so the first real hit has an entry to compare with and
        // to remove.
        this.hitLog.add("99");
    }

    @Override
    public final void update() {
        this.frameTime = this.game.getFrameDelay();
        this.gameSpeed = this.game.getSpeedFactor();
        if (!this.finished) {
            this.turretAnim.advance((long) this.frameTime);
            if (this.shotsPerCycle == 100) {
                // Idle until the defense scrolls into range or waits long enough
                if (this.posX <= 750.0F) {
                    ++this.timer;
                }

                // Firing starts either once at or left of x 600, or after more than 180 updates
                // spent at or left of x 750.
                if (this.posX <= 600.0F || this.timer > 180.0F) {
                    this.turretAnim.setRunning(true);
                    this.shotsPerCycle = this.cycleLengths[this.random.nextInt(3)];
                    this.timer = 0.0F;
                }
            } else {
                // Reload grows by fps scale over speed factor per update, and at 15 the next shot
                // is armed and counted; with both at 1 a shot is armed every 15 updates.
                if (!this.readyToFire && this.shotsFired < this.shotsPerCycle) {
                    this.reloadProgress += this.baseSpeed / this.gameSpeed;
                    if (!this.turretAnim.isRunning()) {
                        this.turretAnim.setRunning(true);
                    }

                    if (this.reloadProgress >= 15.0F) {
                        this.readyToFire = true;
                        this.reloadProgress = 0.0F;
                        ++this.shotsFired;
                    }
                }

                if (this.readyToFire && !this.exploding) {
                    if (this.game.isSoundOn() && !this.soundPlayed) {
                        this.game.playSound(R.raw.dbullet, 0.6F, true);
                        this.soundPlayed = true;
                    }

                    // Requests a kind -2 shot 20 px right of the defense at the fixed height 230.
                    this.game.spawnShot(-2, (float) this.posX + 20.0F, 230.0F, false);
                    this.readyToFire = false;
                }

                // Burst finished: pause for a random interval before the next one
                if (this.shotsFired >= this.shotsPerCycle) {
                    // Equality holds only on the first update after a burst, because shotsFired
                    // then grows past the burst length; this picks the pause, stops the turret and
                    // stops the looping sound once.
                    if (this.shotsFired == this.shotsPerCycle) {
                        this.timer = (float) this.fireIntervals[this.random.nextInt(this.fireIntervals.length)];
                        this.turretAnim.setRunning(false);
                        if (this.soundPlayed) {
                            this.game.getSoundPlayer().stopHandle(this.game.getSoundPlayer().getHandle(R.raw.dbullet));
                            this.soundPlayed = false;
                        }
                    }

                    // During the pause shotsFired doubles as the pause clock; e.g. a burst of 3, a
                    // pause of 60 and steps of 1 end the pause after 57 more updates, at 60. A new
                    // burst length is then drawn with readyToFire false, so it begins with a
                    // reload.
                    this.shotsFired += this.baseSpeed / this.gameSpeed;
                    if (this.shotsFired >= this.timer) {
                        this.shotsFired = 0;
                        this.shotsPerCycle = this.cycleLengths[this.random.nextInt(3)];
                    }
                }
            }

            if (this.exploding) {
                // The destruction animation is built and paused on the first exploding update;
                // later updates advance it.
                if (this.destroyAnim == null) {
                    Texture sheet = Texture.load("assets/d_defenses.png");
                    Texture resized = sheet.scaled(1480, 360);
                    this.destroyAnim = AnimationTimeline.fromResource(resized, 4, 370, 360, 120);
                    this.destroyAnim.pause();
                    sheet.dispose();
                    resized.dispose();
                } else {
                    this.destroyAnim.advance((long) this.frameTime);
                    // After one full loop the defense finishes, releases its frames and image, and
                    // reports -1 for each slot still holding -1 or 1.
                    if (this.destroyAnim.hasLooped()) {
                        this.finished = true;
                        this.destroyAnim.releaseFrames();
                        this.turretAnim.releaseFrames();
                        this.image.dispose();
                        this.hitLog.clear();
                        if (this.leftSlot == -1) {
                            this.game.addKill(-1);
                        }

                        if (this.leftSlot == 1) {
                            this.game.addMiss(-1);
                        }

                        if (this.rightSlot == -1) {
                            this.game.addBonus(-1);
                        }

                        if (this.rightSlot == 1) {
                            this.game.addLoss(-1);
                        }

                        this.image = null;
                    }
                }
            }

            if (this.game.isSlowMotion()) {
                this.posX -= this.game.getMoveSpeed();
            }

            // sideBox is not moved here; checkHit() realigns it before testing.
            this.body.x = (int) this.posX + 65;
        }
    }

    @Override
    public final void draw(BitmapCanvas canvas) {
        // Nothing is drawn beyond x 800; explosion frames are drawn 62 px left of and 113 px above
        // the base position.
        if (!this.finished && this.posX <= 800.0F) {
            if (this.destroyAnim != null) {
                canvas.drawImage(this.destroyAnim.getCurrentFrame(), (int) this.posX - 62, this.posY - 113);
            } else {
                canvas.drawImage(this.image, (int) this.posX, this.posY);
                if (this.turretAnim.isRunning()) {
                    canvas.drawImage(this.turretAnim.getCurrentFrame(), (int) this.posX - 20, this.posY + 25);
                }
            }
        }
    }

    @Override
    public final Rectangle getBounds() {
        return this.body;
    }

    @Override
    public final int getKind() {
        return 100;
    }

    @Override
    public final boolean isFinished() {
        return this.finished;
    }

    @Override
    public final void checkHit(Rectangle other, boolean facingRight, int kind) {
        // Ignored once finished, exploding or without health.
        if (!this.finished && !this.exploding && this.health > 0) {
            // A non-overlapping rectangle, or an overlap by a kind below 100, falls through to the
            // position tracking below.
            if (Geometry.overlaps(this.body, other) && !this.exploding && kind >= 100) {
                // Only take damage from a hit that differs from the last recorded one
                String key = String.valueOf(kind);
                Iterator iterator = this.hitLog.iterator();

                // Counts log entries that differ from this kind, starting from 1; e.g. a log of
                // "99" and kind 120 gives 2, so the hit lands.
                while(iterator.hasNext()) {
                    String entry = (String)iterator.next();
                    if (!entry.equals(key)) {
                        ++this.duplicateCount;
                    }
                }

                // The single logged entry is replaced by this kind, so the log keeps one entry and
                // the same kind cannot damage twice in a row.
                if (this.duplicateCount > 1) {
                    this.hitLog.remove(0);
                    this.health -= 5;
                    this.hitLog.add(key);
                    this.duplicateCount = 1;
                    this.game.spawnButcher(-151.0F);
                }

                // Reaching zero health starts the explosion once, awards the difficulty's score
                // and stops the firing sound.
                if (this.health <= 0 && !this.exploding) {
                    this.exploding = true;
                    this.game.addScore(GameConstants.defenseScores[this.game.getDifficulty()]);
                    this.game.playMusic("se/defenses.mp3");
                    this.game.getSoundPlayer().stopHandle(this.game.getSoundPlayer().getHandle(R.raw.dbullet));
                }
            } else {
                this.sideBox.x = this.body.x - 25;
                // Kind -99 entering sideBox stores the game's comparison in leftSlot once; leaving
                // subtracts the reverse comparison and clears dragging.
                if (Geometry.overlaps(this.sideBox, other) && kind == -99) {
                    if (!this.dragging) {
                        this.leftSlot = this.game.compareBounds(this.body, other, 1);
                        this.dragging = true;
                    }
                } else if (this.dragging) {
                    this.leftSlot -= this.game.compareBounds(this.body, other, -1);
                    this.dragging = false;
                }

                // rightSlot is cleared from -1 via addBonus(-1) or from 1 via addLoss(-1), and is
                // set from the game only while it is 0; facing decides which side of the body
                // counts as in range.
                if (facingRight) {
                    if (this.rightSlot == -1) {
                        this.rightSlot = 0;
                        this.game.addBonus(-1);
                    }

                    // Facing right, in range means other.x within 137 px left of body.x; e.g.
                    // body.x 300 accepts other.x 163 to 299.
                    if (other.x + 137 < this.body.x || other.x >= this.body.x) {
                        if (this.rightSlot == 1) {
                            this.rightSlot = 0;
                            this.game.addLoss(-1);
                        }
                    } else if (this.rightSlot == 0) {
                        this.rightSlot = this.game.checkHit();
                    }
                } else {
                    if (this.rightSlot == 1) {
                        this.rightSlot = 0;
                        this.game.addLoss(-1);
                    }

                    // Facing left, in range runs from just right of body.x to 82 px past the
                    // body's right edge; e.g. body.x 300 and width 110 accept other.x 301 to 492.
                    if (this.body.x + this.body.width + 82 >= other.x && this.body.x < other.x) {
                        if (this.rightSlot == 0) {
                            this.rightSlot = this.game.checkHit();
                        }
                    } else if (this.rightSlot == -1) {
                        this.rightSlot = 0;
                        this.game.addBonus(-1);
                    }
                }

            }
        }
    }
}
