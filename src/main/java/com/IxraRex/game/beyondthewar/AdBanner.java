/*
 * Builds a banner ad at runtime and hands it to the game view. show() creates an AdView with the
 * publisherId field and inflates the score layout. It adds the ad to that layout's Gamescore
 * container, loads the shared adRequest with fixed keywords, and passes the whole layout to
 * CoverScreen.addAdLayout.
 */
package com.IxraRex.game.beyondthewar;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public final class AdBanner {
	RelativeLayout bannerLayout;
	LinearLayout adContainer;
	RelativeLayout.LayoutParams containerParams;
	RelativeLayout.LayoutParams adParams;
	public Activity activity;
	AdRequest adRequest = new AdRequest();
	String publisherId = "YOUR_ADMOB_PUBLISHER_ID";
	int adHeight = 75;

	/**
	 * Synchronized so two calls cannot interleave on the layout fields. Each call inflates a fresh
	 * layout and overwrites the references left by the previous call.
	 */
	public final synchronized void show(Activity activity, CoverScreen gameView) {
		this.activity = activity;
		AdView adView = new AdView(activity, AdSize.BANNER, this.publisherId);

		this.bannerLayout = ((RelativeLayout) LayoutInflater.from(this.activity).inflate(R.layout.score, null));

		this.adContainer = ((LinearLayout) this.bannerLayout.findViewById(R.id.Gamescore));
		this.adContainer.addView(adView);
		this.adContainer.setGravity(Gravity.NO_GRAVITY);

		// The cast only works while Gamescore's parent in the score layout is a RelativeLayout;
		// any other parent type throws ClassCastException.
		this.containerParams = ((RelativeLayout.LayoutParams) this.adContainer.getLayoutParams());
		this.adParams = ((RelativeLayout.LayoutParams) this.adContainer.getLayoutParams());

		this.adRequest.addKeyword("Android game beyond the war gun blood fire shooting");

		adView.loadAd(this.adRequest);

		gameView.addAdLayout(this.bannerLayout);
	}
}
