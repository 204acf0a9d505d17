/*
 * Media type codes that a clip's mediaType holds: 0 video, 1 photo.
 */
package org.xvideo.videoeditor.database;

public class VideoEditData {
	public static final int VIDEO_TYPE = 0;
	public static final int IMAGE_TYPE = 1;
}
