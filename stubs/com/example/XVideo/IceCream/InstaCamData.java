package com.example.XVideo.IceCream;

/** Stand-in for the RenderScript filter renderer's shared settings. */
public class InstaCamData {
	public int mFilter;
	public final float[] mAspectRatioPreview = new float[2];
	public int mOrientationDevice;
}
