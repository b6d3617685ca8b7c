package afzkl.development.mVideoPlayer.util;

import android.content.Context;

import java.io.File;

/**
 * The program's own folders on external storage (internal storage when there is none), by name.
 */
public class Directories {
	public static final String posterDir = "poster";
	public static final String subtitlesDir = "subtitles";
	public static final String bookmarksDir = "bookmarks";
	public static final String cacheDir = "cache";
	public static final String thumbsDir = "thumbs";

	/**
	 * The folder is created when missing.
	 */
	public static File getExternalDir(Context context, String name) {
		File dir = context.getExternalFilesDir(name);
		if (dir == null)
			dir = new File(context.getFilesDir(), name);
		if (!dir.exists())
			dir.mkdirs();
		return dir;
	}
}
