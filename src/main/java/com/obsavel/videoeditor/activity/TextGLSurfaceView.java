package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;

import org.stagex.danmaku.player.AbsMediaPlayer;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.TextEntity;

// SKELETON: to be implemented
public class TextGLSurfaceView extends View {
	public TextGLSurfaceView(Context context) { super(context); }
	public void ResetMediaPlayer(AbsMediaPlayer mp, MediaClip clip) { }
	public void SetSurfaceView(SurfaceView surface, AbsMediaPlayer mp, int fullWidth, int fullHeight,
			int screenWidth, int screenHeight, int x, int y, int displayWidth, int displayHeight) { }
	public void setVideoWidthHeight(int width, int height, int rotate) { }
	public void setCurTimestamp(int ms) { }
	public void requestDefaultRender() { }
	public void requestForceRender(TextEntity text) { }
	public void requestMoveRender() { }
	public void resetTextRenderState() { }
	public void releaseRenderBitmap() { }
	public int isUpdateBlocking() { return 0; }
	public int[] getCenterPosition() { return new int[2]; }
	public int[] getScreenSize() { return new int[4]; }
	public int[] getVideoSize() { return new int[2]; }
	public int checkTextParamValid(TextEntity text) { return 1; }
}
