package com.obsavel.videoeditor.activity;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

// SKELETON: to be implemented
public class AudioService extends Service {
	public class AudioBinder extends Binder {
		public AudioService getService() { return AudioService.this; }
	}

	@Override public IBinder onBind(Intent intent) { return new AudioBinder(); }
	public void SeekAudio(int ms) { }
	public void pauseAudioService() { }
	public void resumeAudioService() { }
	public void setVolume(float left, float right) { }
}
