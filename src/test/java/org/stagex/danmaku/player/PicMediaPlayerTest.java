/*
 * Runs the photo player returned for type 2 on a real PNG. Its listeners record each reported
 * position, count completions and store the image size. The main looper is advanced by hand, so
 * reports and completion follow virtual time through playing, pausing, finishing and restarting
 * from 0 with a new source.
 */
package org.stagex.danmaku.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicMediaPlayerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void reportsProgressAndCompletesAtItsDuration() throws Exception {
		File file = new File(tmp.getRoot(), "p.png");
		// Needs an ffmpeg binary on the PATH. Exit code 0 means the one-frame 80x60 image was
		// written.
		assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i",
				"color=blue:size=80x60", "-frames:v", "1", file.getPath()).start().waitFor());
		final List<Integer> times = new ArrayList<Integer>();
		// One-element arrays let the anonymous listeners change values the test reads.
		final int[] completions = new int[1];
		final int[] size = new int[2];
		AbsMediaPlayer player = AbsMediaPlayer.getMediaPlayerNew(2);
		player.setOnProgressUpdateListener(new AbsMediaPlayer.OnProgressUpdateListener() {
			public void onProgressUpdate(AbsMediaPlayer mp, int time, int length) {
				times.add(time);
				assertEquals(1500, length);
			}
		});
		player.setOnCompletionListener(new AbsMediaPlayer.OnCompletionListener() {
			public void onCompletion(AbsMediaPlayer mp) {
				completions[0]++;
			}
		});
		player.setOnImageSizeChangedListener(new AbsMediaPlayer.OnImageSizeChangedListener() {
			public void onImageSizeChangedListener(AbsMediaPlayer mp, int w, int h, int rotate) {
				size[0] = w;
				size[1] = h;
			}
		});
		// The duration is set before the source, and every progress report must give it as the
		// length.
		player.setDuration(1500);
		assertTrue(player.setDataSource(file.getPath()));
		// The size listener has already fired during setDataSource, before start.
		assertEquals(80, size[0]);
		assertEquals(60, size[1]);
		player.start();
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertTrue(player.isPlaying());
		// After 1000 ms of looper time the latest report is exactly 1000, so positions track the
		// clock.
		assertEquals(1000, (int) times.get(times.size() - 1));
		assertEquals(0, completions[0]);

		// paused, it goes on reporting the position it holds
		player.pause();
		int reports = times.size();
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertTrue(times.size() > reports);
		assertEquals(1000, (int) times.get(times.size() - 1));
		player.start();
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		// The remaining 500 ms runs out within this second. The last report is 1500, completion
		// fires once and playback stops.
		assertEquals(1500, (int) times.get(times.size() - 1));
		assertEquals(1, completions[0]);
		assertFalse(player.isPlaying());

		// the next photo on the same player shows from 0
		assertTrue(player.setDataSource(file.getPath()));
		player.start();
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals(200, (int) times.get(times.size() - 1));
		assertFalse(player.setDataSource(new File(tmp.getRoot(), "none.png").getPath()));
	}
}
