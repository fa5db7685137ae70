/*
 * Shows a banner ad placed into the score layout above a WebView that loads a page of more games.
 * finish in onPause ends it as soon as it is left, so coming back to the app returns to the game.
 */
package com.IxraRex.game.beyondthewar;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.a.a.e.Analytics;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class MoreActivity extends Activity {

	public AdData	adHolder = new AdData();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setTitle("More Acme Games");
		setContentView(R.layout.more);
		
		// The banner takes the publisher id and request held in adHolder; the keyword is added
		// before loadAd sends that request.
		AdView adView = new AdView(this,AdSize.BANNER,adHolder.publisherId);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.score);
		linearLayout.addView(adView);
		linearLayout.setGravity(Gravity.NO_GRAVITY);
		adHolder.adRequest.addKeyword("Android game beyond the war gun blood fire shooting");
		adView.loadAd(adHolder.adRequest);
		

		
		WebView webView = (WebView) findViewById(R.id.WebView);
		webView.loadUrl("http://more-games.example/index.htm"); 

	}
	
	@Override
	public void onPause(){
		super.onPause();
		Analytics.onPause(this);
		  
		finish();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		Analytics.onResume(this);
	}

}
