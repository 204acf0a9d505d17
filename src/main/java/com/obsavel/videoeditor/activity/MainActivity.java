package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * The launcher: measures the status bar and opens the editor with a new, empty project. Clips are
 * added there with the add button.
 */
public class MainActivity extends Activity {
	public static boolean useRenderScript = false;
	public static int statusBarHeight = 0;
	public static boolean needLoadInterstitialAd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			statusBarHeight = getResources().getDimensionPixelSize(resId);
		}
		Intent intent = new Intent(this, EditorActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("serializableImgData", new MediaDatabase());
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
}
