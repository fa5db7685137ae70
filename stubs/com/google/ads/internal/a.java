/* Stand-in for the ad SDK's bridge to an ad's page: it hands answers to the page's script. */
package com.google.ads.internal;

import android.webkit.WebView;

import org.json.JSONObject;

import java.util.Map;

public class a {

	public static final a a_3 = new a();

	public a b() {
		return this;
	}

	/** Tells the page which of its URLs an installed activity can open. */
	public void a(final WebView webView, final Map results) {
		webView.loadUrl("javascript:AFMA_ReceiveMessage('openableURLs', " + new JSONObject(results) + ");");
	}
}
