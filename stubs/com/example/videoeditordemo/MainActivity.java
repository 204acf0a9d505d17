/*
 * Turns the MediaDatabase into a single ffmpeg command line and runs it on a worker thread. The
 * frame width comes from the output width, or from the display width when the output width is
 * unset. The height follows the display's ratio, and both are rounded down to even numbers. Each
 * clip gets a scaled, padded video chain and either its own audio or silence. The chains are
 * concatenated, the subtitles are drawn over the result, and the background music is mixed in when
 * there is any. Each "out_time_us" progress line becomes a percent via microseconds / 10 / total
 * ms (5,000,000 with 10,000 ms total gives 50). That percent is posted to the main looper, where
 * it updates the dialog and the notification. The callback gets the output path only if it was set
 * before the run ends. On failure, the partial file is deleted, the notification is cancelled and
 * a toast is shown.
 */
package com.example.videoeditordemo;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.movisoft.videoeditor.R;
import com.obsavel.videoeditor.VideoEditorApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SerializeEditData;
import org.xvideo.videoeditor.database.SoundEntity;
import org.xvideo.videoeditor.database.TextEntity;
import org.xvideo.videoeditor.database.VideoEditData;

/**
 * Stand-in for the native FFmpeg export engine: it hands the project to Debian's ffmpeg (one run
 * with a filter graph) off the UI thread, with a progress dialog and a notification while it runs.
 */
public class MainActivity {
	public interface ExportCallback {
		void onComplete(String path);
	}

	private static final int NOTIFY_ID = 0x5e1;
	private static final String CHANNEL = "export";
	private static final String FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";

	public boolean mResultNoError;
	private final MediaDatabase mMediaDB;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private ExportCallback mCallback;
	private NotificationManager mNotificationManager;

	public MainActivity(Activity activity, int exportType, MediaDatabase mediaDB, SerializeEditData editData) {
		mMediaDB = mediaDB;
		mResultNoError = mediaDB != null && !mediaDB.getClipArray().isEmpty();
	}

	public void showExportDialog(final Activity activity) {
		final ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setTitle(R.string.editor_export);
		dialog.setMax(100);
		dialog.setCancelable(false);
		dialog.show();
		mNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL,
					activity.getString(R.string.editor_export), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(activity, CHANNEL);
		} else {
			builder = new Notification.Builder(activity);
		}
		builder.setSmallIcon(android.R.drawable.stat_sys_upload)
				.setContentTitle(activity.getString(R.string.editor_export)).setProgress(100, 0, false);
		mNotificationManager.notify(NOTIFY_ID, builder.build());

		File dir = new File(VideoEditorApplication.getVideoPath());
		dir.mkdirs();
		final String out = new File(dir, "video_"
				+ new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".mp4").getAbsolutePath();
		final int total = mMediaDB.getTotalDuration();
		final TypedArray colors = activity.getResources().obtainTypedArray(R.array.editor_text_colors);
		new Thread() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					List<String> cmd = buildCommand(colors, out);
					colors.recycle();
					Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
					BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
					String line;
					while ((line = reader.readLine()) != null) {
						if (line.startsWith("out_time_us=") && total > 0 && line.matches("out_time_us=\\d+")) {
							final int percent = (int) Math.min(100, Long.parseLong(line.substring(12)) / 10 / total);
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									dialog.setProgress(percent);
									builder.setProgress(100, percent, false);
									mNotificationManager.notify(NOTIFY_ID, builder.build());
								}
							});
						}
					}
					ok = p.waitFor() == 0;
				} catch (Exception e) {
					ok = false;
				}
				final boolean done = ok;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						if (done) {
							builder.setProgress(0, 0, false).setContentText(activity.getString(R.string.share_info1_1));
							mNotificationManager.notify(NOTIFY_ID, builder.build());
							if (mCallback != null) {
								mCallback.onComplete(out);
							}
						} else {
							new File(out).delete();
							deleNotifily();
							Toast.makeText(activity, R.string.export_output_faild, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}

	public void setOnExportCallback(ExportCallback callback) {
		mCallback = callback;
	}

	public void deleNotifily() {
		if (mNotificationManager != null) {
			mNotificationManager.cancel(NOTIFY_ID);
		}
	}

	/** One ffmpeg run: clips in order, fitted into the frame, texts drawn, sound mixed with the music. */
	private List<String> buildCommand(TypedArray colors, String out) {
		int w = mMediaDB.getOutputWidth() > 0 ? mMediaDB.getOutputWidth() : mMediaDB.getDisplayWidth();
		int h = w * mMediaDB.getDisplayHeight() / mMediaDB.getDisplayWidth();
		w = w / 2 * 2;
		h = h / 2 * 2;
		List<String> cmd = new ArrayList<String>(Arrays.asList("ffmpeg", "-y", "-nostdin", "-v", "error",
				"-nostats", "-progress", "pipe:1"));
		StringBuilder graph = new StringBuilder();
		StringBuilder concat = new StringBuilder();
		StringBuilder texts = new StringBuilder();
		ArrayList<MediaClip> clips = mMediaDB.getClipArray();
		for (int i = 0; i < clips.size(); i++) {
			MediaClip clip = clips.get(i);
			String d = sec(clip.getAvailableDuration());
			boolean photo = clip.mediaType == VideoEditData.IMAGE_TYPE;
			if (photo) {
				cmd.addAll(Arrays.asList("-loop", "1", "-framerate", "25", "-t", d, "-i", clip.path));
			} else {
				cmd.addAll(Arrays.asList("-ss", sec(clip.getTrimStartTime()), "-t", d, "-i", clip.path));
			}
			graph.append(String.format(Locale.US, "[%d:v]scale=%d:%d:force_original_aspect_ratio=decrease,"
					+ "pad=%d:%d:(ow-iw)/2:(oh-ih)/2,setsar=1,fps=25,format=yuv420p,trim=duration=%s,"
					+ "setpts=PTS-STARTPTS[v%d];", i, w, h, w, h, d, i));
			if (!photo && clip.getMuteMode() != 1 && hasAudio(clip.path)) {
				graph.append(String.format(Locale.US, "[%d:a]aformat=sample_rates=44100:channel_layouts=stereo,"
						+ "apad,atrim=duration=%s,asetpts=PTS-STARTPTS[a%d];", i, d, i));
			} else {
				graph.append(String.format(Locale.US, "anullsrc=r=44100:cl=stereo:d=%s[a%d];", d, i));
			}
			concat.append("[v").append(i).append("][a").append(i).append(']');
			int offset = mMediaDB.getPreviousClipsDuration(i);
			for (TextEntity text : clip.getTextList()) {
				float sx = (float) w / text.area_width;
				float sy = (float) h / text.area_height;
				texts.append(String.format(Locale.US, ",drawtext=fontfile=%s:expansion=none:text=%s:fontsize=%d:"
						+ "fontcolor=0x%06X:x=%d-text_w/2:y=%d-text_h/2:enable='between(t,%s,%s)'", FONT,
						escape(escape(text.title, "\\':"), "\\'[],;"), Math.max(1, Math.round(text.size * sy)),
						colors.getColor(text.color, Color.WHITE) & 0xFFFFFF,
						Math.round((text.offset_x - text.area_left) * sx), Math.round((text.offset_y - text.area_top) * sy),
						sec(offset + text.start_time), sec(offset + text.end_time)));
			}
		}
		graph.append(concat).append("concat=n=").append(clips.size()).append(":v=1:a=1[cv][ca];");
		graph.append("[cv]null").append(texts).append("[v];");
		graph.append(String.format(Locale.US, "[ca]volume=%.2f", mMediaDB.f_video));
		SoundEntity bgm = mMediaDB.getBGM();
		if (bgm != null) {
			int length = bgm.end_time - bgm.start_time;
			cmd.addAll(Arrays.asList("-ss", sec(bgm.start_time), "-t", sec(length), "-i", bgm.path));
			graph.append(String.format(Locale.US, "[va];[%d:a]aformat=sample_rates=44100:channel_layouts=stereo", clips.size()));
			if (mMediaDB.isMusicLoop()) {
				graph.append(",aloop=loop=-1:size=").append((long) length * 44100 / 1000);
			}
			graph.append(String.format(Locale.US, ",volume=%.2f[m];[va][m]amix=inputs=2:duration=first:normalize=0",
					mMediaDB.f_music));
		}
		graph.append("[a]");
		cmd.addAll(Arrays.asList("-filter_complex", graph.toString(), "-map", "[v]", "-map", "[a]",
				"-c:v", "libx264", "-preset", "veryfast",
				"-crf", mMediaDB.getOutputQuality() == 1 ? "20" : "28", "-c:a", "aac", "-movflags", "+faststart", out));
		return cmd;
	}

	private static boolean hasAudio(String path) {
		try {
			Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "a",
					"-show_entries", "stream=index", "-of", "csv=p=0", path).start();
			boolean found = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine() != null;
			p.waitFor();
			return found;
		} catch (Exception e) {
			return false;
		}
	}

	private static String sec(int ms) {
		return String.format(Locale.US, "%.3f", ms / 1000f);
	}

	/** Backslash before each of chars (filter option values and the graph each need a level). */
	private static String escape(String s, String chars) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (chars.indexOf(c) >= 0) {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
