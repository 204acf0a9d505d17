package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceView;
import android.view.View;

import com.movisoft.videoeditor.R;

import org.stagex.danmaku.player.AbsMediaPlayer;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.TextEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the current clip's texts over the video. The video area is the displayWidth x
 * displayHeight rect centred in this view, as the player surface is centred in the same frame.
 */
public class TextGLSurfaceView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int[] colors;
	private final List<TextEntity> shown = new ArrayList<TextEntity>();
	private MediaClip clip;
	private TextEntity forceText;
	private int displayWidth;
	private int displayHeight;
	private int videoWidth;
	private int videoHeight;
	private int timestamp;

	public TextGLSurfaceView(Context context) {
		super(context);
		TypedArray array = context.getResources().obtainTypedArray(R.array.editor_text_colors);
		colors = new int[array.length()];
		for (int i = 0; i < colors.length; i++) {
			colors[i] = array.getColor(i, Color.WHITE);
		}
		array.recycle();
	}

	/** A new player of clip: what was drawn for the last one goes. */
	public void ResetMediaPlayer(AbsMediaPlayer mp, MediaClip clip) {
		this.clip = clip;
		forceText = null;
		releaseRenderBitmap();
	}

	public void SetSurfaceView(SurfaceView surface, AbsMediaPlayer mp, int fullWidth, int fullHeight,
			int screenWidth, int screenHeight, int x, int y, int displayWidth, int displayHeight) {
		this.displayWidth = displayWidth;
		this.displayHeight = displayHeight;
		invalidate();
	}

	public void setVideoWidthHeight(int width, int height, int rotate) {
		videoWidth = width;
		videoHeight = height;
	}

	public void setCurTimestamp(int ms) {
		timestamp = ms;
	}

	/** Draws the clip's texts whose time holds the timestamp. */
	public void requestDefaultRender() {
		forceText = null;
		shown.clear();
		if (clip != null) {
			for (TextEntity text : clip.getTextList()) {
				if (text.start_time <= timestamp && timestamp <= text.end_time) {
					shown.add(text);
				}
			}
		}
		invalidate();
	}

	/** Draws only text, whatever the time, and keeps progress from redrawing until a reset. */
	public void requestForceRender(TextEntity text) {
		forceText = text;
		shown.clear();
		shown.add(text);
		invalidate();
	}

	/** Redraws the shown texts after the edited one changed. */
	public void requestMoveRender() {
		invalidate();
	}

	public void resetTextRenderState() {
		forceText = null;
	}

	public void releaseRenderBitmap() {
		shown.clear();
		invalidate();
	}

	public int isUpdateBlocking() {
		return forceText == null ? 0 : 1;
	}

	public int[] getCenterPosition() {
		int[] area = getScreenSize();
		return new int[] { area[0] + area[2] / 2, area[1] + area[3] / 2 };
	}

	/** The video area in this view: left, top, width, height. */
	public int[] getScreenSize() {
		return new int[] { (getWidth() - displayWidth) / 2, (getHeight() - displayHeight) / 2,
				displayWidth, displayHeight };
	}

	public int[] getVideoSize() {
		return new int[] { videoWidth, videoHeight };
	}

	/** 1 when the text's box lies in the video area, 0 when not, -1 with no video area yet. */
	public int checkTextParamValid(TextEntity text) {
		if (displayWidth <= 0 || displayHeight <= 0 || getWidth() <= 0) {
			return -1;
		}
		int[] area = getScreenSize();
		float left = text.offset_x - text.text_width / 2f;
		float top = text.offset_y - text.text_height / 2f;
		if (left >= area[0] && top >= area[1] && left + text.text_width <= area[0] + area[2]
				&& top + text.text_height <= area[1] + area[3]) {
			return 1;
		}
		return 0;
	}

	/** Each text keeps its place on the video: its centre moves with the video area. */
	@Override
	protected void onDraw(Canvas canvas) {
		int[] area = getScreenSize();
		for (TextEntity text : shown) {
			paint.setTextSize(text.size);
			paint.setColor(colors[text.color]);
			Paint.FontMetrics fm = paint.getFontMetrics();
			float x = text.offset_x + area[0] - text.area_left;
			float y = text.offset_y + area[1] - text.area_top;
			canvas.drawText(text.title, x - paint.measureText(text.title) / 2,
					y - (fm.ascent + fm.descent) / 2, paint);
		}
	}
}
