package afzkl.development.mVideoPlayer.util;

/**
 * Tells whether a data file (e.g. bookmarks) can be kept at a path: the same rule the writers
 * use, so a file is read from where it is saved.
 */
public class PathValidator {

	public static boolean isValid(String path) {
		return StorageUtils.isWritablePath(path);
	}
}
