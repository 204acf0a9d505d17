package com.example.XVideo.IceCream;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Stand-in for the RenderScript filter renderer (a GL renderer), which the editor keeps switched
 * off: a plain SurfaceView that keeps its settings and renders nothing.
 */
public class InstaCamRenderer extends SurfaceView {
	public interface Observer {
		void onSurfaceTextureCreated(SurfaceTexture surfaceTexture);
	}

	private InstaCamData mSharedData;
	private Observer mObserver;

	public InstaCamRenderer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSharedData(InstaCamData sharedData) {
		mSharedData = sharedData;
	}

	public void setObserver(Observer observer) {
		mObserver = observer;
	}

	public void requestRender() {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void cleanScreenBuffer() {
	}
}
