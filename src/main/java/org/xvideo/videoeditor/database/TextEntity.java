package org.xvideo.videoeditor.database;

import java.io.Serializable;

/**
 * A subtitle on a clip. Times are ms into the clip's trimmed part. The centre and the text sizes
 * are in the preview's pixels; the area fields keep the video area the text was placed in, so
 * export can place it in its own frame.
 */
public class TextEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public int TextId;
	public String title;
	public int size;
	/** Index into the subtitle colour list. */
	public int color;
	public int start_time;
	public int end_time;
	public int text_width;
	public int text_height;
	public String png_path;
	public int offset_x;
	public int offset_y;
	public int rotate;
	public int area_left;
	public int area_top;
	public int area_width;
	public int area_height;
	public int video_width;
	public int video_height;
}
