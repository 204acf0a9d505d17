/*
 * Plays a still image as if it were a clip: setDataSource decodes the file once into a bitmap, and
 * playback is a clock whose position is uptime minus a start time. A main-thread runnable advances
 * the position every 100 ms, reports it, and fires completion once when the duration is reached.
 * Drawing goes through a locked SurfaceHolder canvas whenever the holder, the surface size or an
 * exact seek changes. setDuration should come before seeks and start, because every position is
 * clamped to the duration.
 */
package org.stagex.danmaku.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Shows a photo for its duration: draws it scaled to the surface size, reports the time shown as
 * progress while its timer runs (a paused photo its held position), and completes when the
 * duration is reached.
 */
public class PicMediaPlayer extends AbsMediaPlayer {
	/**
	 * Milliseconds between ticks, which also bounds how late completion can arrive after the
	 * duration is reached.
	 */
	private static final int PROGRESS_INTERVAL = 100;
	/** Photos are decoded no larger than this on their long side. */
	private static final int MAX_DECODE_SIDE = 1920;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private SurfaceHolder mHolder;
	private Bitmap mBitmap;
	/**
	 * Degrees from EXIF: 0, 90, 180 or 270.
	 */
	private int mRotate;
	/**
	 * 0 until setDuration; with 0 every position clamps to 0 and a started photo completes on its
	 * first tick.
	 */
	private int mDuration;
	/**
	 * Held position in ms; it is authoritative while paused and recomputed from mStartTime while
	 * playing.
	 */
	private int mPosition;
	/**
	 * Uptime at which position 0 would have been, so position = now - mStartTime.
	 */
	private long mStartTime;
	private boolean mPlaying;
	private boolean mTimerStop;
	private int mSurfaceWidth;
	private int mSurfaceHeight;

	private final Runnable mProgress = new Runnable() {
		@Override
		public void run() {
			if (mTimerStop) {
				return;
			}
			if (mPlaying) {
				// Clamped so the report never passes the duration even when a tick runs late.
				mPosition = (int) Math.min(SystemClock.uptimeMillis() - mStartTime, mDuration);
			}
			if (mOnProgressUpdateListener != null) {
				mOnProgressUpdateListener.onProgressUpdate(PicMediaPlayer.this, mPosition, mDuration);
			}
			// Clearing mPlaying first makes completion fire once; the loop then keeps reporting
			// the held position until the timer is stopped.
			if (mPlaying && mPosition >= mDuration) {
				mPlaying = false;
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(PicMediaPlayer.this);
				}
			}
			mHandler.postDelayed(this, PROGRESS_INTERVAL);
		}
	};

	/** Decodes the photo and shows it from 0; false when it can't be decoded. */
	@Override
	public boolean setDataSource(String path) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first pass reads only the dimensions, without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int width = options.outWidth;
			int height = options.outHeight;
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			// Example: a 4000x3000 photo gives 4000/1 and 4000/2 = 2000, both above 1920, then
			// 4000/4 = 1000, so inSampleSize is 4 and the bitmap is about 1000x750.
			while (Math.max(width, height) / options.inSampleSize > MAX_DECODE_SIDE) {
				options.inSampleSize *= 2;
			}
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap == null) {
				return false;
			}
			// The old bitmap is recycled only after the new one decodes, so a failed load leaves
			// the previous photo in place.
			if (mBitmap != null) {
				mBitmap.recycle();
			}
			mBitmap = bitmap;
			mRotate = readRotation(path);
			seekTo(0);
			if (mOnImageSizeChangedListener != null) {
				// Reports the file's full size from the bounds pass, not the subsampled bitmap's.
				mOnImageSizeChangedListener.onImageSizeChangedListener(this, width, height, mRotate);
			}
			draw();
			return true;
		} catch (OutOfMemoryError e) {
			if (mOnOutOfMemoryErrorListener != null) {
				mOnOutOfMemoryErrorListener.onOutOfMemoryError(this);
			}
			return false;
		}
	}

	private static int readRotation(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
				// Only the three pure rotations map to degrees; mirrored and other orientations
				// fall to 0.
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (Exception e) {
			// EXIF that can't be read counts as upright.
			return 0;
		}
	}

	/** Draws the photo, turned upright, fitted into the surface size. */
	private void draw() {
		if (mHolder == null || mBitmap == null) {
			return;
		}
		// lockCanvas gives null while the surface is not ready, and drawing is then skipped.
		Canvas canvas = mHolder.lockCanvas();
		if (canvas == null) {
			return;
		}
		// A size from setSurfaceSize wins; 0 or less falls back to the canvas size.
		int width = mSurfaceWidth > 0 ? mSurfaceWidth : canvas.getWidth();
		int height = mSurfaceHeight > 0 ? mSurfaceHeight : canvas.getHeight();
		boolean turned = mRotate == 90 || mRotate == 270;
		// For quarter turns the bitmap's sides swap before fitting.
		float imageWidth = turned ? mBitmap.getHeight() : mBitmap.getWidth();
		float imageHeight = turned ? mBitmap.getWidth() : mBitmap.getHeight();
		// Example: a 1000x750 bitmap turned 90 fits as 750x1000, so on a 1080x1920 surface scale =
		// min(1.44, 1.92) = 1.44.
		float scale = Math.min(width / imageWidth, height / imageHeight);
		Matrix matrix = new Matrix();
		// Order matters: centre the bitmap on the origin, rotate about that point, scale, then
		// move to the surface centre, leaving black bars on the axis with room to spare.
		matrix.postTranslate(-mBitmap.getWidth() / 2f, -mBitmap.getHeight() / 2f);
		matrix.postRotate(mRotate);
		matrix.postScale(scale, scale);
		matrix.postTranslate(width / 2f, height / 2f);
		canvas.drawColor(Color.BLACK);
		canvas.drawBitmap(mBitmap, matrix, null);
		mHolder.unlockCanvasAndPost(canvas);
	}

	@Override
	public void prepareAsync() {
		// Posting makes prepared arrive later on the main thread, as with a real asynchronous
		// prepare, never inside the caller's own call.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(PicMediaPlayer.this);
				}
			}
		});
	}

	@Override
	public void reset() {
		// The bitmap and the progress loop stay; only playback and position go back to the start.
		pause();
		mPosition = 0;
	}

	@Override
	public void release() {
		setTimerStop(true);
		mPlaying = false;
		mHolder = null;
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	/** Plays on from the current position; a running player keeps its time. */
	@Override
	public void start() {
		if (!mPlaying) {
			mPlaying = true;
			// Back-dating the start time resumes from the held position; paused at 1500 ms, start
			// sets mStartTime to now minus 1500.
			mStartTime = SystemClock.uptimeMillis() - mPosition;
		}
		mTimerStop = false;
		mHandler.removeCallbacks(mProgress);
		mHandler.post(mProgress);
	}

	@Override
	public void pause() {
		if (mPlaying) {
			// Freezes the clock at the current, clamped position.
			mPosition = (int) Math.min(SystemClock.uptimeMillis() - mStartTime, mDuration);
			mPlaying = false;
		}
	}

	@Override
	public boolean isPlaying() {
		return mPlaying;
	}

	@Override
	public void seekTo(int ms) {
		// Clamped to 0..mDuration; while playing, resetting mStartTime moves the running clock as
		// well.
		mPosition = Math.max(0, Math.min(ms, mDuration));
		mStartTime = SystemClock.uptimeMillis() - mPosition;
	}

	@Override
	public void seekToExtra(int ms) {
		seekTo(ms);
		draw();
	}

	@Override
	public int getDuration() {
		return mDuration;
	}

	@Override
	public void setDuration(int ms) {
		mDuration = ms;
	}

	@Override
	public void setDisplay(SurfaceHolder holder) {
		// Drawing at once shows the photo as soon as a holder exists; a setDataSource made before
		// this drew nothing.
		mHolder = holder;
		draw();
	}

	/** A photo is drawn through a SurfaceHolder only. */
	@Override
	public void setDisplaySurface(Surface surface) {
	}

	/** A photo has no sound. */
	@Override
	public void setAudioStreamType(int streamType) {
	}

	@Override
	public void setMute(int mute, int volume) {
	}

	@Override
	public void setVolume(float left, float right) {
	}

	@Override
	public void setTimerStop(boolean stop) {
		// false only clears the flag; start is what posts the loop again.
		mTimerStop = stop;
		if (stop) {
			mHandler.removeCallbacks(mProgress);
		}
	}

	@Override
	public void setSurfaceSize(int width, int height) {
		// Redraws so the photo is fitted to the new size straight away.
		mSurfaceWidth = width;
		mSurfaceHeight = height;
		draw();
	}
}
