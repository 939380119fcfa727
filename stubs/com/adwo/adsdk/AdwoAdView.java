package com.adwo.adsdk;

import android.content.Context;
import android.widget.TextView;

/**
 * Stand-in for Adwo's ad SDK view, which is not rebuilt here: a plain view that shows the pid it
 * was given.
 */
public class AdwoAdView extends TextView {

	/**
	 * testMode and interval are ignored in this stub, unlike the Adwo SDK, where they ask for test
	 * ads and set the refresh interval.
	 */
	public AdwoAdView(Context context, String pid, boolean testMode, int interval) {
		super(context);
		setText(pid);
	}
}
