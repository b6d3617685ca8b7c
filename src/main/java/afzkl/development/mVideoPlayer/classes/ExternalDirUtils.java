package afzkl.development.mVideoPlayer.classes;

import android.content.Context;

import java.io.File;

/**
 * The app's folders on external storage.
 */
public class ExternalDirUtils {

	/**
	 * The app's external files folder of the given name (e.g. "thumbs"), created when missing.
	 * Returns null when external storage is not available.
	 */
	public static File getExternalFilesDirectory(Context context, String name) {
		final File dir = context.getExternalFilesDir(name);
		if (dir != null && !dir.exists())
			dir.mkdirs();
		return dir;
	}
}
