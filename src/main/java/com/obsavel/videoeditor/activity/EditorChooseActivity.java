/*
 * Builds its screen in code: a Done button above a list of file names. Images are queried before
 * videos, and three parallel lists are filled in query order, so one list position indexes the
 * path, type and duration of the same item. A tap reads all three at that position and appends a
 * clip to the received project, which is sent back whole.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.movisoft.videoeditor.R;

import java.io.File;
import java.util.ArrayList;

import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

/**
 * Lists the device's photos and videos; each tap adds one to the project as a clip. Done or back
 * returns the project to the editor under "serializableImgData".
 */
public class EditorChooseActivity extends Activity {
	private static final int PHOTO_DURATION = 2000;
	private MediaDatabase mMediaDB;
	/**
	 * Entry i here, in types, in durations and in the shown names all describe the same media row.
	 */
	private final ArrayList<String> paths = new ArrayList<String>();
	private final ArrayList<Integer> types = new ArrayList<Integer>();
	private final ArrayList<Integer> durations = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller must pass the project under this key, because taps add clips to it directly.
		mMediaDB = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		Button done = new Button(this);
		done.setId(android.R.id.button1);
		done.setText(R.string.done);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnProject();
			}
		});
		layout.addView(done, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		readMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, VideoEditData.IMAGE_TYPE);
		readMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VideoEditData.VIDEO_TYPE);
		ArrayList<String> names = new ArrayList<String>();
		for (String path : paths) {
			names.add(new File(path).getName());
		}
		ListView listView = new ListView(this);
		listView.setId(android.R.id.list);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The screen stays open, so several clips can be added in one visit. Tapping the
				// same file twice adds it twice.
				mMediaDB.addClip(paths.get(position), types.get(position), durations.get(position));
			}
		});
		layout.addView(listView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);
	}

	/** Photos last PHOTO_DURATION ms; videos take MediaStore's duration. */
	private void readMedia(Uri uri, int mediaType) {
		boolean video = mediaType == VideoEditData.VIDEO_TYPE;
		String[] projection = video
				? new String[] { MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION }
				: new String[] { MediaStore.Images.Media.DATA };
		// With no selection or sort order, rows come in the provider's default order. A null
		// cursor adds nothing.
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			paths.add(cursor.getString(0));
			types.add(mediaType);
			// Column 1 exists only in the video projection, so images get the fixed photo length
			// instead.
			durations.add(video ? cursor.getInt(1) : PHOTO_DURATION);
		}
		cursor.close();
	}

	private void returnProject() {
		Intent data = new Intent();
		// The same project object goes back, now holding every added clip. RESULT_OK is set even
		// when nothing was added.
		data.putExtra("serializableImgData", mMediaDB);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back is treated like Done, so clips added here are not lost.
		returnProject();
	}
}
