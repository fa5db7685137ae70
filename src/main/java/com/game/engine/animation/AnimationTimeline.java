package com.game.engine.animation;

import com.a.a.graphics.Texture;
import com.game.engine.resource.Releasable;
import com.game.engine.math.BitmapKeys;

import java.util.ArrayList;

public final class AnimationTimeline
  implements Releasable
{
  private int frameIndex;
  private long elapsed;
  private int loopCount;
  private Texture emptyFrame = null;
  private ArrayList frames;
  private long totalDuration;
  private boolean running;
  private boolean paused;
  
  public AnimationTimeline()
  {
    this(new ArrayList(10), 0L);
  }
  
  private AnimationTimeline(ArrayList paramArrayList, long paramLong)
  {
    this.frames = paramArrayList;
    this.totalDuration = paramLong;
    this.running = true;
    this.paused = false;
    resetState();
  }
  
  public static AnimationTimeline fromResource(Texture imgBuffer, int amount, int singleWidth, int singleHeight, int frameRate)
  {
	  Texture[] imgArray = BitmapKeys.split(imgBuffer, singleWidth, singleHeight);
	  return fromArray(imgArray, amount, frameRate);
  }
  
  public static AnimationTimeline fromArray(Texture[] frameArray, int amount, int frameRate)
  {
	  AnimationTimeline ani = new AnimationTimeline();
	  if(amount != -1)
	  {
		  for(int i = 0; i < amount; i++)
			  ani.addFrame(frameArray[i], frameRate);
	  } else
	  {
		  for(int i = 0; i < frameArray.length; i++)
			  ani.addFrame(frameArray[i], frameRate);
	  }
	  return ani;
  }

  private FrameEntry frameAt(int paramInt) {
    if (paramInt < 0) {
      return (FrameEntry)this.frames.get(0);
    }
    if (paramInt >= this.frames.size()) {
      return (FrameEntry)this.frames.get(this.frames.size() - 1);
    }
    return (FrameEntry)this.frames.get(paramInt);
  }
  
  private synchronized void resetState()
  {
    this.elapsed = 0L;
    this.loopCount = 0;
    if (this.frames.size() > 0) {
      this.frameIndex = 0;
    }
  }
  
  public final Texture getFrame(int paramInt){
    if ((paramInt < 0) || (paramInt >= this.frames.size())) {
      return this.emptyFrame;
    }
    return frameAt(paramInt).image;
  }
  
  public final void pause(){
	  this.paused = true;
  }
  
  public final synchronized void advance(long paramLong){
    if ((!this.running) || (this.frames.size() <= 0)) {
      return;
    }
    this.elapsed += paramLong;
    if (this.elapsed > this.totalDuration)
    {
      this.elapsed %= this.totalDuration;
      this.loopCount += 1;
      if(!this.paused)
    	  this.frameIndex = 0;
    }
    // Frame durations are cumulative end times
    while (this.elapsed > frameAt(this.frameIndex).duration) {
      this.frameIndex += 1;
    }
  }
  
  public final synchronized void addFrame(Texture paramTexture, long paramLong){
    this.totalDuration += paramLong;
    this.frames.add(new FrameEntry(paramTexture, this.totalDuration));
  }
  
  public final synchronized void addFrameByName(String paramString, long paramLong){
    addFrame(new Texture(paramString), paramLong);
  }
  
  public final void setRunning(boolean paramBoolean) {
    this.loopCount = 0;
    this.running = paramBoolean;
  }
  
  public final void setFrameIndex(int paramInt) {
    this.elapsed = 0L;
    this.loopCount = 0;
    this.frameIndex = paramInt;
  }
  
  public final boolean hasLooped() {
    return this.loopCount > 0;
  }
  
  public final Texture getCurrentFrame() {
    return this.frames.size() == 0 ? this.emptyFrame : frameAt(this.frameIndex).image;
  }
  
  @Override
  public final Object clone() {
    return new AnimationTimeline(new ArrayList(this.frames), this.totalDuration);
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
      if (((AnimationTimeline.FrameEntry)this.frames.get(i)).image != null)
      {
        ((AnimationTimeline.FrameEntry)this.frames.get(i)).image.dispose();
        ((AnimationTimeline.FrameEntry)this.frames.get(i)).image = null;
      }
    }
    dispose();
  }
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
