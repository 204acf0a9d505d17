package org.stagex.danmaku.helper;

import java.util.Locale;

public class SystemUtility {
	/** ms as "mm:ss", or "h:mm:ss" from an hour up. */
	public static String getTimeString(int ms) {
		int seconds = ms / 1000;
		int hours = seconds / 3600;
		int minutes = seconds / 60 % 60;
		seconds %= 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}
}
