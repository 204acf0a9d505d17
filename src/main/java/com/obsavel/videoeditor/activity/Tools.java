package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Tools {
	/** 1 is the free build, which shows the ad banner. */
	public static int firstUse = 1;
	/** App key handed to the ad service: a placeholder, as no key is issued here. */
	public static String ADVIEW_KEY = "ad-app-key";

	private static final List<String> AUDIO_EXTENSIONS = Arrays.asList("mp3", "aac", "m4a", "3ga",
			"wav", "ogg", "amr", "flac", "wma", "mid");

	/**
	 * A WebView (which the ad view needs) crashes when its database can't be opened, so that is
	 * taken as a sign of a corrupt WebView.
	 */
	public static boolean webViewIsProbablyCorrupt(Context context) {
		try {
			SQLiteDatabase db = context.openOrCreateDatabase("webview.db", 0, null);
			if (db != null) {
				db.close();
			}
			return false;
		} catch (Exception e) {
			return true;
		}
	}

	/** Free space of external storage in KB. */
	public static long getAvailaleSize() {
		return Environment.getExternalStorageDirectory().getUsableSpace() / 1024;
	}

	/** The lower-case extension without the dot, or null when the name has none. */
	public static String getExtNameFromPath(String path) {
		if (path == null) {
			return null;
		}
		int dot = path.lastIndexOf('.');
		if (dot < 0 || dot < path.lastIndexOf('/') || dot == path.length() - 1) {
			return null;
		}
		return path.substring(dot + 1).toLowerCase(Locale.US);
	}

	/** 0 for a video file name, 1 for an audio one. */
	public static int getFileTypeFromName(String name) {
		String ext = getExtNameFromPath(name);
		return ext != null && AUDIO_EXTENSIONS.contains(ext) ? 1 : 0;
	}
}
