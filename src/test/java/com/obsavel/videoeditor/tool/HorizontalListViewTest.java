/*
 * Exercises the editor's clip strip with real touch events on an editor started with a three-photo
 * project. It checks the shared MediaDatabase, the strip's rows and the delete area's visibility.
 * A long press shows the delete area and a release hides it. Only a release over the area removes
 * a clip. The test asserts on the database object it put in the intent, so it relies on the
 * activity using that same instance.
 */
package com.obsavel.videoeditor.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.movisoft.videoeditor.R;
import com.obsavel.videoeditor.activity.EditorActivity;
import com.obsavel.videoeditor.activity.MainActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

@RunWith(RobolectricTestRunner.class)
public class HorizontalListViewTest {
	/** Long-presses clip i of the strip, then releases it at raw y. */
	public static void dragAndRelease(View strip, View item, View area, float rawY) {
		// The press lands at the item's horizontal centre. Idling the main looper for 1000 ms lets
		// the long-press timeout fire, so the delete area is shown before the release.
		float x = item.getLeft() + item.getWidth() / 2f;
		strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, area.getVisibility());
		strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, rawY, 0));
		assertEquals(View.GONE, area.getVisibility());
	}

	@Test
	public void tapSelectsAndLongPressOverDeleteAreaRemoves() {
		MediaDatabase db = new MediaDatabase();
		for (int i = 0; i < 3; i++) {
			db.addClip("/sdcard/p" + i + ".jpg", 1, 2000);
		}
		MediaClip second = db.getClipArray().get(1);
		// serializableImgData is the extra key the editor reads its project from.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
				.putExtra("serializableImgData", db);
		EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, start).setup().get();
		ShadowLooper.idleMainLooper();
		View strip = editor.findViewById(R.id.hs_listview);
		ViewGroup row = (ViewGroup) ((ViewGroup) strip).getChildAt(0);
		View area = editor.findViewById(R.id.ed_fm_delete);

		// released elsewhere: it stays
		dragAndRelease(strip, row.getChildAt(1), area, 10);
		assertEquals(3, db.getClipArray().size());
		assertEquals(3, row.getChildCount());

		// the playing clip 0, released over the delete area (raw y counts the status bar)
		int[] loc = new int[2];
		area.getLocationInWindow(loc);
		// Adding 5 px puts the release just below the area's top edge, inside it.
		dragAndRelease(strip, row.getChildAt(0), area, loc[1] + MainActivity.statusBarHeight + 5);
		assertEquals(2, db.getClipArray().size());
		assertEquals(2, row.getChildCount());
		// Removing the playing clip 0 makes the next clip current and reindexes it to 0. The strip
		// then marks that row as selected.
		assertSame(second, db.getClip());
		assertEquals(0, second.index);
		assertTrue(row.getChildAt(0).isSelected());

		// a tap picks the clip to play and marks it
		row.getChildAt(1).performClick();
		assertEquals(1, db.getCurrentClipIndex());
		assertTrue(row.getChildAt(1).isSelected());

		// the last clip stays: the editor has nothing to play without one
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// Two clips are left here, so this drag removes one and leaves one.
		dragAndRelease(strip, row.getChildAt(0), area, loc[1] + MainActivity.statusBarHeight + 5);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// With one clip left, a long press no longer shows the delete area, so that clip cannot be
		// dragged away.
		strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, area.getVisibility());
		assertEquals(1, db.getClipArray().size());
	}
}
