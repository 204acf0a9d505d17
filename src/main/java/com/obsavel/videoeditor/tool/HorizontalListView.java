package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ListAdapter;

import org.stagex.danmaku.player.AbsMediaPlayer;
import org.xvideo.videoeditor.database.MediaDatabase;

// SKELETON: to be implemented
public class HorizontalListView extends HorizontalScrollView {
	public interface OnDeleteListener {
		void onDelete(int position);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(ListAdapter adapter) { }
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) { }
	public void setSelectionZero() { }
	public void setSelectionZero(int position) { }
	public void setMediaDB(MediaDatabase mediaDB) { }
	public void setMediaPlayer(AbsMediaPlayer mediaPlayer) { }
	public void setBarHeight(int barHeight) { }
	public void setDelete(FrameLayout deleteArea, boolean shown) { }
	public void setDeleteListener(OnDeleteListener listener) { }
}
