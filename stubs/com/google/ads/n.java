/* Stand-in for the ad SDK: a handler of one kind of message that an ad's page sends. */
package com.google.ads;

import android.webkit.WebView;

import java.util.HashMap;

public interface n {
	void a(com.google.ads.internal.d requestContext, HashMap params, WebView webView);
}
