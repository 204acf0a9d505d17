/*
 * Wraps one android.media.MediaPlayer, created with the object and never replaced, and adapts its
 * callbacks to the AbsMediaPlayer listeners. Progress comes from a self-reposting runnable on a
 * main-thread handler: start posts it, and it then reports position and duration every 250 ms.
 * Only setTimerStop(true) or release ends the loop, so a paused clip keeps reporting. Mute and
 * volume share state, so a volume set while muted waits until the clip is unmuted.
 */
package org.stagex.danmaku.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Plays a video through android.media.MediaPlayer and reports its progress while its timer runs,
 * paused or playing.
 */
public class DefMediaPlayer extends AbsMediaPlayer {
	/**
	 * Milliseconds between progress reports.
	 */
	private static final int PROGRESS_INTERVAL = 250;
	private final MediaPlayer mMediaPlayer = new MediaPlayer();
	/**
	 * Bound to the main looper, so progress callbacks run on the UI thread whichever thread calls
	 * start.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mTimerStop;
	/**
	 * Set by setMute; while true, setVolume only stores the levels.
	 */
	private boolean mMuted;
	private float mVolumeLeft = 1.0f;
	private float mVolumeRight = 1.0f;

	private final Runnable mProgress = new Runnable() {
		@Override
		public void run() {
			// Returning without reposting ends the loop; start clears the flag and posts the
			// runnable again.
			if (mTimerStop) {
				return;
			}
			if (mOnProgressUpdateListener != null) {
				mOnProgressUpdateListener.onProgressUpdate(DefMediaPlayer.this,
						mMediaPlayer.getCurrentPosition(), mMediaPlayer.getDuration());
			}
			// Reposting regardless of play state keeps reports coming while paused, with an
			// unchanged position.
			mHandler.postDelayed(this, PROGRESS_INTERVAL);
		}
	};

	public DefMediaPlayer() {
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(DefMediaPlayer.this);
				}
			}
		});
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(DefMediaPlayer.this);
				}
			}
		});
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// With no listener the error counts as unhandled and false goes back to
				// MediaPlayer.
				return mOnErrorListener != null
						&& mOnErrorListener.onError(DefMediaPlayer.this, what, extra);
			}
		});
		mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				return mOnInfoListener != null
						&& mOnInfoListener.onInfo(DefMediaPlayer.this, what, extra);
			}
		});
		mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if (mOnBufferingUpdateListener != null) {
					mOnBufferingUpdateListener.onBufferingUpdate(DefMediaPlayer.this, percent);
				}
			}
		});
		mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				if (mOnVideoSizeChangedListener != null) {
					mOnVideoSizeChangedListener.onVideoSizeChangedListener(DefMediaPlayer.this,
							width, height);
				}
			}
		});
	}

	@Override
	public boolean setDataSource(String path) {
		try {
			mMediaPlayer.setDataSource(path);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void prepareAsync() {
		mMediaPlayer.prepareAsync();
	}

	@Override
	public void reset() {
		mMediaPlayer.reset();
	}

	@Override
	public void release() {
		// The timer stops first so the runnable never queries a released MediaPlayer.
		setTimerStop(true);
		mMediaPlayer.release();
	}

	/** Starts playing and the progress reports. */
	@Override
	public void start() {
		mMediaPlayer.start();
		mTimerStop = false;
		// Removing before posting keeps a single loop when start is called repeatedly; without it
		// each call would add another chain and multiply the reports.
		mHandler.removeCallbacks(mProgress);
		mHandler.post(mProgress);
	}

	@Override
	public void pause() {
		// Pausing only while playing avoids calling MediaPlayer.pause from a state where it is not
		// allowed, such as prepared but not yet started.
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	@Override
	public boolean isPlaying() {
		return mMediaPlayer.isPlaying();
	}

	@Override
	public void seekTo(int ms) {
		mMediaPlayer.seekTo(ms);
	}

	/** Seeks to the frame at ms itself, not the key frame before it, so a paused picture shows it. */
	@Override
	public void seekToExtra(int ms) {
		// SEEK_CLOSEST decodes up to the exact frame and needs API level 26 or higher.
		mMediaPlayer.seekTo(ms, MediaPlayer.SEEK_CLOSEST);
	}

	@Override
	public int getDuration() {
		return mMediaPlayer.getDuration();
	}

	/** A video lasts as long as its file. */
	@Override
	public void setDuration(int ms) {
	}

	@Override
	public void setDisplay(SurfaceHolder holder) {
		mMediaPlayer.setDisplay(holder);
	}

	@Override
	public void setDisplaySurface(Surface surface) {
		mMediaPlayer.setSurface(surface);
	}

	@Override
	public void setAudioStreamType(int streamType) {
		mMediaPlayer.setAudioStreamType(streamType);
	}

	@Override
	public void setMute(int mute, int volume) {
		// Only 1 mutes; any other value unmutes and restores the levels last given to setVolume,
		// 1.0 per channel by default.
		mMuted = mute == 1;
		if (mMuted) {
			mMediaPlayer.setVolume(0f, 0f);
		} else {
			mMediaPlayer.setVolume(mVolumeLeft, mVolumeRight);
		}
	}

	/** Kept while muted and applied when unmuted. */
	@Override
	public void setVolume(float left, float right) {
		// Example: after setMute(1, 0), setVolume(0.5f, 0.5f) stores 0.5 and stays silent, and a
		// later setMute(0, x) applies 0.5 to both channels.
		mVolumeLeft = left;
		mVolumeRight = right;
		if (!mMuted) {
			mMediaPlayer.setVolume(left, right);
		}
	}

	@Override
	public void setTimerStop(boolean stop) {
		// false only clears the flag; the loop resumes on the next start, not here.
		mTimerStop = stop;
		if (stop) {
			mHandler.removeCallbacks(mProgress);
		}
	}

	/** MediaPlayer scales the video to its surface itself. */
	@Override
	public void setSurfaceSize(int width, int height) {
	}
}
