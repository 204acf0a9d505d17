package org.xvideo.videoeditor.database;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The project: its clips in order, the current clip of the preview, the background music, the
 * volumes and the export settings. Intents carry it between the screens.
 */
public class MediaDatabase implements Serializable {
	private static final long serialVersionUID = 1L;
	/** Volume of the clips' own sound. */
	public float f_video = 1.0f;
	/** Volume of the background music. */
	public float f_music = 1.0f;
	/** Set when the current clip changes, so the editor recomputes where the clip starts. */
	public boolean isExecution;

	private final ArrayList<MediaClip> clipArray = new ArrayList<MediaClip>();
	private int currentClip;
	private SoundEntity bgm;
	private int musicCutMode;
	private boolean musicLoop;
	private int outputQuality;
	private int outputWidth;
	private int displayWidth;
	private int displayHeight;

	public ArrayList<MediaClip> getClipArray() {
		return clipArray;
	}

	/** Adds a clip at the end; a photo lasts duration ms, a video's duration is its length. */
	public MediaClip addClip(String path, int mediaType, int duration) {
		MediaClip clip = new MediaClip();
		clip.index = clipArray.size();
		clip.path = path;
		clip.mediaType = mediaType;
		clip.duration = duration;
		clipArray.add(clip);
		return clip;
	}

	/** Removes a clip; the current clip stays the same one, or the one that takes its place. */
	public void removeClip(int position) {
		clipArray.remove(position);
		for (int i = position; i < clipArray.size(); i++) {
			clipArray.get(i).index = i;
		}
		if (position < currentClip) {
			currentClip--;
		}
	}

	/** The current clip, or null past the last. */
	public MediaClip getClip() {
		return currentClip < clipArray.size() ? clipArray.get(currentClip) : null;
	}

	public void setCurrentClip(int index) {
		currentClip = index;
	}

	public void setToNextClip() {
		currentClip++;
	}

	public int getCurrentClipIndex() {
		return currentClip;
	}

	/** Length of the whole project in ms. */
	public int getTotalDuration() {
		return getPreviousClipsDuration(clipArray.size());
	}

	/** Where clip index starts in the project, in ms. */
	public int getDuration(int index) {
		return getPreviousClipsDuration(index);
	}

	/** Sum of the clips before index: videos by their trim, photos by their duration. */
	public int getPreviousClipsDuration(int index) {
		int total = 0;
		for (int i = 0; i < index && i < clipArray.size(); i++) {
			total += clipArray.get(i).getAvailableDuration();
		}
		return total;
	}

	public SoundEntity getBGM() {
		return bgm;
	}

	public void addBGM(String path, int start, int end, int duration, boolean loop) {
		bgm = new SoundEntity();
		bgm.path = path;
		bgm.start_time = start;
		bgm.end_time = end;
		bgm.duration = duration;
		musicLoop = loop;
	}

	public void updateBGM(SoundEntity entity) {
		bgm = entity;
	}

	public void deleteBGM(SoundEntity entity) {
		if (bgm == entity) {
			bgm = null;
		}
	}

	/** whole0OrCut1: 0 plays the whole file, 1 its cut range; loop 1 repeats it to the end. */
	public void setBackgroundMusicParam(int whole0OrCut1, int loop) {
		musicCutMode = whole0OrCut1;
		musicLoop = loop == 1;
	}

	public boolean isMusicLoop() {
		return musicLoop;
	}

	/** Before export: music set to play whole gets the whole file as its range. */
	public void updateTrimMusicInfo() {
		if (bgm != null && musicCutMode == 0) {
			bgm.start_time = 0;
			bgm.end_time = bgm.duration;
		}
	}

	/** 1 exports at the higher quality, 0 at the lower. */
	public void setOutputQuality(int quality) {
		outputQuality = quality;
	}

	public int getOutputQuality() {
		return outputQuality;
	}

	/** The export's frame takes the display's shape, so only the width is kept. */
	public void setOutputWidthHeight(int width, int height) {
		outputWidth = width;
	}

	public int getOutputWidth() {
		return outputWidth;
	}

	public void setDisplaySize(int width, int height) {
		displayWidth = width;
		displayHeight = height;
	}

	public int getDisplayWidth() {
		return displayWidth;
	}

	public int getDisplayHeight() {
		return displayHeight;
	}

	/** -1 when there is nothing to export. */
	public int getConvertType() {
		return clipArray.isEmpty() ? -1 : 0;
	}
}
