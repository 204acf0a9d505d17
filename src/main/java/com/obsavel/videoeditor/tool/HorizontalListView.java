package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.obsavel.videoeditor.adapter.mBaseAdapter;

import org.stagex.danmaku.player.AbsMediaPlayer;
import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * The clip strip: the adapter's views in a row, filled again whenever the adapter changes. A tap
 * reports the clip to the item listener; a long press picks the clip up, and releasing it over
 * the delete area removes it from the project.
 */
public class HorizontalListView extends HorizontalScrollView {
	public interface OnDeleteListener {
		void onDelete(int position);
	}

	private final LinearLayout row;
	private mBaseAdapter adapter;
	private AdapterView.OnItemClickListener itemClickListener;
	private MediaDatabase mediaDB;
	private AbsMediaPlayer mediaPlayer;
	private int barHeight;
	private FrameLayout deleteArea;
	private OnDeleteListener deleteListener;
	/** The clip picked up by a long press, or -1. */
	private int dragPosition = -1;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(mBaseAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		fill();
	}

	private void fill() {
		row.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			View item = adapter.getView(i, null, row);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onItemClick(null, v, position, position);
					}
				}
			});
			item.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// the editor has nothing to play without a clip, so the last one stays
					if (adapter.getCount() < 2) {
						return false;
					}
					pickUp(v, position);
					return true;
				}
			});
			row.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	private void pickUp(View item, int position) {
		dragPosition = position;
		item.setAlpha(0.5f);
		// the strip keeps the rest of the touch; it must not scroll away with it
		requestDisallowInterceptTouchEvent(true);
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
		setDelete(deleteArea, true);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (dragPosition >= 0
				&& (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			int position = dragPosition;
			dragPosition = -1;
			setDelete(deleteArea, false);
			if (action == MotionEvent.ACTION_UP && isOverDeleteArea(ev.getRawY() - barHeight)) {
				mediaDB.removeClip(position);
				// refills the strip and keeps the mark on the current clip
				adapter.setSelectedItem(mediaDB.getCurrentClipIndex());
				if (deleteListener != null) {
					deleteListener.onDelete(position);
				}
			} else if (position < row.getChildCount()) {
				row.getChildAt(position).setAlpha(1f);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/** y in window coordinates. */
	private boolean isOverDeleteArea(float y) {
		int[] location = new int[2];
		deleteArea.getLocationInWindow(location);
		return y >= location[1] && y <= location[1] + deleteArea.getHeight();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setSelectionZero() {
		smoothScrollTo(0, 0);
	}

	public void setSelectionZero(int position) {
		if (position < row.getChildCount()) {
			smoothScrollTo(row.getChildAt(position).getLeft(), 0);
		}
	}

	public void setMediaDB(MediaDatabase mediaDB) {
		this.mediaDB = mediaDB;
	}

	public void setMediaPlayer(AbsMediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
	}

	/** The status bar height: raw touch positions count it, window positions do not. */
	public void setBarHeight(int barHeight) {
		this.barHeight = barHeight;
	}

	public void setDelete(FrameLayout deleteArea, boolean shown) {
		this.deleteArea = deleteArea;
		deleteArea.setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	public void setDeleteListener(OnDeleteListener listener) {
		deleteListener = listener;
	}
}
