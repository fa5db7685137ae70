package com.IxraRex.game.beyondthewar;

import android.app.Activity;
import android.os.Bundle;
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
		
		// The banner goes into the layout's score container, using the publisher id and request
		// held by adHolder.
		AdData ad = this.adHolder;
		AdView adView = new AdView(this,AdSize.BANNER,ad.publisherId);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.score);
		linearLayout.addView(adView);
		// Gravity 0 is Gravity.NO_GRAVITY.
		linearLayout.setGravity(0);
		ad.adRequest.addKeyword("Android game beyond the war gun blood fire shooting");
		adView.loadAd(ad.adRequest);
		

		
		WebView webView = (WebView) findViewById(R.id.WebView);
		webView.loadUrl("http://more-games.example/index.htm"); 

	}
	
	@Override
	public void onPause(){
		super.onPause();
		Analytics.onPause(this);
		  
		// Finishing on every pause means this screen never stays behind; leaving it always returns
		// to the activity that started it.
		finish();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		Analytics.onResume(this);
	}

}
