package com.example.videoeditordemo;

// SKELETON: to be implemented
public class FfmpegApi {
	public static int[] getVideoRealWidthHeight(String path) { return new int[3]; }
}
