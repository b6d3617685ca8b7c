package afzkl.development.mVideoPlayer.classes;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;

/**
 * Calls of APIs newer than the oldest supported level, kept out of the classes that run on every
 * level.
 */
public class CompatibilityWrapper {

	/**
	 * The MediaStore mini thumbnail of the video in the cursor's current row (its _id column), or
	 * null when there is none.
	 */
	public static Bitmap getThumbnail(Context context, Cursor cursor) {
		final long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
		return MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id,
				MediaStore.Video.Thumbnails.MINI_KIND, null);
	}
}
