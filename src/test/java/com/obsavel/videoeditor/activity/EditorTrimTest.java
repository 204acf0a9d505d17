/*
 * Exercises the editor's trim panel for videos and its duration dialog for photos. trimPanel
 * registers shadow videos of the given lengths, adds them as clips, selects one, opens the editor,
 * fires the video surface's created callback, runs a second of play, then opens the panel. drag
 * sends a down, a move and an up touch to the range bar at screen positions converted from
 * normalized values. The tests check the shown times, the trim stored on OK, that play stops a
 * clip at its trim end, that an undragged panel keeps the shown clip's full range, and the photo
 * presets and the checks on custom input.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.movisoft.videoeditor.R;
import com.obsavel.videoeditor.tool.TrimRangeSeekBar;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

@RunWith(RobolectricTestRunner.class)
public class EditorTrimTest {
	private static EditorActivity open(MediaDatabase db) {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
				.putExtra("serializableImgData", db);
		return Robolectric.buildActivity(EditorActivity.class, start).setup().get();
	}

	private static String text(EditorActivity editor, int id) {
		return ((TextView) editor.findViewById(id)).getText().toString();
	}

	private static void drag(View bar, float fromX, float toX) {
		// All three events share time 0 and y 10; only the down uses fromX, the move and up use
		// toX.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], i == 0 ? fromX : toX, 10, 0));
		}
	}

	/** The host's part: the video surface gets its callback, then a second of play. */
	private static void surface(EditorActivity editor, boolean created) {
		SurfaceView sv = (SurfaceView) editor.findViewById(R.id.player_surface_def);
		for (SurfaceHolder.Callback cb : Shadows.shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
			if (created) {
				cb.surfaceCreated(sv.getHolder());
			} else {
				cb.surfaceDestroyed(sv.getHolder());
			}
		}
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
	}

	/** Videos of these lengths; the current clip plays a second, then its trim panel opens. */
	private static EditorActivity trimPanel(MediaDatabase db, int current, int... lengths) {
		for (int ms : lengths) {
			String path = "/sdcard/v" + ms + ".mp4";
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
					new ShadowMediaPlayer.MediaInfo(ms, 0));
			// Type 0 is VIDEO_TYPE, and the duration given is the file's full length.
			db.addClip(path, 0, ms);
		}
		db.setCurrentClip(current);
		EditorActivity editor = open(db);
		surface(editor, true);
		editor.findViewById(R.id.ln_top_trim).performClick();
		// Runs the tasks the click posted, so the panel is in place before it is read or dragged.
		ShadowLooper.idleMainLooper();
		return editor;
	}

	@Test
	public void trimPanelStoresTheTrim() {
		MediaDatabase db = new MediaDatabase();
		EditorActivity editor = trimPanel(db, 1, 4000, 10000);
		MediaClip clip = db.getClipArray().get(1);
		SurfaceView sv = (SurfaceView) editor.findViewById(R.id.player_surface_def);
		TrimRangeSeekBar<?> bar = (TrimRangeSeekBar<?>) editor.findViewById(R.id.betweens);
		// On the 10000 ms clip, 0.21 of the bar is 2100 ms and 0.51 is 5100 ms, shown in whole
		// seconds as 00:02 and 00:05.
		drag(bar, bar.normalizedToScreen(0), bar.normalizedToScreen(0.21));
		// The second drag grabs the end thumb at the bar's right edge.
		drag(bar, bar.normalizedToScreen(1), bar.normalizedToScreen(0.51));
		assertEquals("00:02", text(editor, R.id.tx_trim_1));
		assertEquals("00:05", text(editor, R.id.tx_trim_2));

		editor.findViewById(R.id.btn_trim_ok).performClick();
		// The 20 ms tolerance allows for pixel rounding between screen and normalized positions.
		assertEquals(2100, clip.getTrimStartTime(), 20);
		assertEquals(5100, clip.getTrimEndTime(), 20);
		// The seek bar now spans just the trimmed part, 5100 − 2100 = 3000 ms, which is also why
		// the total reads 00:03.
		assertEquals(clip.getTrimEndTime() - clip.getTrimStartTime(),
				((SeekBar) editor.findViewById(R.id.SeekBar01)).getMax());
		assertEquals("00:03", text(editor, R.id.tx_bar_2));

		// played from the trim start, the clip ends at the trim end (not the file's) and moves on
		editor.findViewById(R.id.img_video).performClick();
		// After 2.8 s of the 3000 ms trimmed part clip 1 is still current; by 3.3 s it has reached
		// 5100 and play moved to index 2, past the last clip, where getClip returns null.
		ShadowLooper.idleMainLooper(2800, TimeUnit.MILLISECONDS);
		assertEquals(1, db.getCurrentClipIndex());
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(2, db.getCurrentClipIndex());
		assertEquals(View.GONE, sv.getVisibility());
	}

	@Test
	public void startDraggedBackToZeroIsStored() {
		MediaDatabase db = new MediaDatabase();
		EditorActivity editor = trimPanel(db, 0, 10000);
		TrimRangeSeekBar<?> bar = (TrimRangeSeekBar<?>) editor.findViewById(R.id.betweens);
		drag(bar, bar.normalizedToScreen(0), bar.normalizedToScreen(0.21));
		// This drag starts where the first one left the start thumb.
		drag(bar, bar.normalizedToScreen(0.21), bar.normalizedToScreen(0));
		assertEquals("00:00", text(editor, R.id.tx_trim_1));
		editor.findViewById(R.id.btn_trim_ok).performClick();
		assertEquals(0, db.getClip().getTrimStartTime());
	}

	@Test
	public void okWithoutDragKeepsTheShownClipsTrim() {
		MediaDatabase db = new MediaDatabase();
		// Clip 0 is 8000 ms long, so 0.26 is 2080 ms, checked at the end, and 0.76 is 6080 ms.
		EditorActivity editor = trimPanel(db, 0, 8000, 10000);
		TrimRangeSeekBar<?> bar = (TrimRangeSeekBar<?>) editor.findViewById(R.id.betweens);
		drag(bar, bar.normalizedToScreen(0), bar.normalizedToScreen(0.26));
		drag(bar, bar.normalizedToScreen(1), bar.normalizedToScreen(0.76));
		editor.findViewById(R.id.btn_trim_ok).performClick();

		ViewGroup row = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.hs_listview)).getChildAt(0);
		row.getChildAt(1).performClick(); // hides the video surface; shown again for clip 1
		// Each call also runs a second of looper time, so the second clip is playing before its
		// panel opens.
		surface(editor, false);
		surface(editor, true);
		editor.findViewById(R.id.ln_top_trim).performClick();
		// The panel shows clip 1's full 10 s, not clip 0's range.
		assertEquals("00:10", text(editor, R.id.tx_trim_2));
		editor.findViewById(R.id.btn_trim_ok).performClick();
		MediaClip second = db.getClipArray().get(1);
		// OK without a drag stores clip 1's whole file, 0 to 10000 ms, while clip 0 keeps its 2080
		// start.
		assertEquals(0, second.getTrimStartTime());
		assertEquals(10000, second.getTrimEndTime());
		assertEquals(2080, db.getClipArray().get(0).getTrimStartTime(), 20);
	}

	@Test
	public void trimPanelOfATrimmedClipOpensBeforeTheFirstProgress() {
		MediaDatabase db = new MediaDatabase();
		db.addClip("/sdcard/v.mp4", 0, 8000);
		// A trim of 1000 to 5000 ms is stored before the editor opens, and no surface callback or
		// play follows.
		db.getClip().updateTrimDuration(1000, 5000);
		EditorActivity editor = open(db);
		editor.findViewById(R.id.ln_top_trim).performClick();
		// Even before any play, the panel shows the stored trim end, 5000 ms as 00:05, not the
		// 8000 ms file length.
		assertEquals("00:05", text(editor, R.id.tx_trim_2));
	}

	/** Trim item on a photo: all/this photo, then the preset or custom row. */
	private static Dialog choose(EditorActivity editor, int whichId, int rowId) {
		editor.findViewById(R.id.ln_top_trim).performClick();
		// Each click opens a new dialog, so the latest dialog is looked up again at each step.
		ShadowDialog.getLatestDialog().findViewById(whichId).performClick();
		ShadowDialog.getLatestDialog().findViewById(rowId).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Each clip's duration in strip order, separated by single spaces.
	 */
	private static String durations(MediaDatabase db) {
		String s = "";
		for (MediaClip c : db.getClipArray()) {
			s += c.duration + " ";
		}
		return s.trim();
	}

	@Test
	public void photoDurationPresetsAndCustomInput() {
		MediaDatabase db = new MediaDatabase();
		db.addClip("/sdcard/a.jpg", 1, 2000);
		db.addClip("/sdcard/v.mp4", 0, 3000);
		db.addClip("/sdcard/b.jpg", 1, 2000);
		EditorActivity editor = open(db);

		choose(editor, R.id.rl_export_quality_1, R.id.rl_set_time_1); // all photos, 0.2 s
		// The video keeps its 3000 ms; only photos change.
		assertEquals("200 3000 200", durations(db));
		choose(editor, R.id.rl_export_quality_2, R.id.rl_set_time_6); // this photo, 6 s
		// This photo means the current clip, index 0 by default, so only the first photo gets 6000
		// ms.
		assertEquals("6000 3000 200", durations(db));

		Dialog input = choose(editor, R.id.rl_export_quality_2, R.id.rl_set_time_7); // custom
		EditText seconds = (EditText) input.findViewById(R.id.et_input);
		String[] wrong = { "", "31", "0" };
		int[] toast = { R.string.input_invalid, R.string.input_toolarge, R.string.input_invalid };
		for (int i = 0; i < 3; i++) {
			seconds.setText(wrong[i]);
			input.findViewById(R.id.bt_dialog_ok).performClick();
			// Empty text and 0 are refused as invalid and 31 as too large; each time the dialog
			// stays open and nothing changes.
			assertEquals(editor.getString(toast[i]), ShadowToast.getTextOfLatestToast());
			assertTrue(input.isShowing());
			assertEquals("6000 3000 200", durations(db));
		}
		seconds.setText("5");
		// Five seconds is accepted: the dialog closes and the current photo becomes 5 × 1000 =
		// 5000 ms.
		input.findViewById(R.id.bt_dialog_ok).performClick();
		assertFalse(input.isShowing());
		assertEquals("5000 3000 200", durations(db));
	}
}
