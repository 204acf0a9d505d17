package org.stagex.danmaku.player;

import android.view.Surface;
import android.view.SurfaceHolder;

// SKELETON: to be implemented
public class DefMediaPlayer extends AbsMediaPlayer {
	@Override public boolean setDataSource(String path) { return true; }
	@Override public void prepareAsync() { }
	@Override public void reset() { }
	@Override public void release() { }
	@Override public void start() { }
	@Override public void pause() { }
	@Override public boolean isPlaying() { return false; }
	@Override public void seekTo(int ms) { }
	@Override public void seekToExtra(int ms) { }
	@Override public int getDuration() { return 0; }
	@Override public void setDuration(int ms) { }
	@Override public void setDisplay(SurfaceHolder holder) { }
	@Override public void setDisplaySurface(Surface surface) { }
	@Override public void setAudioStreamType(int streamType) { }
	@Override public void setMute(int mute, int volume) { }
	@Override public void setVolume(float left, float right) { }
	@Override public void setTimerStop(boolean stop) { }
	@Override public void setSurfaceSize(int width, int height) { }
}
