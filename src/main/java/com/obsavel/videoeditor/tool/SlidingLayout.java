package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/** A row of the adapter's views; a tap selects one and marks it. */
public class SlidingLayout extends LinearLayout {
	public interface OnSelectOnclickListener {
		void OnSelectOnclic(View v, int position);
	}

	private OnSelectOnclickListener listener;
	private int padding;

	public SlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setOnSelectOnclickListener(OnSelectOnclickListener listener) {
		this.listener = listener;
	}

	/** Space in pixels around each item. */
	public void setpadding(int padding) {
		this.padding = padding;
	}

	public void setAdapter(BaseAdapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			View item = adapter.getView(i, null, this);
			item.setPadding(padding, padding, padding, padding);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectPress(position);
					if (listener != null) {
						listener.OnSelectOnclic(v, position);
					}
				}
			});
			addView(item);
		}
	}

	/** Marks the item at position as the selected one. */
	public void selectPress(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setBackgroundColor(i == position ? 0xFFFF9800 : 0);
		}
	}
}
