/*
 * Checks subtitle rules without real media: overlap and lookup in MediaClip, fit checks against
 * the video area in TextGLSurfaceView, and EditorActivity's time helpers on the current clip.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;

@RunWith(RobolectricTestRunner.class)
public class SubtitleRulesTest {
	private static TextEntity add(MediaClip clip, int start, int end) {
		// Only the times vary: title "t", size 20, and every position and area argument is 0.
		return clip.AddText("t", 20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, start, end);
	}

	@Test
	public void addTextRefusesOverlapAndFindTextHoldsBothEnds() {
		MediaClip clip = new MediaDatabase().addClip("/v.mp4", 0, 10000);
		TextEntity a = add(clip, 1000, 2000);
		// 1500–2500 overlaps a, and 500–3000 covers it; both are refused with null.
		assertNull(add(clip, 1500, 2500));
		assertNull(add(clip, 500, 3000));
		// Touching a's end at 2000 is not an overlap, so b is added.
		TextEntity b = add(clip, 2000, 3000);
		assertEquals(2, clip.getTextList().size());
		assertSame(a, clip.findText(1000));
		// 2000 is both a's end and b's start, and findText gives a, the earlier text.
		assertSame(a, clip.findText(2000));
		assertSame(b, clip.findText(3000));
		assertNull(clip.findText(999));
		assertNull(clip.findText(3001));
	}

	@Test
	public void checkTextParamValidAnswersByVideoArea() {
		TextGLSurfaceView view = new TextGLSurfaceView(RuntimeEnvironment.getApplication());
		TextEntity text = new TextEntity();
		text.offset_x = 160;
		text.offset_y = 200;
		text.text_width = 100;
		text.text_height = 30;
		// -1 while the view has no size or video area.
		assertEquals(-1, view.checkTextParamValid(text));
		view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 320, 400);
		view.SetSurfaceView(null, null, 200, 150, 320, 480, 0, 0, 200, 150);
		// A 200x150 area centred in 320x400: left (320 − 200) / 2 = 60, top (400 − 150) / 2 = 125.
		assertArrayEquals(new int[] { 60, 125, 200, 150 }, view.getScreenSize());
		assertArrayEquals(new int[] { 160, 200 }, view.getCenterPosition());
		assertEquals(1, view.checkTextParamValid(text));
		text.text_width = 200;
		// A width equal to the area's 200 still fits; 201 does not.
		assertEquals(1, view.checkTextParamValid(text));
		text.text_width = 201;
		assertEquals(0, view.checkTextParamValid(text));
		text.text_width = 100;
		// A centre y of 130 with height 30 puts the top at 115, above the area's top of 125, so
		// the text does not fit.
		text.offset_y = 130;
		assertEquals(0, view.checkTextParamValid(text));
	}

	@Test
	public void editorTimeRulesReadTheCurrentClip() {
		MediaDatabase db = new MediaDatabase();
		db.addClip("/v.mp4", 0, 10000);
		EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
				new Intent().putExtra("serializableImgData", db)).setup().get();
		MediaClip clip = db.getClip();
		TextEntity a = add(clip, 2000, 3000);
		// The gaps are 15 ms (a to b) and 20 ms (b to c).
		TextEntity b = add(clip, 3015, 5000);
		TextEntity c = add(clip, 5020, 6000);
		// isscrollL: the latest-starting text strictly inside; isscrollR: the earliest-ending one.
		assertSame(c, editor.isscrollL(1000, 9000));
		assertSame(a, editor.isscrollR(1000, 9000));
		assertSame(b, editor.isscrollL(2000, 5500));
		// No text lies strictly inside 2000–3000, so the result is null.
		assertNull(editor.isscrollR(2000, 3000));
		// calculateTexttime closes gaps under 20 only.
		editor.calculateTexttime();
		// The 15 ms gap is closed by moving b's start to a's end; the 20 ms gap stays.
		assertEquals(3000, b.start_time);
		assertEquals(5020, c.start_time);
	}
}
