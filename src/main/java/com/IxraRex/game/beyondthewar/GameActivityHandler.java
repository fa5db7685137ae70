/*
 * Routes ad-visibility messages sent to this Handler onto the game activity's ad methods. The
 * calls run on the thread of the Handler's looper.
 */
package com.IxraRex.game.beyondthewar;

import android.os.Handler;
import android.os.Message;

final class GameActivityHandler extends Handler {
	final GameActivity activity;

	GameActivityHandler(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Show messages set the alignment before showing. Both hide messages hide first and then
		// align the ad to the bottom, including the top variant. Unknown ids are ignored.
		switch (msg.what) {
		case R.id.msg_adVisible:
			this.activity.alignAdBottom();
			this.activity.showAd();
			break;
		case R.id.msg_adInVisible:
			this.activity.hideAd();
			this.activity.alignAdBottom();
			break;
		case R.id.msg_adVisibleTop:
			this.activity.alignAdTop();
			this.activity.showAd();
			break;
		case R.id.msg_adInVisibleTop:
			this.activity.hideAd();
			this.activity.alignAdBottom();
			break;
		}
	}
}
