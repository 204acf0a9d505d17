/*
 * Defines one playback contract that a video player and a photo player both fulfil, so callers
 * drive either kind of clip through the same calls. A factory picks the subclass by type. The
 * caller then registers listeners, sets a data source, calls prepareAsync and starts playback once
 * the prepared callback arrives. Subclasses read the protected listener fields directly and invoke
 * them as events happen. Each event has one listener slot, and a later setter replaces the earlier
 * listener.
 */
package org.stagex.danmaku.player;

import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * A player of one clip. Its events go to the listeners set on it; times are ms into the file.
 */
public abstract class AbsMediaPlayer {

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(AbsMediaPlayer mp, int percent);
	}

	public interface OnCompletionListener {
		void onCompletion(AbsMediaPlayer mp);
	}

	public interface OnErrorListener {
		/**
		 * The result is handed back to MediaPlayer by the video player; returning false there lets
		 * MediaPlayer go on to call its completion listener.
		 */
		boolean onError(AbsMediaPlayer mp, int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(AbsMediaPlayer mp, int what, int extra);
	}

	public interface OnPreparedListener {
		void onPrepared(AbsMediaPlayer mp);
	}

	public interface OnProgressUpdateListener {
		/**
		 * time and length are in ms: the video player sends MediaPlayer's current position and
		 * duration, and the photo player sends its clock position and set duration.
		 */
		void onProgressUpdate(AbsMediaPlayer mp, int time, int length);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChangedListener(AbsMediaPlayer mp, int width, int height);
	}

	public interface OnImageSizeChangedListener {
		/**
		 * rotate is in degrees, one of 0, 90, 180 or 270, taken from the photo's EXIF orientation.
		 */
		void onImageSizeChangedListener(AbsMediaPlayer mp, int width, int height, int rotate);
	}

	public interface OnOutOfMemoryErrorListener {
		void onOutOfMemoryError(AbsMediaPlayer mp);
	}

	/**
	 * Null until set; every shown subclass checks a field for null before calling it, so an event
	 * with no listener is simply dropped.
	 */
	protected OnBufferingUpdateListener mOnBufferingUpdateListener;
	protected OnCompletionListener mOnCompletionListener;
	protected OnErrorListener mOnErrorListener;
	protected OnInfoListener mOnInfoListener;
	protected OnPreparedListener mOnPreparedListener;
	protected OnProgressUpdateListener mOnProgressUpdateListener;
	protected OnVideoSizeChangedListener mOnVideoSizeChangedListener;
	protected OnImageSizeChangedListener mOnImageSizeChangedListener;
	protected OnOutOfMemoryErrorListener mOnOutOfMemoryErrorListener;

	/** 0 plays a video, 2 shows a photo. */
	public static AbsMediaPlayer getMediaPlayerNew(int type) {
		// Only type 2 yields the photo player; 0 and every other value, unknown ones included, get
		// the video player.
		if (type == 2) {
			return new PicMediaPlayer();
		}
		return new DefMediaPlayer();
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	public void setOnInfoListener(OnInfoListener listener) {
		mOnInfoListener = listener;
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnProgressUpdateListener(OnProgressUpdateListener listener) {
		mOnProgressUpdateListener = listener;
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		mOnVideoSizeChangedListener = listener;
	}

	public void setOnImageSizeChangedListener(OnImageSizeChangedListener listener) {
		mOnImageSizeChangedListener = listener;
	}

	public void setOnOutOfMemoryErrorListener(OnOutOfMemoryErrorListener listener) {
		mOnOutOfMemoryErrorListener = listener;
	}

	/** False when the file can't be opened. */
	public abstract boolean setDataSource(String path);

	/**
	 * Readiness is reported through the prepared listener, not by returning, so start belongs
	 * after that callback.
	 */
	public abstract void prepareAsync();

	public abstract void reset();

	public abstract void release();

	public abstract void start();

	public abstract void pause();

	public abstract boolean isPlaying();

	/**
	 * Plain seek; the video player may land on a key frame, while seekToExtra asks for the exact
	 * frame.
	 */
	public abstract void seekTo(int ms);

	/** Seeks and also shows the frame there while paused. */
	public abstract void seekToExtra(int ms);

	public abstract int getDuration();

	/** How long a photo shows, in ms. */
	public abstract void setDuration(int ms);

	public abstract void setDisplay(SurfaceHolder holder);

	public abstract void setDisplaySurface(Surface surface);

	public abstract void setAudioStreamType(int streamType);

	/** setMute(1, 0) mutes; setMute(0, volume) unmutes. */
	public abstract void setMute(int mute, int volume);

	public abstract void setVolume(float left, float right);

	/** true stops the progress reports. */
	public abstract void setTimerStop(boolean stop);

	/** The size the picture is drawn at. */
	public abstract void setSurfaceSize(int width, int height);
}
