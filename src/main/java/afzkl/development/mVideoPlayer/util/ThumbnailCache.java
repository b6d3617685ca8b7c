package afzkl.development.mVideoPlayer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * One JPEG frame per video in the thumbs folder, named by a hash of the video's path.
 */
public class ThumbnailCache {

	public static File getThumbnailFile(String path, Context context) {
		String name;
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(path.getBytes("UTF-8"));
			name = String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			name = Integer.toHexString(path.hashCode());
		}
		return new File(Directories.getExternalDir(context, Directories.thumbsDir), name + ".jpg");
	}

	/**
	 * Takes a frame of the video and writes it; false when no frame could be had.
	 */
	public static boolean saveThumbnail(String path, Context context) {
		Bitmap frame = null;
		try {
			frame = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
		} catch (RuntimeException e) {
			// A file the platform cannot decode has no thumbnail.
			e.printStackTrace();
		}
		if (frame == null)
			return false;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(getThumbnailFile(path, context));
			return frame.compress(Bitmap.CompressFormat.JPEG, 85, out);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			frame.recycle();
		}
	}

	/**
	 * Null when the video has no thumbnail.
	 */
	public static Bitmap loadThumbnail(String path, Context context) {
		File file = getThumbnailFile(path, context);
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	public static boolean deleteThumbnail(String path, Context context) {
		return getThumbnailFile(path, context).delete();
	}

	public static boolean renameThumbnail(Context context, String oldPath, String newPath) {
		return getThumbnailFile(oldPath, context).renameTo(getThumbnailFile(newPath, context));
	}
}
