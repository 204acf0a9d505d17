/*
 * Each getView builds a new framed ImageView instead of reusing convertView, sized THUMB_DP scaled
 * by screen density. Thumbnails are decoded on first display and cached by path. A failed decode
 * is cached as null, so that path keeps the placeholder colour without another attempt. setList
 * and setSelectedItem both notify observers, which makes the strip rebuild its rows.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.movisoft.videoeditor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.VideoEditData;

/**
 * The clip strip's adapter: one thumbnail per clip, the selected clip framed in the selection
 * colour. Thumbnails are kept by path, so marking another clip decodes nothing again.
 */
public class mBaseAdapter extends BaseAdapter {
	private static final int THUMB_DP = 64;
	private final Context context;
	/**
	 * Held by reference, not copied, so changes made to the caller's list show after the next
	 * notify.
	 */
	private List<MediaClip> list = new ArrayList<MediaClip>();
	private final HashMap<String, Bitmap> thumbs = new HashMap<String, Bitmap>();
	/**
	 * -1 matches no position, so no row is framed.
	 */
	private int selectedItem = -1;

	public mBaseAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<MediaClip> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void setSelectedItem(int position) {
		selectedItem = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// For example, density 2 gives a 128 px thumbnail and 6 px of frame padding.
		float density = context.getResources().getDisplayMetrics().density;
		int size = (int) (THUMB_DP * density);
		int frame = (int) (3 * density);
		FrameLayout item = new FrameLayout(context);
		item.setPadding(frame, frame, frame, frame);
		item.setSelected(position == selectedItem);
		// Only the selected row gets a background. Rows are built new each call, so none keeps an
		// old background.
		if (position == selectedItem) {
			item.setBackgroundColor(context.getResources().getColor(R.color.selected));
		}
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		Bitmap bitmap = getThumbnail(list.get(position), size);
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		} else {
			image.setBackgroundColor(context.getResources().getColor(R.color.placeholder));
		}
		item.addView(image, new FrameLayout.LayoutParams(size, size));
		return item;
	}

	private Bitmap getThumbnail(MediaClip clip, int size) {
		// containsKey is used rather than a null check, so a path that already failed is not
		// decoded again.
		if (thumbs.containsKey(clip.path)) {
			return thumbs.get(clip.path);
		}
		Bitmap bitmap = null;
		if (clip.mediaType == VideoEditData.IMAGE_TYPE) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// This first pass reads only the dimensions. An unreadable file leaves them at -1, so
			// the loop below stops at 1 and the real decode yields null.
			BitmapFactory.decodeFile(clip.path, options);
			options.inSampleSize = 1;
			// Doubles the sample size while the short side, halved once more, still reaches size.
			// For a 4000x3000 photo at size 128 it stops at 16, giving about 250x187.
			while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= size) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(clip.path, options);
		} else {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(clip.path);
				bitmap = retriever.getFrameAtTime();
				if (bitmap != null && bitmap.getHeight() > size) {
					// Scaled to height size, keeping the aspect ratio. A 1920x1080 frame at size
					// 128 becomes 227x128.
					bitmap = Bitmap.createScaledBitmap(bitmap,
							bitmap.getWidth() * size / bitmap.getHeight(), size, true);
				}
			} catch (RuntimeException e) {
				// not a readable video: the placeholder stands in
			} finally {
				try {
					// Release is guarded on its own, so an exception there neither loses the frame
					// nor escapes getView.
					retriever.release();
				} catch (Exception e) {
				}
			}
		}
		thumbs.put(clip.path, bitmap);
		return bitmap;
	}
}
