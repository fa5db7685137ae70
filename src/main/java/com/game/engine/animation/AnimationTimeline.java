/*
 * Plays a sequence of texture frames over time. addFrame appends a frame under its cumulative end
 * time, so entries stay ordered by end time and totalDuration equals the last end time. advance()
 * moves an elapsed clock and steps frameIndex forward to the first frame whose end time covers it;
 * getCurrentFrame reads that frame. When the clock passes the total it wraps by modulo and
 * loopCount rises, which hasLooped reports. dispose drops the list, and releaseFrames also
 * disposes every texture first.
 */
package com.game.engine.animation;

import com.a.a.graphics.Texture;
import com.game.engine.resource.Releasable;
import com.game.engine.math.BitmapKeys;

import java.util.ArrayList;

public final class AnimationTimeline
  implements Releasable
{
  /**
   * Only ever moved forward by advance, or set directly by setFrameIndex and resetState.
   */
  private int frameIndex;
  private long elapsed;
  private int loopCount;
  private Texture emptyFrame = null;
  private ArrayList<FrameEntry> frames;
  private long totalDuration;
  private boolean running;
  private boolean paused;
  
  public AnimationTimeline()
  {
    this(new ArrayList<>(10), 0L);
  }
  
  private AnimationTimeline(ArrayList<FrameEntry> frames, long totalDuration)
  {
    this.frames = frames;
    this.totalDuration = totalDuration;
    this.running = true;
    this.paused = false;
    resetState();
  }
  
  /**
   * BitmapKeys.split cuts the sheet into single-size tiles. The timeline is built from the first
   * amount of them, or from all of them when amount is -1.
   */
  public static AnimationTimeline fromResource(Texture sheet, int amount, int singleWidth, int singleHeight, int frameDuration)
  {
	  Texture[] frames = BitmapKeys.split(sheet, singleWidth, singleHeight);
	  return fromArray(frames, amount, frameDuration);
  }
  
  public static AnimationTimeline fromArray(Texture[] frameArray, int amount, int frameDuration)
  {
	  AnimationTimeline timeline = new AnimationTimeline();
	  // amount must not exceed the array length, or the loop throws
	  // ArrayIndexOutOfBoundsException.
	  if(amount != -1)
	  {
		  for(int i = 0; i < amount; i++)
			  timeline.addFrame(frameArray[i], frameDuration);
	  } else
	  {
		  for(int i = 0; i < frameArray.length; i++)
			  timeline.addFrame(frameArray[i], frameDuration);
	  }
	  return timeline;
  }

  /**
   * Clamps out-of-range indexes to the first or last entry, so advance and getCurrentFrame never
   * run past the list. The list must still be non-empty.
   */
  private FrameEntry frameAt(int index) {
    if (index < 0) {
      return this.frames.get(0);
    }
    if (index >= this.frames.size()) {
      return this.frames.get(this.frames.size() - 1);
    }
    return this.frames.get(index);
  }
  
  private synchronized void resetState()
  {
    this.elapsed = 0L;
    this.loopCount = 0;
    if (this.frames.size() > 0) {
      this.frameIndex = 0;
    }
  }
  
  /**
   * Unlike frameAt, an out-of-range index is not clamped here and returns emptyFrame.
   */
  public final Texture getFrame(int index){
    if ((index < 0) || (index >= this.frames.size())) {
      return this.emptyFrame;
    }
    return frameAt(index).image;
  }
  
  public final void pause(){
	  this.paused = true;
  }
  
  /**
   * Three 100 ms frames store end times 100, 200 and 300. advance(250) steps past 100 and 200 and
   * stops on index 2. A further advance(100) gives 350, which wraps to 50, counts a loop, resets
   * to index 0, and 50 stays on frame 0. An elapsed of exactly 300 does not wrap.
   */
  public final synchronized void advance(long millis){
    if ((!this.running) || (this.frames.size() <= 0)) {
      return;
    }
    this.elapsed += millis;
    if (this.elapsed > this.totalDuration)
    {
      // If every frame was added with duration 0, totalDuration is 0 and this long modulo throws
      // ArithmeticException.
      this.elapsed %= this.totalDuration;
      this.loopCount += 1;
      // While paused, the index is not reset. Because the loop below only moves forward, the
      // current frame, usually the last, is held.
      if(!this.paused)
    	  this.frameIndex = 0;
    }
    // Frame durations are cumulative end times
    while (this.elapsed > frameAt(this.frameIndex).duration) {
      this.frameIndex += 1;
    }
  }
  
  /**
   * Stores the running total rather than the frame's own length: adding 100 then 150 stores 100
   * and 250.
   */
  public final synchronized void addFrame(Texture image, long duration){
    this.totalDuration += duration;
    this.frames.add(new FrameEntry(image, this.totalDuration));
  }
  
  public final synchronized void addFrameByName(String path, long duration){
    addFrame(new Texture(path), duration);
  }
  
  /**
   * false makes advance return at once. Either value clears the loop count.
   */
  public final void setRunning(boolean running) {
    this.loopCount = 0;
    this.running = running;
  }
  
  /**
   * The index is not validated, since frameAt clamps it. The clock restarts at 0, so the chosen
   * frame holds until elapsed passes its end time.
   */
  public final void setFrameIndex(int index) {
    this.elapsed = 0L;
    this.loopCount = 0;
    this.frameIndex = index;
  }
  
  public final boolean hasLooped() {
    return this.loopCount > 0;
  }
  
  public final Texture getCurrentFrame() {
    return this.frames.size() == 0 ? this.emptyFrame : frameAt(this.frameIndex).image;
  }
  
  /**
   * The copied list shares the same FrameEntry objects, so releaseFrames on either timeline nulls
   * the textures in both. The copy starts running, unpaused, at index 0.
   */
  @Override
  public final Object clone() {
    return new AnimationTimeline(new ArrayList<>(this.frames), this.totalDuration);
  }
  
  public final boolean isRunning() {
    return this.running;
  }
  
  public final int getFrameIndex() {
    return this.frameIndex;
  }
  
  @Override
  public final void dispose()  {
    if (this.frames != null)
    {
      this.frames.clear();
      this.frames = null;
    }
    if (this.emptyFrame != null)
    {
      this.emptyFrame.dispose();
      this.emptyFrame = null;
    }
  }
  public final void releaseFrames() {
    for (int i = 0; i < this.frames.size(); i++) {
      if (this.frames.get(i).image != null)
      {
        this.frames.get(i).image.dispose();
        this.frames.get(i).image = null;
      }
    }
    dispose();
  }
  /**
   * duration holds the frame's cumulative end time within the loop, not its own length.
   */
  private final class FrameEntry{
    Texture image;
    long duration;
    
    public FrameEntry(Texture image, long duration){
      super();
      this.image = image;
      this.duration = duration;
    }
  }
}
