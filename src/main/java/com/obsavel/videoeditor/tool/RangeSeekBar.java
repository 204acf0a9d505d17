package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with a start and an end thumb over the values 0..100. The trim, subtitle and music range
 * bars share it; each reports a drag to its own listener through onThumbMoved.
 */
public abstract class RangeSeekBar<T extends Number> extends View {
	public enum Thumb {
		MIN, MAX
	}

	private static final double ABSOLUTE_MAX = 100d;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float thumbRadius;
	private double normalizedMinValue = 0d;
	private double normalizedMaxValue = 1d;
	private boolean textTouch;
	/** The thumb being dragged; null ends the drag. */
	public Thumb pressedThumb = null;

	public RangeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		thumbRadius = 12 * context.getResources().getDisplayMetrics().density;
	}

	/** Reports a thumb moved by a drag or by setMinMaxValue; thumb 0 is the start thumb. */
	protected abstract void onThumbMoved(int thumb);

	@SuppressWarnings("unchecked")
	public T getSelectedMinValue() {
		return (T) Double.valueOf(normalizedMinValue * ABSOLUTE_MAX);
	}

	@SuppressWarnings("unchecked")
	public T getSelectedMaxValue() {
		return (T) Double.valueOf(normalizedMaxValue * ABSOLUTE_MAX);
	}

	public void setSelectedMinValue(T value) {
		setNormalizedMinValue(valueToNormailzed(value));
	}

	public void setSelectedMaxValue(T value) {
		setNormalizedMaxValue(valueToNormailzed(value));
	}

	public void setNormalizedMinValue(double value) {
		normalizedMinValue = Math.max(0d, Math.min(1d, Math.min(value, normalizedMaxValue)));
		invalidate();
	}

	public void setNormalizedMaxValue(double value) {
		normalizedMaxValue = Math.max(0d, Math.min(1d, Math.max(value, normalizedMinValue)));
		invalidate();
	}

	/** Sets both thumbs, normalized, and reports it as a move of the start thumb. */
	public void setMinMaxValue(double min, double max) {
		normalizedMaxValue = 1d;
		setNormalizedMinValue(min);
		setNormalizedMaxValue(max);
		onThumbMoved(0);
	}

	public double valueToNormailzed(T value) {
		return value.doubleValue() / ABSOLUTE_MAX;
	}

	public float normalizedToScreen(double normalized) {
		return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
	}

	public double screenToNormalized(float screenX) {
		float track = getWidth() - 2 * thumbRadius;
		if (track <= 0) {
			return 0d;
		}
		return Math.max(0d, Math.min(1d, (screenX - thumbRadius) / track));
	}

	/** The space at each end of the bar, where the thumbs stop. */
	public float getpadding() {
		return thumbRadius;
	}

	/** When on, a press anywhere on the bar is taken, so taps reach its touch listener. */
	public void setTextTouch(boolean textTouch) {
		this.textTouch = textTouch;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				pressedThumb = thumbAt(x);
				if (pressedThumb == null) {
					return textTouch;
				}
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			case MotionEvent.ACTION_MOVE:
				if (pressedThumb != null) {
					if (pressedThumb == Thumb.MIN) {
						setNormalizedMinValue(screenToNormalized(x));
						onThumbMoved(0);
					} else {
						setNormalizedMaxValue(screenToNormalized(x));
						onThumbMoved(1);
					}
				}
				return true;
			default:
				pressedThumb = null;
				invalidate();
				return true;
		}
	}

	private Thumb thumbAt(float x) {
		float minX = normalizedToScreen(normalizedMinValue);
		float maxX = normalizedToScreen(normalizedMaxValue);
		boolean onMin = Math.abs(x - minX) <= thumbRadius * 2;
		boolean onMax = Math.abs(x - maxX) <= thumbRadius * 2;
		if (onMin && onMax) {
			return Math.abs(x - minX) < Math.abs(x - maxX) || x < minX ? Thumb.MIN : Thumb.MAX;
		}
		return onMin ? Thumb.MIN : onMax ? Thumb.MAX : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				resolveSize((int) (thumbRadius * 3), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cy = getHeight() / 2f;
		float minX = normalizedToScreen(normalizedMinValue);
		float maxX = normalizedToScreen(normalizedMaxValue);
		paint.setStrokeWidth(thumbRadius / 2);
		paint.setColor(Color.GRAY);
		canvas.drawLine(thumbRadius, cy, getWidth() - thumbRadius, cy, paint);
		paint.setColor(0xFFFF9800);
		canvas.drawLine(minX, cy, maxX, cy, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(minX, cy, thumbRadius, paint);
		canvas.drawCircle(maxX, cy, thumbRadius, paint);
	}
}
