package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The subtitle timeline under the range bar: one item per placed text, and in rect mode the free
 * gaps between them over the bar's track (padding .. width - padding).
 */
public class TextEditView extends FrameLayout {
	private final List<TextEditViewItem> items = new ArrayList<TextEditViewItem>();
	private final List<RectF> rects = new ArrayList<RectF>();
	private final Paint paint = new Paint();
	private float padding;
	private boolean showRect;

	public TextEditView(Context context) {
		super(context);
		setWillNotDraw(false);
		paint.setColor(0x8066BB6A);
	}

	public List<TextEditViewItem> getList() {
		return items;
	}

	public void addmView(TextEditViewItem item) {
		items.add(item);
		LayoutParams lp = new LayoutParams((int) item.width, LayoutParams.MATCH_PARENT);
		lp.leftMargin = (int) item.left;
		addView(item, lp);
	}

	public void removemView(TextEditViewItem item) {
		items.remove(item);
		removeView(item);
	}

	public void setpadding(float padding) {
		this.padding = padding;
	}

	/** Marks the free gaps between the items and turns rect mode on. */
	public void addRect() {
		List<TextEditViewItem> sorted = new ArrayList<TextEditViewItem>(items);
		Collections.sort(sorted, new Comparator<TextEditViewItem>() {
			@Override
			public int compare(TextEditViewItem lhs, TextEditViewItem rhs) {
				return Float.compare(lhs.left, rhs.left);
			}
		});
		float from = padding;
		for (TextEditViewItem item : sorted) {
			addGap(from, item.left);
			from = Math.max(from, item.left + item.width);
		}
		addGap(from, getWidth() - padding);
		showRect = true;
		invalidate();
	}

	private void addGap(float x1, float x2) {
		if (x2 > x1) {
			rects.add(new RectF(x1, 0, x2, getHeight()));
		}
	}

	public void removeRect() {
		rects.clear();
		showRect = false;
		invalidate();
	}

	public List<RectF> getRectList() {
		return rects;
	}

	public boolean isAddShowrect() {
		return showRect;
	}

	/** The item under x, or null. */
	public TextEditViewItem getTextEditViewItem(float x) {
		for (TextEditViewItem item : items) {
			if (item.left <= x && x <= item.left + item.width) {
				return item;
			}
		}
		return null;
	}

	/** {"rect_x1", "rect_x2"} of the gap under x, or null. */
	public HashMap<String, Float> getRectMap(float x) {
		for (RectF rect : rects) {
			if (rect.left <= x && x <= rect.right) {
				HashMap<String, Float> map = new HashMap<String, Float>();
				map.put("rect_x1", rect.left);
				map.put("rect_x2", rect.right);
				return map;
			}
		}
		return null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (RectF rect : rects) {
			canvas.drawRect(rect, paint);
		}
	}
}
