package com.obsavel.videoeditor.activity;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.movisoft.videoeditor.R;
import com.obsavel.videoeditor.tool.TextEditView;
import com.obsavel.videoeditor.tool.TextRangeSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;

@RunWith(RobolectricTestRunner.class)
public class SubtitleJobTest {
	private static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, MILLISECONDS);
	}

	/** Answers the open text dialog with title. */
	private static void typeInDialog(String title) {
		idle(10);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.ed_text)).setText(title);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
	}

	private static void touch(View view, int action, float x) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
	}

	/** The texts the view draws, each as "title@y". */
	private static String drawn(View view) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		ShadowCanvas shadow = Shadow.extract(canvas);
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
			ShadowCanvas.TextHistoryEvent text = shadow.getDrawnTextEvent(i);
			texts.append(text.text).append('@').append(Math.round(text.y)).append(';');
		}
		return texts.toString();
	}

	@Test
	public void textThenSecondTextInGapThenDelete() {
		String path = "/clips/a.mp4";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
		MediaDatabase db = new MediaDatabase();
		MediaClip clip = db.addClip(path, 0, 5000);
		clip.setVideoRealWH(320, 240);
		EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
				new Intent().putExtra("serializableImgData", db)).setup().get();
		SurfaceView def = (SurfaceView) editor.findViewById(R.id.player_surface_def);
		for (SurfaceHolder.Callback cb : shadowOf(def).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(def.getHolder());
		}
		idle(500);
		ViewGroup player = (ViewGroup) editor.findViewById(R.id.editor_fm_player);
		TextGLSurfaceView gl = (TextGLSurfaceView) player.getChildAt(player.getChildCount() - 1);

		editor.findViewById(R.id.ln_top_text).performClick();
		idle(100);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.ln_bottom_text).getVisibility());
		editor.findViewById(R.id.bt_text_add).performClick();
		typeInDialog("");
		assertEquals(editor.getString(R.string.editor_text_info2), ShadowToast.getTextOfLatestToast());
		assertEquals(0, clip.getTextList().size());

		editor.findViewById(R.id.bt_text_add).performClick();
		typeInDialog("Hello");
		TextEntity hello = clip.getTextList().get(0);
		assertEquals(0, hello.start_time);
		assertEquals(2500, hello.end_time);
		assertArrayEquals(gl.getCenterPosition(), new int[] { hello.offset_x, hello.offset_y });
		assertArrayEquals(gl.getScreenSize(), new int[] { hello.area_left, hello.area_top,
				hello.area_width, hello.area_height });
		String inPanel = drawn(gl);
		assertTrue(inPanel.startsWith("Hello@"));
		int panelTop = gl.getScreenSize()[1];
		ViewGroup colors = (ViewGroup) editor.findViewById(R.id.ln_color_sliding);
		assertEquals(6, colors.getChildCount());
		colors.getChildAt(2).performClick();
		assertEquals(2, hello.color);

		// Drag the end thumb from 50 % to 40 %: the text's end follows.
		@SuppressWarnings("unchecked")
		TextRangeSeekBar<Number> bar = (TextRangeSeekBar<Number>) editor.findViewById(R.id.rsb_text);
		touch(bar, MotionEvent.ACTION_DOWN, bar.normalizedToScreen(0.5));
		touch(bar, MotionEvent.ACTION_MOVE, bar.normalizedToScreen(0.4));
		touch(bar, MotionEvent.ACTION_UP, bar.normalizedToScreen(0.4));
		assertTrue(Math.abs(hello.end_time - 2000) <= 1);

		// Add again: the text goes onto the timeline and the free gap after it is marked.
		editor.findViewById(R.id.bt_text_add).performClick();
		TextEditView timeline =
				(TextEditView) ((ViewGroup) editor.findViewById(R.id.fm_text_edit)).getChildAt(0);
		assertEquals(1, timeline.getList().size());
		assertTrue(timeline.isAddShowrect());
		assertEquals(1, timeline.getRectList().size());
		float gapX = timeline.getRectList().get(0).centerX();
		touch(timeline, MotionEvent.ACTION_DOWN, gapX);
		touch(timeline, MotionEvent.ACTION_UP, gapX);
		typeInDialog("World");
		assertEquals(2, clip.getTextList().size());
		TextEntity world = clip.getTextList().get(1);
		assertEquals("World", world.title);
		assertTrue(world.start_time >= hello.end_time && world.start_time <= hello.end_time + 1);
		assertTrue(world.end_time > world.start_time);

		// Delete removes World and selects Hello, taking it off the timeline.
		editor.findViewById(R.id.bt_text_delete).performClick();
		assertEquals(1, clip.getTextList().size());
		assertEquals("Hello", clip.getTextList().get(0).title);
		assertEquals(0, timeline.getList().size());
		assertEquals(inPanel, drawn(gl));

		// OK, then play: each text is drawn only during its time, at its place on the video,
		// which moves as the panel's closing gives the preview more room.
		editor.findViewById(R.id.btn_text_ok).performClick();
		editor.findViewById(R.id.img_video).performClick();
		idle(600);
		int y = Integer.parseInt(inPanel.substring(6, inPanel.length() - 1));
		assertEquals("Hello@" + (y + gl.getScreenSize()[1] - panelTop) + ";", drawn(gl));
		idle(2000);
		assertEquals("", drawn(gl));
	}
}
