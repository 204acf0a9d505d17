/*
 * Walks a subtitle job through EditorActivity under Robolectric, from picking clips in
 * EditorChooseActivity to adding, coloring, timing, resizing and deleting texts, then checking
 * what plays. Media is a content provider backed by real files made with ffmpeg, and
 * ShadowMediaPlayer is told the video lasts 6 s. Intents passed between activities are written to
 * a Parcel and read back, so their extras must survive that trip as on a device. What
 * TextGLSurfaceView draws is read from ShadowCanvas's text history in the "title@y;" form built by
 * drawn. The main looper is advanced by hand with idle, so delayed posts run only when the test
 * allows it.
 */
package com.obsavel.videoeditor.activity;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.movisoft.videoeditor.R;
import com.obsavel.videoeditor.tool.TextEditView;
import com.obsavel.videoeditor.tool.TextRangeSeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;

@RunWith(RobolectricTestRunner.class)
public class SubtitleJobTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The device's media: a photo and a 6 s video, real files. */
	public static class Media extends ContentProvider {
		/**
		 * Static so the test can set the paths before registering, since Robolectric creates the
		 * provider instance itself.
		 */
		static String photo, video;
		@Override public boolean onCreate() { return true; }
		/**
		 * Each query returns exactly one row: the images uri gets only the photo path, any other
		 * uri gets the video path and 6000. MatrixCursor rejects a row whose length differs from
		 * the projection, so callers must ask for one and two columns respectively.
		 */
		@Override public Cursor query(Uri uri, String[] proj, String sel, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(proj);
			c.addRow(uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
					? new Object[] { photo } : new Object[] { video, 6000 });
			return c;
		}
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Unlike ShareActivityTest's make, the source follows -i directly, ffmpeg's output is shown
	 * through inheritIO, and there is no -y.
	 */
	private String make(String name, String... input) throws Exception {
		File file = new File(tmp.getRoot(), name);
		List<String> cmd = new ArrayList<String>(Arrays.asList("ffmpeg", "-v", "error", "-f", "lavfi", "-i"));
		cmd.addAll(Arrays.asList(input));
		cmd.add(file.getPath());
		assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
		return file.getPath();
	}

	/** What a device hands on: a copy of the intent. */
	static Intent parcelled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// Rewinds the parcel so reading starts where writing began.
		parcel.setDataPosition(0);
		return Intent.CREATOR.createFromParcel(parcel);
	}

	private static void idle(long ms) {
		// Advances the main looper clock by ms and runs everything that falls due, so delayed
		// posts fire.
		ShadowLooper.idleMainLooper(ms, MILLISECONDS);
	}

	/** Answers the open text dialog with title. */
	private static void typeInDialog(String title) {
		// The first idle lets the dialog appear; the one after the click lets its result run.
		idle(10);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.ed_text)).setText(title);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
	}

	private static void touch(View view, int action, float x) {
		long now = SystemClock.uptimeMillis();
		// A single-pointer event at x, with y fixed at 10 and no meta state.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
	}

	/** The texts the view draws, each as "title@y". */
	private static String drawn(View view) {
		// Draws the view into a bitmap of its own size, so the view must already be laid out.
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		ShadowCanvas shadow = Shadow.extract(canvas);
		StringBuilder texts = new StringBuilder();
		// Every drawText call recorded on the canvas, in order, with y rounded.
		for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
			ShadowCanvas.TextHistoryEvent text = shadow.getDrawnTextEvent(i);
			texts.append(text.text).append('@').append(Math.round(text.y)).append(';');
		}
		return texts.toString();
	}

	@Test
	public void textThenSecondTextInGapThenDelete() throws Exception {
		Media.video = make("v.mp4", "color=gray:size=320x240:rate=5", "-t", "6");
		Media.photo = make("p.png", "color=red:size=64x48", "-frames:v", "1");
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		// Without this, the shadow media player has no duration for the video file.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Media.video),
				new ShadowMediaPlayer.MediaInfo(6000, 0));
		// A new project gets its clips with + Clip: the video, then the photo.
		ActivityController<EditorActivity> ec = Robolectric.buildActivity(EditorActivity.class,
				new Intent().putExtra("serializableImgData", new MediaDatabase())).setup();
		EditorActivity editor = ec.get();
		// + Clip starts the chooser for a result; the editor is paused while it runs, as on a
		// device.
		editor.findViewById(R.id.bt_add_img).performClick();
		Intent toChooser = shadowOf(editor).getNextStartedActivityForResult().intent;
		ec.pause();
		EditorChooseActivity chooser = Robolectric.buildActivity(EditorChooseActivity.class,
				parcelled(toChooser)).setup().get();
		ListView list = (ListView) chooser.findViewById(android.R.id.list);
		list.performItemClick(null, 1, 1);
		list.performItemClick(null, 0, 0);
		chooser.findViewById(android.R.id.button1).performClick();
		// The chooser's result is parcelled and handed back to the editor, which is then resumed.
		shadowOf(editor).receiveResult(toChooser, Activity.RESULT_OK,
				parcelled(shadowOf(chooser).getResultIntent()));
		ec.resume();
		SurfaceView def = (SurfaceView) editor.findViewById(R.id.player_surface_def);
		// The fake holder's callbacks are fired by hand so the player sees a created surface.
		for (SurfaceHolder.Callback cb : shadowOf(def).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(def.getHolder());
		}
		idle(500);
		// The project is read from the private mMediaDB field to check what the editor stored.
		MediaDatabase db = ReflectionHelpers.getField(editor, "mMediaDB");
		MediaClip clip = db.getClip();
		assertEquals(2, db.getClipArray().size());
		ViewGroup player = (ViewGroup) editor.findViewById(R.id.editor_fm_player);
		// The text view is taken as the last child of the player frame.
		TextGLSurfaceView gl = (TextGLSurfaceView) player.getChildAt(player.getChildCount() - 1);

		editor.findViewById(R.id.ln_top_text).performClick();
		idle(300);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.ln_bottom_text).getVisibility());
		editor.findViewById(R.id.bt_text_add).performClick();
		// An empty title is refused with the editor_text_info2 toast and adds no text.
		typeInDialog("");
		assertEquals(editor.getString(R.string.editor_text_info2), ShadowToast.getTextOfLatestToast());
		assertEquals(0, clip.getTextList().size());

		// The paused clip's own length counts: the first text takes half of the 6 s.
		editor.findViewById(R.id.bt_text_add).performClick();
		typeInDialog("Hello");
		TextEntity hello = clip.getTextList().get(0);
		assertEquals(0, hello.start_time);
		assertEquals(3000, hello.end_time);
		// A new text takes the view's centre as its offset and the view's video area as its area.
		assertArrayEquals(gl.getCenterPosition(), new int[] { hello.offset_x, hello.offset_y });
		assertArrayEquals(gl.getScreenSize(), new int[] { hello.area_left, hello.area_top,
				hello.area_width, hello.area_height });
		String inPanel = drawn(gl);
		assertTrue(inPanel.startsWith("Hello@"));
		// The panel's top is kept to measure how far the preview moves once the panel closes.
		int panelTop = gl.getScreenSize()[1];
		ViewGroup colors = (ViewGroup) editor.findViewById(R.id.ln_color_sliding);
		assertEquals(6, colors.getChildCount());
		// Six swatches; the third sets color index 2.
		colors.getChildAt(2).performClick();
		assertEquals(2, hello.color);

		// Drag the end thumb from 50 % to 40 % of the clip: the text's end follows.
		@SuppressWarnings("unchecked")
		TextRangeSeekBar<Number> bar = (TextRangeSeekBar<Number>) editor.findViewById(R.id.rsb_text);
		// normalizedToScreen turns a fraction of the bar into an x; on the 6000 ms clip, 0.5 is
		// 3000 ms and 0.4 is 0.4 × 6000 = 2400 ms, with 1 ms allowed for rounding.
		touch(bar, MotionEvent.ACTION_DOWN, bar.normalizedToScreen(0.5));
		touch(bar, MotionEvent.ACTION_MOVE, bar.normalizedToScreen(0.4));
		touch(bar, MotionEvent.ACTION_UP, bar.normalizedToScreen(0.4));
		assertTrue(Math.abs(hello.end_time - 2400) <= 1);

		// Add again: the text goes onto the timeline and the free gap after it is marked.
		editor.findViewById(R.id.bt_text_add).performClick();
		TextEditView timeline =
				(TextEditView) ((ViewGroup) editor.findViewById(R.id.fm_text_edit)).getChildAt(0);
		assertEquals(1, timeline.getList().size());
		assertTrue(timeline.isAddShowrect());
		// After Hello there is exactly one free gap, the span from its end to the clip's end.
		assertEquals(1, timeline.getRectList().size());
		float gapX = timeline.getRectList().get(0).centerX();
		touch(timeline, MotionEvent.ACTION_DOWN, gapX);
		touch(timeline, MotionEvent.ACTION_UP, gapX);
		// One character wider than the video (the host measures a character as 1 px): shrunk to
		// fit, a size that the size bar shows and add keeps.
		typeInDialog(new String(new char[gl.getScreenSize()[2] + 1]).replace('\0', 'W'));
		assertEquals(2, clip.getTextList().size());
		TextEntity world = clip.getTextList().get(1);
		// The second text starts at Hello's end or 1 ms after it, in the gap that was tapped.
		assertTrue(world.start_time >= hello.end_time && world.start_time <= hello.end_time + 1);
		assertTrue(world.end_time > world.start_time);
		int shrunk = world.size;
		assertTrue(shrunk < 50);
		assertEquals(shrunk, ((SeekBar) editor.findViewById(R.id.font_seekBar)).getProgress());
		editor.findViewById(R.id.bt_text_add).performClick();
		// A second add must keep the shrunk size instead of resetting it.
		assertEquals(shrunk, world.size);
		assertEquals(2, timeline.getList().size());

		// A tap on the free gap, then cancel: the last text on the timeline is edited again.
		gapX = timeline.getRectList().get(timeline.getRectList().size() - 1).centerX();
		touch(timeline, MotionEvent.ACTION_DOWN, gapX);
		touch(timeline, MotionEvent.ACTION_UP, gapX);
		idle(10);
		// The negative button cancels the new-text dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(10);
		assertEquals(1, timeline.getList().size());

		// Delete removes that text and selects Hello, taking it off the timeline.
		editor.findViewById(R.id.bt_text_delete).performClick();
		assertEquals(1, clip.getTextList().size());
		assertEquals("Hello", clip.getTextList().get(0).title);
		assertEquals(0, timeline.getList().size());
		// The view is back to drawing only Hello, exactly as in the panel before.
		assertEquals(inPanel, drawn(gl));

		// OK, then play: each text is drawn only during its time, at its place on the video,
		// which moves as the panel's closing gives the preview more room.
		editor.findViewById(R.id.btn_text_ok).performClick();
		// OK closes the panel and img_video starts playback.
		editor.findViewById(R.id.img_video).performClick();
		idle(600);
		// Strips "Hello@" (6 characters) and the trailing ";" to get Hello's y in the panel.
		int y = Integer.parseInt(inPanel.substring(6, inPanel.length() - 1));
		// Hello moves by exactly as much as the area's top moved; for example, a top going from 40
		// to 100 turns y 80 into 140.
		assertEquals("Hello@" + (y + gl.getScreenSize()[1] - panelTop) + ";", drawn(gl));
		// 2600 ms have passed since play, beyond Hello's 2400 ms end, so nothing is drawn.
		idle(2000);
		assertEquals("", drawn(gl));
	}
}
