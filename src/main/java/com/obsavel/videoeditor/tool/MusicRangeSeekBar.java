package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.util.AttributeSet;

/** The music bar: its thumbs mark the part of a song that plays, in percent. */
public class MusicRangeSeekBar<T extends Number> extends RangeSeekBar<T> {
	public interface OnMusicRangeSeekBarChangeListener<T extends Number> {
		void rangeSeekBarValuesChanged(MusicRangeSeekBar<T> bar, T minValue, T maxValue);
	}

	public interface OnMusicLeftRangeSeekBarChangeListener<T extends Number> {
		void rangeLeftSeekBarValuesChanged(MusicRangeSeekBar<T> bar, T minValue);
	}

	private OnMusicRangeSeekBarChangeListener<T> listener;
	private OnMusicLeftRangeSeekBarChangeListener<T> leftListener;

	public MusicRangeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRangeSeekBarChangeListener(OnMusicRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	public void setOnLeftRangeSeekBarChangeListener(OnMusicLeftRangeSeekBarChangeListener<T> listener) {
		this.leftListener = listener;
	}

	/** A drag of the start thumb alone is also reported to the left listener. */
	@Override
	protected void onThumbMoved(int thumb) {
		if (listener != null) {
			listener.rangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
		}
		if (thumb == 0 && pressedThumb == Thumb.MIN && leftListener != null) {
			leftListener.rangeLeftSeekBarValuesChanged(this, getSelectedMinValue());
		}
	}
}
