package com.example.videoeditordemo;

import android.app.Activity;

import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SerializeEditData;

// SKELETON: to be implemented
public class MainActivity {
	public interface ExportCallback {
		void onComplete(String path);
	}

	public boolean mResultNoError;

	public MainActivity(Activity activity, int exportType, MediaDatabase mediaDB, SerializeEditData editData) { }
	public void showExportDialog(Activity activity) { }
	public void setOnExportCallback(ExportCallback callback) { }
	public void deleNotifily() { }
}
