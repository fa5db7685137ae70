/*
 * Keeps an entry fetched from a remote text page in static fields and starts its download. load()
 * picks a page index from 0 to 20 and starts the RemoteConfigLoader thread created in the
 * constructor. That thread fills title, ownerName, the URLs, version and the image fields. valid
 * starts true and stays true only while no step has failed. The static fields are shared by every
 * instance.
 */
package com.game.engine.data;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.Random;

public final class RemoteConfig
{
  int pageIndex;
  public static String ownerName = "";
  public static String title;
  public static String iconUrl;
  public static String infoUrl;
  public static String linkUrl;
  public static String version = "1";
  public static boolean valid = true;
  public static Drawable background;
  public static Bitmap backgroundBitmap;
  public String content;
  public String packageName = "com.IxraRex.game.beyondthewar";
  private Random random = new Random();
  Thread loader;

  public RemoteConfig()
  {
    this.loader = new RemoteConfigLoader(this);
  }

  public synchronized void load() {
    // nextInt(21) returns 0 to 20 inclusive; the loader reads this field when it builds the page
    // address.
    this.pageIndex = this.random.nextInt(21);
    if (this.random.nextInt(1) == 0)
      try
      {
        // A Thread can be started only once, so a second load() on the same instance throws here
        // and lands in the catch, clearing valid.
        this.loader.start();
      }
      catch (Exception e)
      {
        valid = false;
      }
    else
      valid = false;
  }
}
