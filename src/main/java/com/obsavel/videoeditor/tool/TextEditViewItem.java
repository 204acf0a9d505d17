package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.view.View;

/** One text on the subtitle timeline: a bar from left over width pixels. */
public class TextEditViewItem extends View {
	public float left;
	public float width;
	public int start_time;
	public int end_time;

	public TextEditViewItem(Context context, float left, float right, int start, int end,
			int screenHeight) {
		super(context);
		this.left = left;
		this.width = right - left;
		this.start_time = start;
		this.end_time = end;
		setBackgroundColor(0xFF1E88E5);
		setMinimumHeight(screenHeight / 40);
	}
}
