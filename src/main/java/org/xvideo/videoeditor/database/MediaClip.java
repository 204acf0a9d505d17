package org.xvideo.videoeditor.database;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import ljh.opengl.command.GLFont;

/** One clip of the project: a video or a photo, with its trim, sound and subtitles. */
public class MediaClip implements Serializable {
	private static final long serialVersionUID = 1L;
	/** Position in the project. */
	public int index;
	public String path;
	public int mediaType;
	/** Length in ms: the file's for a video, the display time for a photo. */
	public int duration;
	public float local_min;
	public float local_max;

	private int trimStartTime;
	private int trimEndTime;
	private int outputDuration;
	private int muteMode;
	private int filterMode;
	private int width;
	private int height;
	private int videoRotation;
	private final ArrayList<TextEntity> textList = new ArrayList<TextEntity>();

	public int getTrimStartTime() {
		return trimStartTime;
	}

	/** 0 when the end is not trimmed. */
	public int getTrimEndTime() {
		return trimEndTime;
	}

	public void updateTrimDuration(int start, int end) {
		trimStartTime = start;
		trimEndTime = end;
	}

	/** The trimmed length, or the rest of the file when the end is not trimmed. */
	public int getAvailableDuration() {
		if (trimEndTime > 0) {
			return trimEndTime - trimStartTime;
		}
		return duration - trimStartTime;
	}

	public void setOutputDuration(int outputDuration) {
		this.outputDuration = outputDuration;
	}

	public int getMuteMode() {
		return muteMode;
	}

	public void setMuteMode(int muteMode) {
		this.muteMode = muteMode;
	}

	public int getFilterMode() {
		return filterMode;
	}

	public void setFilterMode(int filterMode) {
		this.filterMode = filterMode;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getVideoRotation() {
		return videoRotation;
	}

	public void setVideoRealWH(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** The texts in start-time order. */
	public ArrayList<TextEntity> getTextList() {
		return textList;
	}

	/**
	 * Adds a text over start..end, measured at its size, or returns null when that range overlaps
	 * a text already on the clip.
	 */
	public TextEntity AddText(String title, int size, int color, int centerX, int centerY, int rotate,
			int areaLeft, int areaTop, int areaWidth, int areaHeight, int videoWidth, int videoHeight,
			int start, int end) {
		int nextId = 1;
		for (TextEntity text : textList) {
			if (start < text.end_time && end > text.start_time) {
				return null;
			}
			nextId = Math.max(nextId, text.TextId + 1);
		}
		TextEntity text = new TextEntity();
		text.TextId = nextId;
		text.title = title;
		text.size = size;
		text.color = color;
		text.offset_x = centerX;
		text.offset_y = centerY;
		text.rotate = rotate;
		text.area_left = areaLeft;
		text.area_top = areaTop;
		text.area_width = areaWidth;
		text.area_height = areaHeight;
		text.video_width = videoWidth;
		text.video_height = videoHeight;
		text.start_time = start;
		text.end_time = end;
		int[] wh = GLFont.getTextWidthHeight(title, size);
		text.text_width = wh[0];
		text.text_height = wh[1];
		textList.add(text);
		sortTexts();
		return text;
	}

	public void updateText(TextEntity text) {
		for (int i = 0; i < textList.size(); i++) {
			if (textList.get(i).TextId == text.TextId) {
				textList.set(i, text);
			}
		}
		sortTexts();
	}

	/** The text whose start..end holds ms, or null. */
	public TextEntity findText(int ms) {
		for (TextEntity text : textList) {
			if (text.start_time <= ms && ms <= text.end_time) {
				return text;
			}
		}
		return null;
	}

	public void deleteText(TextEntity text) {
		for (int i = 0; i < textList.size(); i++) {
			if (textList.get(i).TextId == text.TextId) {
				textList.remove(i);
				return;
			}
		}
	}

	/** The gaps between the texts over the clip, each as "start" and "end" ms. */
	public ArrayList<HashMap<String, String>> getBlankRegion() {
		ArrayList<HashMap<String, String>> regions = new ArrayList<HashMap<String, String>>();
		int from = 0;
		for (TextEntity text : textList) {
			addRegion(regions, from, text.start_time);
			from = Math.max(from, text.end_time);
		}
		addRegion(regions, from, getAvailableDuration());
		return regions;
	}

	private static void addRegion(ArrayList<HashMap<String, String>> regions, int start, int end) {
		if (end > start) {
			HashMap<String, String> region = new HashMap<String, String>();
			region.put("start", String.valueOf(start));
			region.put("end", String.valueOf(end));
			regions.add(region);
		}
	}

	private void sortTexts() {
		Collections.sort(textList, new Comparator<TextEntity>() {
			@Override
			public int compare(TextEntity lhs, TextEntity rhs) {
				return Integer.compare(lhs.start_time, rhs.start_time);
			}
		});
	}
}
