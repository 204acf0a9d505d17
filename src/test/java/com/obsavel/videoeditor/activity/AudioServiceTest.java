/*
 * Drives AudioService on its own. Each path is registered as a 5 s shadow file, and the service is
 * created, bound and sent a start command with a path and a start/end range in ms. Its private
 * player is then read by reflection, so positions can be checked as the main looper advances. The
 * test covers start at the range start, the wrap back at the range end, seeking by project time,
 * pause, resume, volume, release on destroy, and a range that ends where the file ends.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	private MediaPlayer mp;

	private AudioService start(String path, int start, int end) throws Exception {
		// MediaInfo(5000, 0) is a 5000 ms file with no preparation delay, so the player is ready
		// at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new MediaInfo(5000, 0));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioService.class)
				.putExtra("path", path).putExtra("starttime", start).putExtra("endtime", end);
		ServiceController<AudioService> c = Robolectric.buildService(AudioService.class, intent).create();
		c.get().onBind(intent);
		c.startCommand(0, 1);
		mp = player(c.get());
		return c.get();
	}

	/**
	 * Reads the private field named player; the music screen test reuses this, so renaming that
	 * field breaks both.
	 */
	static MediaPlayer player(AudioService s) throws Exception {
		Field f = AudioService.class.getDeclaredField("player");
		f.setAccessible(true);
		return (MediaPlayer) f.get(s);
	}

	private int idle(int ms) {
		// Advancing the main looper also advances the shadow player's clock, so the returned
		// position is where play got to.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
		return mp.getCurrentPosition();
	}

	@Test
	public void playsSeeksAndLoopsWithinItsRange() throws Exception {
		AudioService s = start("/sdcard/m.mp3", 1000, 3000);
		assertTrue(mp.isPlaying());
		assertEquals(1000, mp.getCurrentPosition());
		// Started at 1000, 1500 ms later the position is 2500, still inside the 1000 to 3000
		// range.
		assertEquals(2500, idle(1500));
		// past the range's end: back to its start
		int pos = idle(600);
		assertTrue("" + pos, pos >= 1000 && pos <= 1300);
		// 5 s into the project: 5000 % 2000 = 1000 ms into the range
		s.SeekAudio(5000);
		// The range is 3000 − 1000 = 2000 ms long, and the 1000 ms into it added to the range
		// start gives position 2000.
		assertEquals(2000, idle(0));
		s.pauseAudioService();
		// While paused, a second of looper time leaves the position at 2000.
		assertEquals(2000, idle(1000));
		s.resumeAudioService();
		assertEquals(2400, idle(400));
		s.setVolume(0.3f, 0.3f);
		assertEquals(0.3f, shadowOf(mp).getLeftVolume(), 0);
		s.onDestroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());

		// a range that ends with the file comes back from the file's completion
		start("/sdcard/n.mp3", 4000, 5000);
		pos = idle(1100);
		assertTrue("" + pos, mp.isPlaying() && pos >= 4000 && pos <= 4200);
	}
}
