package afzkl.development.mVideoPlayer.utils;

import java.io.File;

/**
 * File checks used before saving next to a video.
 */
public class FileUtils {

	/**
	 * True when the path (a file, or the folder a new file would go to) can be written.
	 */
	public static boolean isWritable(String path) {
		if (path == null)
			return false;
		File file = new File(path);
		if (file.exists())
			return file.canWrite();
		File parent = file.getAbsoluteFile().getParentFile();
		return parent != null && parent.isDirectory() && parent.canWrite();
	}
}
