package com.kyview;

/** Stand-in for the ad service's listener. */
public interface AdViewInterface {
	void onDisplayAd();

	void onClickAd();
}
