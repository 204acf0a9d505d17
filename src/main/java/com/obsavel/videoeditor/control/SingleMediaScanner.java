/*
 * Constructing the object starts the whole exchange: connect, then the connected callback scans
 * the one file, then completion disconnects. The caller only needs to create it and keeps no
 * reference.
 */
package com.obsavel.videoeditor.control;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;

import java.io.File;

/** Asks the media scanner to scan one file, and disconnects when it is done. */
public class SingleMediaScanner implements MediaScannerConnectionClient {
	private final MediaScannerConnection mConnection;
	private final File mFile;

	public SingleMediaScanner(Context context, File file) {
		mFile = file;
		mConnection = new MediaScannerConnection(context, this);
		mConnection.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		mConnection.scanFile(mFile.getAbsolutePath(), null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		mConnection.disconnect();
	}
}
