/*
 * Follows the add flow from the editor to the chooser and back. A fake media provider, registered
 * under the MediaStore authority, answers image queries with two paths and video queries with one
 * path and a 3000 ms duration. The test clicks the add button, opens the chooser from the intent
 * it asked for, picks all three rows and confirms. It then checks the returned clips, hands the
 * result to the editor and reads the strip. It also checks that a cancelled result leaves the
 * strip alone and that back returns the project too.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.movisoft.videoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

@RunWith(RobolectricTestRunner.class)
public class EditorChooseActivityTest {
	/** The device's media: two photos and a 3 s video. */
	public static class Media extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * MatrixCursor.addRow needs exactly one value per projected column, so these rows hold
		 * only if the chooser asks for one column for images and two for videos, path then
		 * duration.
		 */
		@Override public Cursor query(Uri uri, String[] proj, String sel, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(proj);
			if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
				c.addRow(new Object[] { "/sdcard/DCIM/a.jpg" });
				c.addRow(new Object[] { "/sdcard/DCIM/b.jpg" });
			} else if (uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
				c.addRow(new Object[] { "/sdcard/DCIM/v.mp4", 3000 });
			}
			// Any other URI gets an empty cursor with the caller's columns.
			return c;
		}
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void addButtonChoosesClipsIntoTheStrip() {
		// Registered under MediaStore.AUTHORITY, so content resolver queries for the external
		// image and video URIs reach this provider.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		Intent start = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
				.putExtra("serializableImgData", new MediaDatabase());
		EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, start).setup().get();
		editor.findViewById(R.id.bt_add_img).performClick();
		ShadowActivity.IntentForResult req = shadowOf(editor).getNextStartedActivityForResult();
		// receiveResult later replays this same intent, so the editor gets the result under
		// request code 4.
		assertEquals(4, req.requestCode);
		assertEquals("output", req.intent.getStringExtra("type"));

		EditorChooseActivity chooser = Robolectric.buildActivity(EditorChooseActivity.class, req.intent)
				.setup().get();
		ListView list = (ListView) chooser.findViewById(android.R.id.list);
		// One list row per provider row: the two photos and the video.
		assertEquals(3, list.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			// No convert view is passed, so getView builds a new row for each click.
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		}
		chooser.findViewById(android.R.id.button1).performClick();
		assertTrue(chooser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		Intent result = shadowOf(chooser).getResultIntent();
		MediaDatabase db = (MediaDatabase) result.getSerializableExtra("serializableImgData");
		// Each string is path, media type and duration: the photos get type 1 and 2000 ms, the
		// video type 0 and the provider's 3000 ms.
		String[] clips = { "/sdcard/DCIM/a.jpg 1 2000", "/sdcard/DCIM/b.jpg 1 2000", "/sdcard/DCIM/v.mp4 0 3000" };
		for (int i = 0; i < 3; i++) {
			MediaClip c = db.getClipArray().get(i);
			assertEquals(clips[i], c.path + " " + c.mediaType + " " + c.duration);
		}

		shadowOf(editor).receiveResult(req.intent, Activity.RESULT_OK, result);
		View strip = editor.findViewById(R.id.hs_listview);
		// The strip's first child is the row holding one view per clip.
		ViewGroup row = (ViewGroup) ((ViewGroup) strip).getChildAt(0);
		assertEquals(View.VISIBLE, strip.getVisibility());
		assertEquals(3, row.getChildCount());
		// After a new result only the first clip is selected.
		assertTrue(row.getChildAt(0).isSelected());
		assertFalse(row.getChildAt(1).isSelected() || row.getChildAt(2).isSelected());

		// a chooser that ends with no result leaves the project as it is
		shadowOf(editor).receiveResult(req.intent, Activity.RESULT_CANCELED, null);
		assertEquals(3, row.getChildCount());

		// back also hands the project back
		chooser = Robolectric.buildActivity(EditorChooseActivity.class, req.intent).setup().get();
		((ListView) chooser.findViewById(android.R.id.list)).performItemClick(null, 2, 2);
		// The same request intent is reused, and its project already holds the three clips the
		// first chooser added, so one more pick makes four.
		chooser.onBackPressed();
		assertTrue(chooser.isFinishing());
		db = (MediaDatabase) shadowOf(chooser).getResultIntent().getSerializableExtra("serializableImgData");
		assertEquals(4, db.getClipArray().size());
	}
}
