/*
 * Drives ShareActivity under Robolectric through four flows: exporting a built MediaDatabase to a
 * real video, the rating prompt shown after exports, preview and delete of an existing file, and
 * the share buttons. Input media is made with the ffmpeg command-line tool in a temporary folder,
 * and the exported file is checked with ffprobe and ffmpeg, so both tools must be on the PATH.
 * export starts the activity with the project as an extra and idles until the path text is filled
 * in. shareScreen opens the same screen on a given file without the export extras.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.movisoft.videoeditor.R;
import com.obsavel.videoeditor.VideoEditorApplication;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Runs an external command, discards its stderr and returns all of stdout, failing unless the
	 * exit status is 0. Stdout is read to the end before waitFor, so a large output such as a raw
	 * frame cannot stall the child on a full pipe.
	 */
	private byte[] run(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		byte[] out = p.getInputStream().readAllBytes();
		assertEquals(0, p.waitFor());
		return out;
	}

	/**
	 * The args give the first lavfi source plus any further inputs and output options, and the
	 * path goes last; -y overwrites a file of the same name.
	 */
	private String make(String name, String... args) throws Exception {
		String path = new File(tmp.getRoot(), name).getPath();
		List<String> cmd = new ArrayList<String>(Arrays.asList("ffmpeg", "-y", "-v", "error", "-f", "lavfi"));
		cmd.addAll(Arrays.asList(args));
		cmd.add(path);
		run(cmd.toArray(new String[0]));
		return path;
	}

	/**
	 * The project goes in the "date" extra, with "path" empty and exporttype "0"; setup() runs the
	 * lifecycle through resume.
	 */
	private ShareActivity export(MediaDatabase db) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
				.putExtra("path", "").putExtra("exporttype", "0").putExtra("date", db);
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		long end = System.currentTimeMillis() + 60000;
		// A filled tx_path is taken as the end of the export; idling runs posted UI work, and the
		// sleep gives background work time, with the test failing after 60 s.
		while (share.tx_path.getText().length() == 0) {
			assertTrue("export timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		return share;
	}

	@Test
	public void exportsProjectIntoOneVideo() throws Exception {
		String video = make("v.mp4", "-i", "testsrc=size=160x120:rate=25:duration=2", "-f", "lavfi", "-i",
				"sine=frequency=300:duration=2");
		String photo = make("p.png", "-i", "color=black:size=160x120", "-frames:v", "1");
		String music = make("m.wav", "-i", "sine=frequency=600:duration=0.5");
		MediaDatabase db = new MediaDatabase();
		db.addClip(video, 0, 2000).updateTrimDuration(500, 0);
		MediaClip p = db.addClip(photo, 1, 1500);
		// video area 160x120 at (10,20) in the text view; text centre at a quarter across, 3/4 down
		assertNotNull(p.AddText("A: [b], 'c' 50%", 10, 3, 50, 110, 0, 10, 20, 160, 120, 160, 120, 0, 700));
		db.addBGM(music, 0, 500, 500, true);
		// Output is a 480x480 square, which the width and height check and the pixel scan in
		// yellow both expect.
		db.setDisplaySize(480, 480);
		ShareActivity share = export(db);
		File out = new File(share.mpath);
		assertEquals(new File(VideoEditorApplication.getVideoPath()).getCanonicalPath(),
				out.getParentFile().getCanonicalPath());
		assertTrue(share.tx_path.getText().toString().endsWith(share.mpath));
		String info = new String(run("ffprobe", "-v", "error", "-show_entries",
				"format=duration:stream=codec_type,width,height", "-of", "default=noprint_wrappers=1", share.mpath));
		assertTrue(info, info.contains("width=480\nheight=480") && info.contains("codec_type=audio"));
		// Pulls the duration number out of ffprobe's key=value lines; (?s) lets .* match across
		// newlines.
		float seconds = Float.parseFloat(info.replaceAll("(?s).*duration=([0-9.]+).*", "$1"));
		// The file's length must be within 1 s of the project's total duration.
		assertEquals(db.getTotalDuration() / 1000f, seconds, 1f);
		// the yellow text on the black photo: at 120,360 in 480x480 during its time, gone after
		int[] during = yellow(share.mpath, "2.0"), after = yellow(share.mpath, "2.8");
		// The thresholds allow some slack: more than 30 yellow pixels, with their centre within 40
		// px of the expected point.
		assertTrue(during[0] > 30 && Math.abs(during[1] - 120) < 40 && Math.abs(during[2] - 360) < 40);
		assertEquals(0, after[0]);

		// Second export of the same project: display 320x240 but output 160x120, no background
		// music, first clip's mute mode set to 1; the file must still be 160x120 and still carry
		// an audio stream.
		db.setDisplaySize(320, 240);
		db.setOutputWidthHeight(160, 120);
		db.deleteBGM(db.getBGM());
		db.getClipArray().get(0).setMuteMode(1);
		info = new String(run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height",
				"-of", "default=noprint_wrappers=1", export(db).mpath));
		assertTrue(info, info.contains("width=160\nheight=120") && info.contains("codec_type=audio"));
	}

	/** {count, mean x, mean y} of yellow pixels in the frame at time t. */
	private int[] yellow(String path, String t) throws Exception {
		// Decodes the single frame at t seconds to raw RGB24 on stdout, 3 bytes per pixel, row by
		// row.
		byte[] rgb = run("ffmpeg", "-v", "error", "-ss", t, "-i", path, "-frames:v", "1", "-f", "rawvideo",
				"-pix_fmt", "rgb24", "-");
		int n = 0, sx = 0, sy = 0;
		// The frame is assumed to be 480x480, so pixel i is at x = i % 480, y = i / 480.
		for (int i = 0; i < 480 * 480; i++) {
			// & 255 turns the signed bytes into 0..255; yellow here means high red and green with
			// low blue.
			if ((rgb[i * 3] & 255) > 180 && (rgb[i * 3 + 1] & 255) > 160 && (rgb[i * 3 + 2] & 255) < 110) {
				n++;
				sx += i % 480;
				sy += i / 480;
			}
		}
		// Integer means; with no match the centre is 0,0 instead of a division by zero.
		return new int[] { n, n > 0 ? sx / n : 0, n > 0 ? sy / n : 0 };
	}

	private boolean prompted() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The latest dialog counts as the rating prompt only while it is showing and holds the
		// bt_dialog_ok button.
		return d != null && d.isShowing() && d.findViewById(R.id.bt_dialog_ok) != null;
	}

	private void click(int id) {
		// Clicks a view in the latest dialog; fails with a NullPointerException if no dialog or no
		// such view exists.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	@Test
	public void ratingPromptFollowsExportCount() throws Exception {
		MediaDatabase db = new MediaDatabase();
		db.addClip(make("p.png", "-i", "color=blue:size=32x32", "-frames:v", "1"), 1, 200);
		db.setDisplaySize(32, 32);
		SharedPreferences sp = VideoEditorApplication.getSharedPreferences();
		// For OK and cancel2 alike: after preferences are cleared the first export prompts, and
		// once that button is clicked the next export does not.
		for (int button : new int[] { R.id.bt_dialog_ok, R.id.bt_dialog_cancel2 }) {
			sp.edit().clear().commit();
			export(db);
			assertTrue(prompted());
			click(button);
			export(db);
			assertFalse(prompted());
		}
		// bt_dialog_cancel only defers: four more exports pass without a prompt and the fifth
		// after it prompts again.
		sp.edit().clear().commit();
		export(db);
		assertTrue(prompted());
		click(R.id.bt_dialog_cancel);
		for (int i = 1; i <= 4; i++) {
			export(db);
			assertFalse(prompted());
		}
		export(db);
		assertTrue(prompted());
	}

	/**
	 * Opens the share screen on an existing file with only the path extra.
	 */
	private ShareActivity shareScreen(String path) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("path", path);
		return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
	}

	@Test
	public void previewAndDeleteActOnTheFile() throws Exception {
		File file = tmp.newFile("out.mp4");
		ShareActivity share = shareScreen(file.getPath());
		share.findViewById(R.id.bt_share_pre).performClick();
		Intent view = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("video/*", view.getType());
		assertEquals(file.getPath(), view.getData().getPath());
		// Delete asks first: the file stays until the positive button, then it is removed, a
		// delete_ok toast shows and the activity finishes.
		share.findViewById(R.id.bt_share_dele).performClick();
		assertTrue(file.exists());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(file.exists());
		assertEquals(share.getString(R.string.delete_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(share.isFinishing());
	}

	/** The host's media store: takes the share buttons' rows (the fake one refuses _data). */
	public static class Media extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Every insert succeeds and returns the given uri with row id 7 appended, so the share
		 * code gets a content uri for EXTRA_STREAM.
		 */
		public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 7); }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri uri) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void shareButtonsSendToInstalledAppsOrOfferTheStore() throws Exception {
		// Registered under MediaStore.AUTHORITY so the activity's media inserts reach the Media
		// provider.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		ShareActivity share = shareScreen(tmp.newFile("out.mp4").getPath());
		int[] buttons = { R.id.ln_instagram, R.id.ln_youtube, R.id.ln_facebook };
		String[] apps = { "com.instagram.android", "com.google.android.youtube", "com.facebook.katana" };
		// Each of the three apps is tried twice: first not installed, where the button asks and
		// the positive answer opens the app's store page, then installed, where the button sends
		// directly to it.
		for (int i = 0; i < 3; i++) {
			share.findViewById(buttons[i]).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			Intent store = shadowOf(share).getNextStartedActivity();
			assertEquals("https://play.google.com/store/apps/details?id=" + apps[i], store.getDataString());

			ComponentName app = new ComponentName(apps[i], apps[i] + ".Share");
			shadowOf(share.getPackageManager()).addActivityIfNotPresent(app);
			IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			filter.addDataType("video/*");
			shadowOf(share.getPackageManager()).addIntentFilterForActivity(app, filter);
			share.findViewById(buttons[i]).performClick();
			Intent send = shadowOf(share).getNextStartedActivity();
			assertEquals(app, send.getComponent());
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals("video/*", send.getType());
			assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
		}
		share.findViewById(R.id.ln_more).performClick();
		ShadowLooper.idleMainLooper();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("video/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
	}
}
