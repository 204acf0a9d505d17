package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.RectF;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// SKELETON: to be implemented
public class TextEditView extends FrameLayout {
	private final List<TextEditViewItem> items = new ArrayList<TextEditViewItem>();
	private final List<RectF> rects = new ArrayList<RectF>();

	public TextEditView(Context context) { super(context); }
	public List<TextEditViewItem> getList() { return items; }
	public void addmView(TextEditViewItem item) { items.add(item); }
	public void removemView(TextEditViewItem item) { items.remove(item); }
	public void setpadding(float padding) { }
	public void addRect() { }
	public void removeRect() { }
	public List<RectF> getRectList() { return rects; }
	public boolean isAddShowrect() { return false; }
	public TextEditViewItem getTextEditViewItem(float x) { return null; }
	public HashMap<String, Float> getRectMap(float x) { return null; }
}
