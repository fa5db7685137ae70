/*
 * Handles an "open" WebView message by launching the ad activity through a wrapper. The launch
 * kind depends on the message's "a" parameter.
 */
package com.google.ads;

import android.webkit.WebView;

import java.util.HashMap;

public class x
  implements n
{
  private AdActivity.StaticMethodWrapper a;

  public x()
  {
    this(new AdActivity.StaticMethodWrapper());
  }

  /**
   * Lets a different wrapper be supplied instead of a new default one.
   */
  public x(AdActivity.StaticMethodWrapper methodWrapper)
  {
    this.a = methodWrapper;
  }

  @Override
  public void a(com.google.ads.internal.d requestContext,  HashMap params, WebView webView)
  {
    String action = (String)params.get("a");
    if (action == null) {
      com.google.ads.util.b.a("Could not get the action parameter for open GMSG.");
      return;
    }
		// Any value other than "webapp" or "expand", including unknown ones, launches as "intent".
		// The full params map is always passed along.
		if (action.equals("webapp"))
    {
      this.a.launchAdActivity(requestContext, new com.google.ads.internal.e("webapp", params));
    }else if (action.equals("expand"))
    {
      this.a.launchAdActivity(requestContext, new com.google.ads.internal.e("expand", params));
    }
    else {
      this.a.launchAdActivity(requestContext, new com.google.ads.internal.e("intent", params));
    }
  }
}
