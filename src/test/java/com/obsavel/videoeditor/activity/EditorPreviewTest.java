/*
 * Plays projects in the editor and checks the time labels, which surface shows for each clip type,
 * seeking, looping, export sizing, an unreadable clip and the double back press. Videos exist only
 * as shadow media info, while the photo is a real PNG made by ffmpeg, so ffmpeg must be on the
 * host's path. The idle helper advances the main looper in 50 ms steps. After each step it fires
 * surface created or destroyed callbacks whenever one of the three surfaces changes visibility,
 * and the shown array keeps the last visibility seen.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.movisoft.videoeditor.R;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

@RunWith(RobolectricTestRunner.class)
public class EditorPreviewTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * One flag per surface, in the order of the ids in idle; all start false, so a surface visible
	 * at the first step gets surfaceCreated.
	 */
	private final boolean[] shown = new boolean[3];
	private EditorActivity editor;

	/** The host's part: a video file registered with the shadow player. */
	private String video(String name, int ms) {
		String path = new File(tmp.getRoot(), name).getAbsolutePath();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
				new ShadowMediaPlayer.MediaInfo(ms, 0));
		return path;
	}

	private String photo(String name) throws Exception {
		File file = new File(tmp.getRoot(), name);
		// The lavfi color source gives one 64x48 red frame, and ffmpeg picks the image format from
		// the file's extension.
		Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i",
				"color=red:size=64x48", "-frames:v", "1", file.getPath()).inheritIO().start();
		// A failed ffmpeg run fails here rather than later, when the editor tries to load the
		// photo.
		assertEquals(0, p.waitFor());
		return file.getAbsolutePath();
	}

	private EditorActivity open(MediaDatabase db) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), EditorActivity.class);
		intent.putExtra("serializableImgData", db);
		ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class,
				intent).setup();
		editor = controller.get();
		return editor;
	}

	/** The host's part: surface callbacks follow the surfaces' visibility, as on a device. */
	private void idle(int ms) {
		// Whole 50 ms steps, so ms rounds up to a multiple of 50: idle(3100) runs 62 steps,
		// idle(1) one step.
		for (int t = 0; t < ms; t += 50) {
			int[] ids = { R.id.player_surface_vlc, R.id.player_surface_def, R.id.player_surface_img };
			for (int i = 0; i < 3; i++) {
				SurfaceView sv = editor.findViewById(ids[i]);
				boolean visible = sv.getVisibility() == View.VISIBLE;
				if (visible != shown[i]) {
					shown[i] = visible;
					SurfaceHolder holder = sv.getHolder();
					// Every registered callback gets the event, with the view's own holder.
					for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
						if (visible) {
							cb.surfaceCreated(holder);
						} else {
							cb.surfaceDestroyed(holder);
						}
					}
				}
			}
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
	}

	private String text(int id) {
		return ((TextView) editor.findViewById(id)).getText().toString();
	}

	@Test
	public void playsTheClipsInSequenceAndLoops() throws Exception {
		MediaDatabase db = new MediaDatabase();
		db.addClip(video("a.mp4", 4000), VideoEditData.VIDEO_TYPE, 4000);
		db.addClip(photo("p.png"), VideoEditData.IMAGE_TYPE, 2000);
		db.addClip(video("b.mp4", 6000), VideoEditData.VIDEO_TYPE, 6000);
		open(db);

		idle(3100);
		// The total is 4000 + 2000 + 6000 = 12000 ms, shown as 00:12, while 3.1 s into clip 0
		// shows 00:03.
		assertEquals("00:03", text(R.id.tx_bar_1));
		assertEquals("00:12", text(R.id.tx_bar_2));

		// pause and resume; resuming hides the seek bar, pausing again shows it
		View play = editor.findViewById(R.id.img_video);
		android.widget.SeekBar bar = editor.findViewById(R.id.SeekBar01);
		play.performClick();
		play.performClick();
		assertEquals(View.GONE, bar.getVisibility());
		play.performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		// Paused, a second of looper time leaves the label at 00:03.
		idle(1000);
		assertEquals("00:03", text(R.id.tx_bar_1));
		play.performClick();

		idle(1500); // clip 0 ends, the photo shows
		// 00:04 is where the photo starts: the 4000 ms of clip 0 before it.
		assertEquals("00:04", text(R.id.tx_bar_1));
		assertEquals(View.VISIBLE, editor.findViewById(R.id.player_surface_img).getVisibility());
		idle(2500); // the photo ends after its 2 s, the second video plays
		assertEquals(View.VISIBLE, editor.findViewById(R.id.player_surface_def).getVisibility());
		assertEquals(2, db.getCurrentClipIndex());
		idle(1000);
		assertEquals("00:07", text(R.id.tx_bar_1));

		// dragging the bar seeks within the playing clip
		bar.setProgress(10000);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		idle(300);
		assertEquals("00:10", text(R.id.tx_bar_1));
		// The 12 s project ends within these 2 s and play wraps to clip 0; the label may read
		// 00:00 or 00:01 depending on how far the new pass got.
		idle(2000); // after the last clip, clip 0 again
		assertEquals(0, db.getCurrentClipIndex());
		assertTrue(text(R.id.tx_bar_1).compareTo("00:01") <= 0);
	}

	@Test
	public void exportOfAClipWithItsSizeStoredHasAnOutputSize() {
		MediaDatabase db = new MediaDatabase();
		db.addClip(video("a.mp4", 4000), VideoEditData.VIDEO_TYPE, 4000);
		db.getClip().setVideoRealWH(160, 120); // measured before, so not measured again
		open(db);
		idle(500);
		editor.findViewById(R.id.btn_export).performClick();
		// Item 0 of the export dialog starts the next screen with the project under the extra
		// "date".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		MediaDatabase out = (MediaDatabase) shadowOf(editor).getNextStartedActivity().getSerializableExtra("date");
		assertTrue(out.getDisplayWidth() > 0);
		// setOutputWidthHeight keeps only the width, so the width is all there is to compare with
		// the display.
		assertEquals(out.getDisplayWidth(), out.getOutputWidth());
	}

	@Test
	public void unreadableClipClosesTheEditor() {
		MediaDatabase db = new MediaDatabase();
		// No media info is registered for this path, so the shadow player has nothing to open.
		db.addClip(new File(tmp.getRoot(), "missing.mp4").getPath(), VideoEditData.VIDEO_TYPE, 0);
		open(db);
		idle(100);
		assertEquals(editor.getString(R.string.opencliperror), ShadowToast.getTextOfLatestToast());
		assertTrue(editor.isFinishing());
	}

	@Test
	public void backTwiceWithinTwoSecondsCloses() throws Exception {
		open(new MediaDatabase());
		editor.onBackPressed();
		assertEquals(editor.getString(R.string.pressagain_tip), ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
		// A 200 ms pause is well inside the two seconds, so this press closes the editor.
		Thread.sleep(200);
		editor.onBackPressed();
		assertTrue(editor.isFinishing());
	}
}
