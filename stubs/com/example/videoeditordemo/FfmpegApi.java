package com.example.videoeditordemo;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Stand-in for the native FFmpeg library's media probe: reads a file's video size and rotation
 * with Debian's ffprobe.
 */
public class FfmpegApi {
	/** {width, height, rotation in degrees clockwise}; {0, 0, 0} when the file can't be read. */
	public static int[] getVideoRealWidthHeight(String path) {
		int[] result = new int[3];
		try {
			Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0",
					"-show_entries", "stream=width,height:stream_tags=rotate:stream_side_data=rotation",
					"-of", "default=noprint_wrappers=1", path).redirectErrorStream(true).start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] kv = line.split("=", 2);
				if (kv.length < 2 || !kv[1].trim().matches("-?\\d+")) {
					continue;
				}
				int value = Integer.parseInt(kv[1].trim());
				if (kv[0].equals("width")) {
					result[0] = value;
				} else if (kv[0].equals("height")) {
					result[1] = value;
				} else if (kv[0].equals("TAG:rotate")) {
					result[2] = ((value % 360) + 360) % 360;
				} else if (kv[0].equals("rotation")) {
					// The display matrix turns counter-clockwise.
					result[2] = ((-value % 360) + 360) % 360;
				}
			}
			p.waitFor();
		} catch (Exception e) {
			return new int[3];
		}
		return result;
	}
}
