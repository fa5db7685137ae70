/*
 * Answers a WebView message asking which URLs the device could open. Each comma-separated entry is
 * turned into an intent and checked against installed activities. A map of entry to Boolean goes
 * back to the same WebView.
 */
package com.google.ads;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import java.util.HashMap;

public class o
  implements n
{
  /**
   * Obtained once at class load and shared by every instance.
   */
  private static final com.google.ads.internal.a a_3 = (com.google.ads.internal.a)com.google.ads.internal.a.a_3.b();

  @Override
  public void a(com.google.ads.internal.d requestContext,  HashMap params, WebView webView)
  {
    String urls = (String)params.get("urls");
    if (urls == null) {
      com.google.ads.util.b.e("Could not get the urls param from canOpenURLs gmsg.");
      return;
    }
    // Example: "geo:1;android.intent.action.DIAL" splits on ";" into the URL "geo:1" and the
    // action DIAL. With a limit of 2, any further semicolons stay in the action.
    String[] entries = urls.split(",");
     HashMap results = new HashMap();
    PackageManager packageManager = webView.getContext().getPackageManager();
    for (String entry : entries)
    {
      String[] parts = entry.split(";", 2);
      String url = parts[0];
      String action;
      if (parts.length >= 2){
        action = parts[1];
      }else{
    	  action = "android.intent.action.VIEW";
      }
      Uri uri = Uri.parse(url);
      Intent intent = new Intent(action, uri);
      // Only activities that match the default category count, so canOpen is false when none would
      // be offered for a plain start.
      ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
      boolean canOpen = resolveInfo != null;
      // Keyed by the full entry string, so repeated entries collapse to one result.
      results.put(entry, Boolean.valueOf(canOpen));
    }
    a_3.a(webView, results);
  }
}
