/*
 * Keeps the running Application in a static field so static helpers can reach a Context without
 * one being passed: the private "videoeditor" preferences, the export folder on external storage
 * and a scratch folder in the app cache.
 */
package com.obsavel.videoeditor;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

public class VideoEditorApplication extends Application {
	private static VideoEditorApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static VideoEditorApplication getInstance() {
		return instance;
	}

	public static SharedPreferences getSharedPreferences() {
		return instance.getSharedPreferences("videoeditor", Context.MODE_PRIVATE);
	}

	/** Folder the exported videos are written to. */
	public static String getVideoPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoEditor/";
	}

	/** Scratch folder for files made while editing or exporting. */
	public static String getWorkingDir() {
		File dir = new File(instance.getCacheDir(), "work");
		// Created on each call, so the folder exists again even after the cache has been cleared.
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}
}
