package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xvideo.videoeditor.database.MediaClip;

// SKELETON: to be implemented
public class mBaseAdapter extends BaseAdapter {
	private final Context context;
	private List<MediaClip> list = new ArrayList<MediaClip>();

	public mBaseAdapter(Context context) { this.context = context; }
	public void setList(List<MediaClip> list) { this.list = list; notifyDataSetChanged(); }
	public void setSelectedItem(int position) { }
	@Override public int getCount() { return list.size(); }
	@Override public Object getItem(int position) { return list.get(position); }
	@Override public long getItemId(int position) { return position; }
	@Override public View getView(int position, View convertView, ViewGroup parent) { return new View(context); }
}
