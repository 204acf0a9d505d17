/*
 * Drives the file picker under Robolectric with real files on emulated external storage. A tap on
 * a folder opens it, a tap on a file finishes with result 2, and a long press finishes with result
 * 3. Each result carries the file's absolute path.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrimFileManagerTest {
	/**
	 * Each call builds a fresh picker with the type extra "7" and returns the first child of the
	 * content frame. This assumes the list is the root of the layout.
	 */
	private static ListView open() {
		TrimFileManager picker = Robolectric.buildActivity(TrimFileManager.class,
				new Intent().putExtra("type", "7")).setup().get();
		return (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void tapAndLongPressReturnTheFile() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		File song = new File(root, "Music/song.mp3");
		song.getParentFile().mkdirs();
		song.createNewFile();
		// The top-level a.mp3 becomes row 1 of the root listing, under Music/, which the long
		// press below targets.
		new File(root, "a.mp3").createNewFile();

		// folders first: a tap on Music opens it, a tap on its file returns result 2
		ListView list = open();
		assertEquals("Music/", list.getAdapter().getItem(0));
		list.performItemClick(null, 0, 0);
		assertEquals("song.mp3", list.getAdapter().getItem(0));
		list.performItemClick(null, 0, 0);
		// The list's context is the activity, which is how the test reaches the picker after the
		// clicks.
		TrimFileManager picker = (TrimFileManager) list.getContext();
		assertTrue(picker.isFinishing());
		assertEquals(2, shadowOf(picker).getResultCode());
		assertEquals("song.mp3", shadowOf(picker).getResultIntent().getStringExtra("title"));
		assertEquals(song.getAbsolutePath(), shadowOf(picker).getResultIntent().getStringExtra("file"));

		// a long press returns result 3
		list = open();
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		picker = (TrimFileManager) list.getContext();
		assertEquals(3, shadowOf(picker).getResultCode());
		assertEquals(new File(root, "a.mp3").getAbsolutePath(),
				shadowOf(picker).getResultIntent().getStringExtra("file"));
	}
}
