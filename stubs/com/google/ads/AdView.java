/*
 * Stand-in for the ad SDK's banner: no ad server is reached. It is a plain view of the banner's
 * size that shows where the ad sits, with its state built through the SDK's own m.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdView extends RelativeLayout implements Ad {

	private final m state;
	private final AdSize size;

	public AdView(final Activity activity, final AdSize adSize, final String adUnitId) {
		super(activity);
		size = adSize;
		state = m.a(this, adUnitId, activity, this, adSize);
		setBackgroundColor(Color.rgb(40, 40, 110));
		final TextView label = new TextView(activity);
		label.setText("AD");
		label.setTextColor(Color.WHITE);
		label.setGravity(Gravity.CENTER);
		addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(MeasureSpec.makeMeasureSpec(size.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(size.getHeight(), MeasureSpec.EXACTLY));
	}

	/**
	 * Only writes the request to the log; the ad SDK's loadAd fetches an ad from the ad server and
	 * shows it in the view.
	 */
	public void loadAd(final AdRequest request) {
		Log.i("AdView", "banner for " + state.b.a() + " with keywords " + request.getKeywords() + " (no ad server)");
	}
}
