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
		db.addClip("a.mp4", VideoEditData.VIDEO_TYPE, 10000).updateTrimDuration(2000, 7000);
		db.addClip("b.mp4", VideoEditData.VIDEO_TYPE, 8000).updateTrimDuration(3000, 0);
		MediaClip photo = db.addClip("p.jpg", VideoEditData.IMAGE_TYPE, 2000);
		photo.setOutputDuration(9999);
		assertEquals(0, db.getPreviousClipsDuration(0));
		assertEquals(5000, db.getDuration(1));
		assertEquals(10000, db.getPreviousClipsDuration(2));
		assertEquals(12000, db.getTotalDuration());
	}
}
