package com.obsavel.videoeditor.tool;

import android.widget.Toast;

import com.obsavel.videoeditor.VideoEditorApplication;

public class EdToast {
	/** gravity -1 keeps the default place; length 1 is a long toast. */
	public static void showToast(String text, int gravity, int length) {
		Toast toast = Toast.makeText(VideoEditorApplication.getInstance(), text,
				length == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		if (gravity != -1) {
			toast.setGravity(gravity, 0, 0);
		}
		toast.show();
	}
}
