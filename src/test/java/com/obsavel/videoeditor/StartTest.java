/*
 * Checks the launch path: the launcher starts the editor with an empty project under
 * "serializableImgData" and finishes itself, and the editor built from that same intent shows its
 * clip strip.
 */
package com.obsavel.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obsavel.videoeditor.activity.EditorActivity;
import com.obsavel.videoeditor.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xvideo.videoeditor.database.MediaDatabase;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherOpensEditorWithEmptyProject() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(EditorActivity.class.getName(), next.getComponent().getClassName());
		// The key must match the one the editor is opened with in the other tests.
		MediaDatabase db = (MediaDatabase) next.getSerializableExtra("serializableImgData");
		assertEquals(0, db.getClipArray().size());
		// The launcher finishes as soon as it has handed over.
		assertTrue(main.isFinishing());
		EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, next).setup().get();
		// hs_listview is the clip strip that the other tests read rows from and drag clips out of.
		assertNotNull(editor.findViewById(com.movisoft.videoeditor.R.id.hs_listview));
	}
}
