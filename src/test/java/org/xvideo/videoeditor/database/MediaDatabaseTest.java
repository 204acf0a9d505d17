/*
 * Checks the clip list model directly. The current clip advances and runs past the end, and
 * durations honour trims and photo lengths. Adding and removing clips keeps each clip's index
 * equal to its position and keeps the current clip where it can.
 */
package org.xvideo.videoeditor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class MediaDatabaseTest {
	@Test
	public void currentClipMovesOnAndEndsPastTheLast() {
		MediaDatabase db = new MediaDatabase();
		MediaClip first = db.addClip("a.mp4", VideoEditData.VIDEO_TYPE, 4000);
		MediaClip second = db.addClip("p.jpg", VideoEditData.IMAGE_TYPE, 2000);
		assertSame(first, db.getClip());
		db.setToNextClip();
		assertSame(second, db.getClip());
		assertEquals(1, db.getCurrentClipIndex());
		db.setToNextClip();
		assertNull(db.getClip());
		db.setCurrentClip(0);
		assertSame(first, db.getClip());
	}

	@Test
	public void durationsCountTrimsAndPhotoDurations() {
		MediaDatabase db = new MediaDatabase();
		// The 2000..7000 trim counts 5000 ms. A trim end of 0 on the 8000 ms clip counts 8000 -
		// 3000 = 5000, so 0 means the clip's own end.
		db.addClip("a.mp4", VideoEditData.VIDEO_TYPE, 10000).updateTrimDuration(2000, 7000);
		db.addClip("b.mp4", VideoEditData.VIDEO_TYPE, 8000).updateTrimDuration(3000, 0);
		MediaClip photo = db.addClip("p.jpg", VideoEditData.IMAGE_TYPE, 2000);
		// This 9999 is not counted: the total 12000 is 10000 plus the 2000 given to addClip.
		photo.setOutputDuration(9999);
		assertEquals(0, db.getPreviousClipsDuration(0));
		assertEquals(5000, db.getDuration(1));
		assertEquals(10000, db.getPreviousClipsDuration(2));
		assertEquals(12000, db.getTotalDuration());
	}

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
		// Removing an earlier clip shifts the current index down by one, so the same clip stays
		// current.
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
