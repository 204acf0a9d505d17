package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.util.AttributeSet;

/** The trim bar: its thumbs mark the start and end of a video clip, in percent. */
public class TrimRangeSeekBar<T extends Number> extends RangeSeekBar<T> {
	public interface OnRangeSeekBarChangeListener<T extends Number> {
		void rangeSeekBarValuesChanged(TrimRangeSeekBar<T> bar, T minValue, T maxValue, int type);
	}

	private OnRangeSeekBarChangeListener<T> listener;

	public TrimRangeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	@Override
	protected void onThumbMoved(int thumb) {
		if (listener != null) {
			listener.rangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue(), thumb);
		}
	}
}
