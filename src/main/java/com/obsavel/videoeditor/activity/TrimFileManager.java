/*
 * Opens at the external storage root and lists each tapped folder in the same screen. The File
 * list and the adapter's labels are rebuilt together, so a row position indexes both. Back leaves
 * the activity without result data.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Browses external storage. A tap on a folder opens it; a tap on a file returns result 2, a long
 * press result 3, each with the file's name ("title") and path ("file").
 */
public class TrimFileManager extends Activity {
	private final List<File> files = new ArrayList<File>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listView = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File file = files.get(position);
				if (file.isDirectory()) {
					open(file);
				} else {
					pick(file, 2);
				}
			}
		});
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				File file = files.get(position);
				if (file.isDirectory()) {
					// A folder can't be picked by a long press. Returning false leaves that touch
					// unhandled.
					return false;
				}
				pick(file, 3);
				return true;
			}
		});
		setContentView(listView);
		open(Environment.getExternalStorageDirectory());
	}

	/** Lists a folder's entries, folders first, each group by name. */
	private void open(File dir) {
		setTitle(dir.getAbsolutePath());
		// listFiles gives null for a path it can't list, and the screen then shows an empty list
		// instead of failing.
		File[] list = dir.listFiles();
		files.clear();
		if (list != null) {
			Arrays.sort(list, new Comparator<File>() {
				public int compare(File a, File b) {
					if (a.isDirectory() != b.isDirectory()) {
						// Folders sort before files. Within each group, names compare ignoring
						// case, so "b.mp4" follows "A.mp4".
						return a.isDirectory() ? -1 : 1;
					}
					return a.getName().compareToIgnoreCase(b.getName());
				}
			});
			files.addAll(Arrays.asList(list));
		}
		adapter.clear();
		for (File file : files) {
			// The trailing slash marks folders. Labels are added in the same order as files, which
			// keeps positions aligned.
			adapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
		}
	}

	private void pick(File file, int resultCode) {
		Intent data = new Intent();
		data.putExtra("title", file.getName());
		data.putExtra("file", file.getAbsolutePath());
		// The result codes 2 and 3 let the caller tell a tap from a long press; both carry the
		// same two extras.
		setResult(resultCode, data);
		finish();
	}
}
