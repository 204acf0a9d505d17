/*
 * Relays each thumb move reported by the base range bar to a single listener, handing it the
 * selected minimum, the selected maximum and the thumb that moved.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/** The subtitle bar: its thumbs mark a text's time on the clip, in percent. */
public class TextRangeSeekBar<T extends Number> extends RangeSeekBar<T> {
	public interface OnRangeSeekBarChangeListener<T extends Number> {
		void rangeSeekBarValuesChanged(TextRangeSeekBar<T> bar, T minValue, T maxValue,
				int selectedThumb);
	}

	public interface drawGraphics {
		void draw(Canvas canvas);
	}

	private OnRangeSeekBarChangeListener<T> listener;

	public TextRangeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	@Override
	protected void onThumbMoved(int thumb) {
		// With no listener set the move is dropped, and a later setter call replaces the listener
		// rather than adding a second one.
		if (listener != null) {
			listener.rangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue(), thumb);
		}
	}
}
