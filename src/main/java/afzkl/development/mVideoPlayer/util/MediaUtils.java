package afzkl.development.mVideoPlayer.util;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

/**
 * Names and companion files of a video (subtitles and bookmarks beside it or in the program's
 * folders), and the text forms of times and sizes.
 */
public class MediaUtils {
	public static final String[] SUBTITLE_EXTENSIONS = { ".srt", ".sub", ".ssa", ".ass", ".smi", ".txt",
			".idx", ".psb", ".mpl" };
	public static final String BOOKMARK_EXTENSION = ".bkm";

	/**
	 * The file name of a path, with or without its extension.
	 */
	public static String getFileName(String path, boolean withExtension) {
		return withExtension ? FilenameUtils.getName(path) : FilenameUtils.getBaseName(path);
	}

	/**
	 * True when the file or one of its folders is hidden (its name starts with a dot).
	 */
	public static boolean isHiddenPath(String path) {
		for (String part : path.split("/"))
			if (part.startsWith(".") && !part.equals(".") && !part.equals(".."))
				return true;
		return false;
	}

	/**
	 * Subtitle files of the video: same base name, beside it or in the subtitles folder. Null
	 * when there are none.
	 */
	public static File[] getSubtitleFiles(Context context, String path) {
		String base = getFileName(path, false);
		File[] dirs = { new File(path).getParentFile(), Directories.getExternalDir(context, Directories.subtitlesDir) };
		ArrayList found = new ArrayList();
		for (File dir : dirs) {
			if (dir == null)
				continue;
			for (String ext : SUBTITLE_EXTENSIONS) {
				File f = new File(dir, base + ext);
				if (f.exists() && !found.contains(f))
					found.add(f);
			}
		}
		return found.isEmpty() ? null : (File[]) found.toArray(new File[found.size()]);
	}

	/**
	 * The bookmark file beside the video.
	 */
	public static String getBookmarkPath(String path) {
		return FilenameUtils.removeExtension(path) + BOOKMARK_EXTENSION;
	}

	/**
	 * The bookmark file of the video in the program's bookmarks folder.
	 */
	public static String getBookmarkPath(Context context, String path) {
		return new File(Directories.getExternalDir(context, Directories.bookmarksDir),
				getFileName(path, false) + BOOKMARK_EXTENSION).getPath();
	}

	/**
	 * Null when the video has no bookmark file beside it.
	 */
	public static File findBookmarkFile(String path) {
		File f = new File(getBookmarkPath(path));
		return f.exists() ? f : null;
	}

	public static File findBookmarkFile(Context context, String path) {
		File f = new File(getBookmarkPath(context, path));
		return f.exists() ? f : null;
	}

	/**
	 * "01:02:03" or "02:03" for a time in milliseconds (the timecode form the bookmarks dialog
	 * accepts back).
	 */
	public static String formatTime(int millis) {
		int seconds = Math.max(millis, 0) / 1000;
		int h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
		return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
	}

	/**
	 * With seconds as formatTime; without, hours and minutes: "1h 02m".
	 */
	public static String formatDuration(int millis, boolean withSeconds) {
		if (withSeconds)
			return formatTime(millis);
		int minutes = Math.max(millis, 0) / 60000;
		return String.format(Locale.US, "%dh %02dm", minutes / 60, minutes % 60);
	}

	/**
	 * Whole minutes: "92 min".
	 */
	public static String formatShortDuration(long millis) {
		return (Math.max(millis, 0) / 60000) + " min";
	}

	public static String formatFileSize(long bytes) {
		if (bytes < 1024)
			return bytes + " B";
		String[] units = { "KB", "MB", "GB", "TB" };
		double size = bytes;
		int unit = -1;
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.1f %s", size, units[unit]);
	}
}
