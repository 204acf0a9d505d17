/*
 * Wraps the InstaCamRenderer view from the host activity's layout and passes lifecycle, visibility
 * and render requests to it. initSurfaceRender must be called first: until then mRenderer is null,
 * so getRenderView returns null and the other forwarding methods throw NullPointerException.
 * Filter mode and device orientation are written into one InstaCamData object, which
 * initSurfaceRender hands to the renderer.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;

import com.example.XVideo.IceCream.InstaCamData;
import com.example.XVideo.IceCream.InstaCamRenderer;
import com.movisoft.videoeditor.R;
import com.obsavel.videoeditor.tool.EdLog;

public class SurfaceRenderNew { 
	private SharedPreferences mPreferences						= null;
    private InstaCamRenderer mRenderer             					= null;
	private Context mContext;
    /**
     * Given to the renderer in initSurfaceRender; setFilterMode and the orientation listener write
     * into this same object.
     */
    private final InstaCamData mSharedData         					= new InstaCamData();
	private EditorActivity.RendererObserver mObserverRenderer;    
	public SurfaceRenderNew(Context context, EditorActivity.RendererObserver observ) 
	{ 
		mContext = context;
		mObserverRenderer = observ;
	}

	public SurfaceView getRenderView(){
		return mRenderer;
	}
	
	public void requestRender() 
    {
		mRenderer.requestRender();
    }
    
	
	public void setFilterMode(int mode){
		mSharedData.mFilter = mode;
	}
	
	public void onPause(){
		EdLog.e("VIDEOEDIT","SurfaceRender onPause");
		mRenderer.onPause();  
	}
	
	public void makeVisible(boolean requestVisible) {
		
		if (requestVisible){
			EdLog.e("VIDEOEDIT","SurfaceRender makeVisible true");
       		mRenderer.setVisibility(View.VISIBLE);
		}
        else{
        	EdLog.e("VIDEOEDIT","SurfaceRender makeVisible false");
        	mRenderer.setVisibility(View.GONE);
        }
        
	}

	/**
	 * Unlike onResume, this clears the screen buffer before resuming, so no earlier frame is left
	 * on screen.
	 */
	public void onResumeReset(){
		mRenderer.cleanScreenBuffer();
		mRenderer.onResume();
	}

    public void onResume(){
    	EdLog.e("VIDEOEDIT","SurfaceRender onResume");
    	mRenderer.onResume();
    }
    
    public void initSurfaceRender(){
    	// mContext must be an Activity whose layout contains instacam_renderer, otherwise the cast
    	// or a later call fails.
    	mRenderer=(InstaCamRenderer) ((Activity) mContext).findViewById(R.id.instacam_renderer);
		mRenderer.setVisibility(View.VISIBLE);
		// The preview aspect ratio starts at 1:1 on both axes before the shared data is attached.
		mSharedData.mAspectRatioPreview[0] = 1.0f;
		mSharedData.mAspectRatioPreview[1] = 1.0f;
		mRenderer.setSharedData(mSharedData);
		mRenderer.setObserver(mObserverRenderer);
    }
    
    public void getLocationOfSurface(int[] location){
		mRenderer.getLocationOnScreen(location);
	}
    
    
    private class OrientationObserver extends OrientationEventListener
	{
		public OrientationObserver(final Context context)
		{
			super(context, SensorManager.SENSOR_DELAY_NORMAL);
			// Disabled right after creation, so no orientation events arrive until enable is
			// called.
			disable();
		}
		
		/**
		 * Worked example: 314 becomes (314 + 45) / 90 * 90 = 270, and 350 becomes 360, which the
		 * modulo turns into 0.
		 */
		@Override
		public void onOrientationChanged(int orientation)
		{
			// round to closest 90 degrees
			// adding 45 and dividing by 90 will round towards closest 90 step
			orientation = ((orientation + (90 / 2)) / 90) * 90;
			// orientation is range from [0..360)
			orientation = orientation % 360;
			// Shared data is written only when the rounded step changes, so movement inside one 90
			// degree band leaves it untouched.
			if (orientation != mSharedData.mOrientationDevice)
			{
				// handle possible wrapping
				int previous = mSharedData.mOrientationDevice;
				if (Math.abs(orientation - previous) > 180)
				{
					if (orientation > previous)
						previous += 360;
					else
						previous -= 360;
				}
				
				mSharedData.mOrientationDevice = orientation;
			}
		}
	}
    
}
