package org.xvideo.videoeditor.database;

import java.io.Serializable;

/** Background music: a file and the range of it that plays, in ms. */
public class SoundEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String path;
	public int start_time;
	public int end_time;
	public int duration;
}
