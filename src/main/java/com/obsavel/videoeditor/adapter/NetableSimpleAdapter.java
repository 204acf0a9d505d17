package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * A SimpleAdapter whose rows are finished by an ItemSetters each time they are bound. Music rows
 * keep their own listeners and state, so they are not recycled.
 */
public class NetableSimpleAdapter<T extends Map<String, ?>> extends SimpleAdapter implements
		AbsListView.OnScrollListener {
	public interface ItemSetters {
		void setting(View v, int position);
	}

	private ItemSetters itemSetters;
	private boolean musicItemview;

	public NetableSimpleAdapter(Context context, List<T> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	public void setMusicItemview(boolean musicItemview) {
		this.musicItemview = musicItemview;
	}

	public void setItemSettings(ItemSetters itemSetters) {
		this.itemSetters = itemSetters;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, musicItemview ? null : convertView, parent);
		if (itemSetters != null) {
			itemSetters.setting(view, position);
		}
		return view;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
