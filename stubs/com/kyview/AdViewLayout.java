package com.kyview;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad service's banner view: it takes the app key and shows no ad, so it stays
 * empty.
 */
public class AdViewLayout extends FrameLayout {
	private final String mKey;
	private AdViewInterface mAdViewInterface;

	public AdViewLayout(Activity activity, String key) {
		super(activity);
		mKey = key;
	}

	public void setAdViewInterface(AdViewInterface adViewInterface) {
		mAdViewInterface = adViewInterface;
	}
}
