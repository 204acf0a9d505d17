package com.obsavel.videoeditor.activity;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.obsavel.videoeditor.tool.EdLog;

/**
 * Plays the range starttime..endtime (ms) of the file at path over and over. The editor both starts
 * and binds it with the same intent, so whichever comes first sets the player up.
 */
public class AudioService extends Service {
	private static final int WATCH_INTERVAL = 200;

	private MediaPlayer player;
	private int startTime;
	private int endTime;
	private final Handler handler = new Handler(Looper.getMainLooper());
	// Goes back to the start of the range once playback reaches its end.
	private final Runnable watcher = new Runnable() {
		public void run() {
			if (player != null && player.isPlaying() && player.getCurrentPosition() >= endTime) {
				player.seekTo(startTime);
			}
			handler.postDelayed(this, WATCH_INTERVAL);
		}
	};

	public class AudioBinder extends Binder {
		public AudioService getService() {
			return AudioService.this;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		setUp(intent);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		setUp(intent);
		return new AudioBinder();
	}

	private void setUp(Intent intent) {
		if (player != null || intent == null) {
			return;
		}
		startTime = intent.getIntExtra("starttime", 0);
		endTime = intent.getIntExtra("endtime", 0);
		player = new MediaPlayer();
		try {
			player.setDataSource(intent.getStringExtra("path"));
			player.prepare();
		} catch (Exception e) {
			EdLog.e("Audio_Service", "can't play " + intent.getStringExtra("path") + ": " + e);
			player.release();
			player = null;
			return;
		}
		// A range that ends with the file completes before the watcher sees its end.
		player.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.seekTo(startTime);
				mp.start();
			}
		});
		player.seekTo(startTime);
		player.start();
		handler.postDelayed(watcher, WATCH_INTERVAL);
	}

	/**
	 * ms into the project; the range repeats, so it maps to start + ms modulo the range's length
	 * (an empty range stays at its start).
	 */
	public void SeekAudio(int ms) {
		if (player != null) {
			int length = endTime - startTime;
			player.seekTo(length > 0 ? startTime + ms % length : startTime);
		}
	}

	public void pauseAudioService() {
		if (player != null) {
			player.pause();
		}
	}

	public void resumeAudioService() {
		if (player != null) {
			player.start();
		}
	}

	public void setVolume(float left, float right) {
		if (player != null) {
			player.setVolume(left, right);
		}
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(watcher);
		if (player != null) {
			player.release();
			player = null;
		}
		super.onDestroy();
	}
}
