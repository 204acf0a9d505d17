/*
 * Checks three fixed-input helpers: file extension from a path, the type code for a file name, and
 * milliseconds formatted as clock text.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.stagex.danmaku.helper.SystemUtility;

public class ToolsTest {
	@Test
	public void extensionIsLowerCaseWithoutTheDot() {
		assertEquals("mp3", Tools.getExtNameFromPath("/sdcard/Music/Song.MP3"));
		assertEquals("gz", Tools.getExtNameFromPath("a.tar.gz"));
		// A dot that appears only in a folder name gives no extension, and so does a trailing dot.
		assertNull(Tools.getExtNameFromPath("/sdcard/my.music/song"));
		assertNull(Tools.getExtNameFromPath("name."));
		assertNull(Tools.getExtNameFromPath(null));
	}

	@Test
	public void fileTypeIsZeroForVideoAndOtherForAudio() {
		assertEquals(0, Tools.getFileTypeFromName("/sdcard/VideoEditor/video_1.mp4"));
		assertEquals(1, Tools.getFileTypeFromName("/sdcard/Music/song.M4A"));
	}

	@Test
	public void timeStringIsMinutesSecondsOrHoursFromAnHourUp() {
		// 999 ms shows as 00:00, so seconds are truncated, not rounded. 3725000 ms is 1 h 2 min 5
		// s, and the hour is not padded.
		assertEquals("00:00", SystemUtility.getTimeString(999));
		assertEquals("01:01", SystemUtility.getTimeString(61000));
		assertEquals("59:59", SystemUtility.getTimeString(3599999));
		assertEquals("1:02:05", SystemUtility.getTimeString(3725000));
	}
}
