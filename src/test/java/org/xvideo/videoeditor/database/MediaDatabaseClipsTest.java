package org.xvideo.videoeditor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaDatabaseClipsTest {
	@Test
	public void addingAndRemovingKeepsIndexesAndCurrentClip() {
		MediaDatabase db = new MediaDatabase();
		MediaClip[] c = new MediaClip[5];
		for (int i = 0; i < c.length; i++) {
			c[i] = db.addClip("/c" + i, i % 2, 1000);
			assertEquals(i, c[i].index);
		}
		db.setCurrentClip(2);
		db.removeClip(0); // before the current one
		assertSame(c[2], db.getClip());
		assertEquals(1, db.getCurrentClipIndex());
		db.removeClip(3); // after it
		assertSame(c[2], db.getClip());
		db.removeClip(1); // the current one: the next takes its place
		assertSame(c[3], db.getClip());
		assertEquals(2, db.getClipArray().size());
		for (int i = 0; i < db.getClipArray().size(); i++) {
			assertEquals(i, db.getClipArray().get(i).index);
		}
		db.removeClip(1); // the current and last one: none left at its place
		assertNull(db.getClip());
		assertSame(c[1], db.getClipArray().get(0));
	}
}
