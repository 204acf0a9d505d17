/*
 * Tests the music screen against a fake audio provider that lists three songs of different formats
 * and lengths. setUp makes each new shadow player start on an "idle" source of length 0, registers
 * lengths for the files used here and opens the screen with an empty project. fromEditor opens the
 * screen as the editor does, from a copy made by SubtitleJobTest.parcelled, so the two screens
 * hold separate project objects; back presses the back button and reads the project from the
 * result. The tests cover choosing a song and range, a refused format, preview through
 * AudioService, the volume split, the strip after return, and the file picker.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.movisoft.videoeditor.R;
import com.obsavel.videoeditor.tool.HorizontalListViewTest;
import com.obsavel.videoeditor.tool.MusicRangeSeekBar;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;
import org.xvideo.videoeditor.database.VideoEditData;

@RunWith(RobolectricTestRunner.class)
public class MusicActivityToTest {
	public static class Songs extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * The projection is ignored; every query gets the same three rows of title, duration and
		 * path.
		 */
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA});
			c.addRow(new Object[] {"Alpha", 200000, "/sdcard/a.mp3"});
			c.addRow(new Object[] {"Beta", 9000, "/sdcard/b.ogg"});
			c.addRow(new Object[] {"Gamma", 8000, "/sdcard/c.wav"});
			return c;
		}
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	private ActivityController<MusicActivityTo> mc;
	private MusicActivityTo act;
	private ListView list;
	private ActivityController<EditorActivity> ec;
	private Intent toMusic;

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(Songs.class, MediaStore.AUTHORITY);
		// the rows ask an idle player its duration: a device says 0, the shadow needs media info
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("idle"), new MediaInfo(0, 0));
		// setCreateListener runs for each new shadow player, giving it the idle source before
		// anything else is set.
		ShadowMediaPlayer.setCreateListener((p, s) -> s.doSetDataSource(DataSource.toDataSource("idle")));
		for (String p : new String[] {"/sdcard/a.mp3", "/sdcard/c.wav", "/sdcard/x.m4a", "/sdcard/y.aac"}) {
			// x.m4a is 65000 ms long, the others 200000 ms.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(p), new MediaInfo(p.contains("x") ? 65000 : 200000, 0));
		}
		open(new Intent().putExtra("serializableData", new MediaDatabase()));
	}

	private void open(Intent intent) {
		mc = Robolectric.buildActivity(MusicActivityTo.class, intent).setup();
		act = mc.get();
		list = (ListView) act.findViewById(R.id.choosevideo_listview);
	}

	/** The list row of song i (the list's header is row 0), laid out anew. */
	private View row(int i) {
		// Runs pending tasks, then lays the list out at 480 by 2000 px so it has children; i + 1
		// skips the header.
		ShadowLooper.idleMainLooper();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list.getChildAt(i + 1);
	}

	private String text(int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** The editor of project opens this screen, which gets a copy of the intent. */
	private EditorActivity fromEditor(MediaDatabase project) {
		ec = Robolectric.buildActivity(EditorActivity.class,
				new Intent().putExtra("serializableImgData", project)).setup();
		ec.get().findViewById(R.id.ln_top_music).performClick();
		toMusic = shadowOf(ec.get()).getNextStartedActivityForResult().intent;
		// Paused as it would be while the music screen is in front; the first test resumes it
		// later.
		ec.pause();
		open(SubtitleJobTest.parcelled(toMusic));
		return ec.get();
	}

	private MediaDatabase back() {
		act.findViewById(R.id.bt_music_back).performClick();
		// The music screen returns the project under "serializableData", not the editor's
		// "serializableImgData".
		return (MediaDatabase) shadowOf(act).getResultIntent().getSerializableExtra("serializableData");
	}

	@Test
	public void choosesSongAndRangeForTheEditor() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/v.mp4"), new MediaInfo(4000, 0));
		MediaDatabase project = new MediaDatabase();
		project.addClip("/sdcard/v.mp4", VideoEditData.VIDEO_TYPE, 4000);
		EditorActivity editor = fromEditor(project);

		// Only two song rows besides the header, though the provider has three songs.
		assertEquals(2, list.getAdapter().getCount() - 1);
		row(0).findViewById(R.id.header).performClick();
		// The row is fetched again because row() redoes the layout, which may bring a different
		// child view.
		View r = row(0);
		((MusicRangeSeekBar<?>) r.findViewById(R.id.music_rangeseekbar)).setMinMaxValue(0.25, 0.75);
		r.findViewById(R.id.bt_music_item_add).performClick();
		assertEquals(View.VISIBLE, act.findViewById(R.id.ln_music_add).getVisibility());
		assertEquals("Alpha", text(R.id.tx_music_add_name));
		assertEquals("01:40", text(R.id.tx_music_add_time));

		// another format: a toast, the music stays
		row(1).findViewById(R.id.header).performClick();
		row(1).findViewById(R.id.bt_music_item_add).performClick();
		// The refusal text is a literal string, not a string resource.
		assertEquals("Not supported audio format!", ShadowToast.getTextOfLatestToast());
		assertEquals("Alpha", text(R.id.tx_music_add_name));
		SoundEntity bgm = back().getBGM();
		assertEquals("/sdcard/a.mp3", bgm.path);
		assertEquals(50000, bgm.start_time);
		assertEquals(150000, bgm.end_time);
		// duration stays the file's full length, whatever the range.
		assertEquals(200000, bgm.duration);

		// back in the editor, the preview plays the range through AudioService
		shadowOf(editor).receiveResult(toMusic, 1, shadowOf(act).getResultIntent());
		Intent music = new Intent(editor, AudioService.class).putExtra("path", "/sdcard/a.mp3")
				.putExtra("starttime", 50000).putExtra("endtime", 150000);
		AudioService service = Robolectric.buildService(AudioService.class, music).create().get();
		// The editor's bind to AudioService gets this instance's binder, so its private player can
		// be read.
		shadowOf(editor.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(editor, AudioService.class), service.onBind(music));
		ec.resume();
		SurfaceView sv = (SurfaceView) editor.findViewById(R.id.player_surface_def);
		for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(sv.getHolder());
		}
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		// The service intent the editor started carries the project's music range.
		Intent started = shadowOf(editor.getApplication()).getNextStartedService();
		assertEquals("/sdcard/a.mp3", started.getStringExtra("path"));
		assertEquals(50000, started.getIntExtra("starttime", 0));
		assertEquals(150000, started.getIntExtra("endtime", 0));
		assertTrue(AudioServiceTest.player(service).isPlaying());
		editor.findViewById(R.id.img_video).performClick(); // pausing the video pauses the music
		assertFalse(AudioServiceTest.player(service).isPlaying());

		act.findViewById(R.id.bt_music_delete).performClick();
		// Delete clears the music, so back now hands back a project with no BGM.
		assertNull(back().getBGM());
		// Read before destroy so the same player's state can be checked afterwards.
		MediaPlayer player = ReflectionHelpers.getField(act, "mediaPlayer");
		mc.pause().stop().destroy(); // the preview player is given back
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void refusesAllVideoVolume() {
		// The volume dialog's bar is the video's share in percent; the music gets the rest.
		act.findViewById(R.id.bt_music_set).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		SeekBar bar = (SeekBar) d.findViewById(R.id.voice_seekbar);
		bar.setProgress(100);
		// The check runs when the drag stops: 100% video is refused, and the bar and its label
		// return to 50.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(act.getString(R.string.invalid_volume_setting1), ShadowToast.getTextOfLatestToast());
		assertEquals(50, bar.getProgress());
		assertEquals("50%", ((TextView) d.findViewById(R.id.tx_voice_musicset2)).getText().toString());
		bar.setProgress(30);
		d.findViewById(R.id.bt_dialog_ok).performClick();
		MediaDatabase db = back();
		// 30% video gives f_video 0.3 and f_music 1 − 0.3 = 0.7.
		assertEquals(0.3f, db.f_video, 1e-6);
		assertEquals(0.7f, db.f_music, 1e-6);
		assertEquals(30, shadowOf(act).getResultIntent().getIntExtra("musicset_video", 0));
	}

	@Test
	public void stripEditsTheProjectThatComesBack() {
		MediaDatabase project = new MediaDatabase();
		project.addClip("/sdcard/p0.jpg", VideoEditData.IMAGE_TYPE, 2000);
		project.addClip("/sdcard/p1.jpg", VideoEditData.IMAGE_TYPE, 3000);
		EditorActivity editor = fromEditor(project);
		back();
		// A copy again, so the editor gets its own project object rather than the music screen's.
		shadowOf(editor).receiveResult(toMusic, 1, SubtitleJobTest.parcelled(shadowOf(act).getResultIntent()));
		ec.resume();
		ShadowLooper.idleMainLooper();

		// clip 1 dropped on the delete area leaves the project the editor plays
		ViewGroup strip = (ViewGroup) editor.findViewById(R.id.hs_listview);
		View area = editor.findViewById(R.id.ed_fm_delete);
		int[] loc = new int[2];
		area.getLocationInWindow(loc);
		// The drop point is 5 px below the delete area's top in window terms, shifted by the
		// status bar height.
		HorizontalListViewTest.dragAndRelease(strip, ((ViewGroup) strip.getChildAt(0)).getChildAt(1),
				area, loc[1] + MainActivity.statusBarHeight + 5);
		// The editor's private project is what it plays now, after taking the returned copy.
		MediaDatabase db = ReflectionHelpers.getField(editor, "mMediaDB");
		assertEquals(1, db.getClipArray().size());
		// Only photo p0 with its 2000 ms is left.
		assertEquals(2000, db.getTotalDuration());
	}

	@Test
	public void takesFilesFromThePicker() {
		// the volume split that the editor hands over
		open(new Intent().putExtra("serializableData", new MediaDatabase())
				.putExtra("musicset_video", 30).putExtra("musicset_voice", 70));
		// Position 0 is the header row, which opens the file picker with type "7".
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals(TrimFileManager.class.getName(), pick.getComponent().getClassName());
		assertEquals("7", pick.getStringExtra("type"));
		// tap: the whole file becomes the music and shows below
		shadowOf(act).receiveResult(pick, 2,
				new Intent().putExtra("title", "x.m4a").putExtra("file", "/sdcard/x.m4a"));
		assertEquals("x.m4a", text(R.id.tx_music_add_name));
		assertEquals("01:05", text(R.id.tx_music_add_time));
		// long press: stored, and back to the editor
		shadowOf(act).receiveResult(pick, 3,
				new Intent().putExtra("title", "y.aac").putExtra("file", "/sdcard/y.aac"));
		assertTrue(act.isFinishing());
		assertEquals(2, shadowOf(act).getResultCode());
		// The volume split from the opening intent passes through unchanged.
		assertEquals(30, shadowOf(act).getResultIntent().getIntExtra("musicset_video", 0));
		assertEquals(70, shadowOf(act).getResultIntent().getIntExtra("musicset_voice", 0));
		SoundEntity bgm = ((MediaDatabase) shadowOf(act).getResultIntent()
				.getSerializableExtra("serializableData")).getBGM();
		assertEquals("/sdcard/y.aac", bgm.path);
		assertEquals(0, bgm.start_time);
		assertEquals(200000, bgm.end_time);
	}
}
