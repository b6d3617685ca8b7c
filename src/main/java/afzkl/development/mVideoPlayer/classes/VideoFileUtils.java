/*
 * Renames and deletes videos together with their companion files: subtitles, bookmark, same-name
 * poster and thumbnail. It also offers the helpers that find those files and formatting helpers
 * for titles, sizes and durations. Companion files are located from the video's own path, so they
 * are looked up while the video still exists, before any rename or delete. Rename results are
 * shown to the user as toasts, and paths are kept in step through VideoTable.
 */
package afzkl.development.mVideoPlayer.classes;

import afzkl.development.libmedia.subtitle.SubtitleScanner;
import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.database.VideoTable;

import android.content.Context;
import android.widget.Toast;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.time.DurationFormatUtils;

public class VideoFileUtils {

	private static final SimpleDateFormat DURATION_HR = new SimpleDateFormat("HH:mm:ss");
	private static final SimpleDateFormat DURATION_MIN = new SimpleDateFormat("mm:ss");

	static {
		// GMT makes a Date built from a millisecond count print as elapsed time, so 90000 ms is
		// "01:30" in any device time zone.
		DURATION_HR.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		DURATION_MIN.setTimeZone(TimeZone.getTimeZone("GMT+0"));
	}

	private Context mContext = null;

	public VideoFileUtils(Context context) {
		mContext = context;
	}


	public void renameFiles(String oldPath, String newName,
			VideoTable db) {

		File oldVideo = new File(oldPath);
		
		// All lookups run before the rename; getThumbFile needs the old path to still be a file
		// and returns null otherwise.
		File[] oldSubtitles = getSubtitleFile(oldPath);
		File oldBookmark = getBookmarkFile(oldPath);
		// true limits the lookup to a poster with the video's name, so a shared folder.jpg or
		// folder.png in the parent is never renamed.
		File oldPoster = PosterUtils.getVideoPoster(oldPath, true);
		File oldThumb = getThumbFile(
				ExternalDirUtils.getExternalFilesDirectory(mContext, 
						"thumbs"), oldPath);

		// newName is the full file name including its extension.
		File newVideo = new File(oldVideo.getParent() + "/" + newName);
		File[] newSubtitles = null;
		File newBookmark = null, newPoster = null,
		newThumb = null;

		String Extension = null;
		String Name = null;

		// An existing target only triggers a toast; nothing is renamed.
		if (newVideo.exists()) {
			Toast.makeText(mContext,
					R.string.VideoListActivity_RenameFile_ErrorFileExists,
					Toast.LENGTH_LONG).show();
		} else {

			if (oldSubtitles != null) {
				newSubtitles = new File[oldSubtitles.length];
				for (int i = 0; i < oldSubtitles.length; i++) {
					Extension = FilenameUtils.getExtension(oldSubtitles[i].getPath());
					Name = newVideo.getName();
					if (Name.startsWith("."))
					{
						try { 
							Name = Name.substring(0, Name.lastIndexOf(".")); }
						catch (Exception e) {}
					}
					else
					{
						Name = FilenameUtils.getBaseName(Name);
					}
					// Each companion keeps its own extension with the new video's base name, e.g.
					// renaming film.mkv to movie.mkv turns film.srt into movie.srt beside the
					// video.
					newSubtitles[i] = 
						new File(FilenameUtils.getFullPath(newVideo.
								getPath()) + Name+"."+Extension);
				}
			}

			if (oldBookmark != null) {
				Extension = FilenameUtils.getExtension(oldBookmark.getPath());
				Name = newVideo.getName();
				if (Name.startsWith("."))
				{
					try {
						Name = Name.substring(0, Name.lastIndexOf(".")); }
					catch (Exception e) { }
				}
				else
				{
					Name = FilenameUtils.getBaseName(Name);
				}
				newBookmark = new File(FilenameUtils.getFullPath(newVideo.getPath()) + Name + "." + Extension);
			}
			
			if (oldPoster != null)
			{
				Extension = FilenameUtils.getExtension(oldPoster.getPath());
				Name = newVideo.getName();
				if (Name.startsWith("."))
				{
					try {
						Name = Name.substring(0, Name.lastIndexOf(".")); }
					catch (Exception e) { }
				}
				else
				{
					Name = FilenameUtils.getBaseName(Name);
				}
				newPoster = new File(FilenameUtils.
						getFullPath(newVideo.getPath()) + Name + "." + Extension);
			}

			if (oldThumb != null)
			{
				Extension = FilenameUtils.getExtension(oldThumb.getPath());
				Name = newVideo.getName();
				if (Name.startsWith("."))
				{
					try {
						Name = Name.substring(0, Name.lastIndexOf(".")); }
					catch (Exception e) { }
				}
				else
				{
					Name = FilenameUtils.getBaseName(Name);
				}
				// The thumbnail stays in its thumbs directory, built from oldThumb's folder rather
				// than the video's folder.
				newThumb = new File(FilenameUtils.
						getFullPath(oldThumb.getPath()) + Name + "." + Extension);
			}
			// Companion files are renamed only after the video rename succeeds, and their own
			// rename results are not checked.
			if (oldVideo.renameTo(newVideo)) {

				if (oldSubtitles != null && newSubtitles != null) {
					for (int i = 0; i < oldSubtitles.length; i++) {
						oldSubtitles[i].renameTo(newSubtitles[i]);
					}
				}

				if (oldBookmark != null && newBookmark != null)
					oldBookmark.renameTo(newBookmark);

				if (oldPoster != null && newPoster != null)
					oldPoster.renameTo(newPoster);

				if (oldThumb != null && newThumb != null)
					oldThumb.renameTo(newThumb);

				// The VideoTable update receives the new path together with the old one.
				db.update(newVideo.getPath(), -1, -1,-1, -1, false, oldPath);

			} else {		
				Toast.makeText(
						mContext,
						mContext.getString(R.string.VideoListActivity_RenameFile_ErrorUnableToRenameVideo),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public boolean renameFolder(String oldPath, String newFolderName,
			VideoTable db) {

		boolean mSuccessRename = false;

		File oldFolder = new File(oldPath);

		// newFolderName is a bare name, and the folder stays in the same parent.
		File newFolder = new File(oldFolder.getParent() + "/" + newFolderName);

		if (newFolder.exists()) {
			Toast.makeText(mContext,
					R.string.VideoListActivity_RenameFile_ErrorFileExists,
					Toast.LENGTH_LONG).show();
			mSuccessRename = false;
		} else if (!oldFolder.renameTo(newFolder)) {
			Toast.makeText(mContext,
					R.string.VideoListActivity_RenameFolder_ErrorUnableToRenameFolder,
					Toast.LENGTH_SHORT).show();
			mSuccessRename = false;
		} else {
			// The database paths are changed only after the folder rename succeeded.
			db.updateFolderPath(oldPath, newFolder.getPath());

			mSuccessRename = true;
		}
		return mSuccessRename;
	}

	public boolean deleteVideoFile(String Path) {

		boolean mSuccessDelete = false;

		File video = new File(Path);
		File bookmark = getBookmarkFile(Path);
		File[] subtitles = getSubtitleFile(Path);
		File poster = PosterUtils.getVideoPoster(Path, true);
		// Looked up before the delete, because getThumbFile returns null once the video is no
		// longer a file.
		File thumb = getThumbFile(
				ExternalDirUtils.getExternalFilesDirectory(mContext, 
						"thumbs"), Path);


		if (video.exists())
			mSuccessDelete = video.delete();

		// Subtitles, bookmark, thumbnail and poster are removed only when the video was actually deleted.
		if (subtitles != null && mSuccessDelete) {
			for (File f : subtitles) 
				f.delete();
		}

		if (bookmark != null && mSuccessDelete)
			bookmark.delete();

		if (thumb != null && mSuccessDelete)
			thumb.delete();
			
		if (poster != null && mSuccessDelete)
			poster.delete();

		return mSuccessDelete;
	}

	public static File getBookmarkFile(String mPath) {
		// Returns null rather than a File when no bookmark exists.
		File mBookmarkFile = new File(getBookmarkPath(mPath));
		return mBookmarkFile.exists() ? mBookmarkFile : null;
	}

	public static String getBookmarkPath(String OriginalPath) {

		File Video = new File(OriginalPath);
		String mName = Video.getName();
		if (mName.startsWith("."))
		{
			try {
				mName = mName.substring(0, mName.lastIndexOf(".")); }
			catch (Exception e) { }
		}
		else
		{
			mName = FilenameUtils.getBaseName(mName);
		}
		// For example, /sdcard/Movies/film.mkv gives /sdcard/Movies/film.bkm, and a leading-dot
		// name like .clip.avi gives .clip.bkm.
		File Bookmark = new File(FilenameUtils.getFullPath(
				Video.getPath()) + mName + ".bkm");

		return Bookmark.getPath();
	}

	public static File[] getSubtitleFile(String mPath) {

		File video = new File(mPath);

		String mName = video.getName();
		if (mName.startsWith("."))
		{
			try {
				mName = mName.substring(0, mName.lastIndexOf(".")); }
			catch (Exception e) { e.printStackTrace();	}
		}
		else
		{
			mName = FilenameUtils.getBaseName(mName);
		}	

		ArrayList<File> subs = new ArrayList<File>();

		for (String ext : SubtitleScanner.EXTENSIONS) {

			File subtitle = new File(
					FilenameUtils.getFullPath(video.
							getPath()) + mName+"."+ext);

			if (subtitle.exists()) {
				subs.add(subtitle);
			}
		}
		// Returns null, not an empty array, when none of the extensions exist, and callers test
		// for null.
		return !subs.isEmpty() ? (File[])subs.toArray(new File[subs.size()]) : null;
	}

	public static File getThumbFile(File thumbPath, String mPath) {

		File f = new File(mPath);

		if (f.isFile()) {

			String name = "";
			try {
				// Takes the text from the last "/" up to the last ".", e.g. "/film" from
				// /sdcard/Movies/film.mkv, which resolves to film.jpg inside thumbPath; if the
				// substring throws, the name stays empty.
				name = mPath.substring(mPath.lastIndexOf("/"), mPath.lastIndexOf("."));
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			File thumb = new File(thumbPath.getAbsoluteFile(), 
					name + ".jpg");

			if (thumb.exists()) {
				return thumb;
			}
		}
		return null;
	}

	public static String decodeFilename(String path) {
		File Video = new File(path);
		String mName = Video.getName();

		Pattern sceneRelease = 
			Pattern.compile("(.*?)-(\\w+)\\.(\\w+)");

		Pattern tvSerie = Pattern.compile("(.*?)(s\\d{2}e\\d{2}).*", Pattern.CASE_INSENSITIVE);

		// An episode tag is checked first, e.g. Show.Name.S01E02.720p.mkv gives group 1
		// "Show.Name.", which becomes "Show Name".
		Matcher m = tvSerie.matcher(mName);

		if (m.find())
		{
			mName = m.group(1).replace(".", " ").trim();
		}
		else {
			// For example, Movie.2010.720p.BluRay.x264-GRP.mkv gives group 1
			// "Movie.2010.720p.BluRay.x264", group 2 "GRP" and group 3 "mkv".
			m = sceneRelease.matcher(mName);

			if (m.find())
			{
				/*
				 *  Verify proper filename format
				 *  before decoding from groups.
				 */
				if (m.group(3).trim().equals(FilenameUtils.getExtension(mName)))
				{
					// With the tags removed, the example becomes "Movie.2010..", then "Movie 2010"
					// once dots turn to spaces and the ends are trimmed.
					mName = m.group(1).replaceAll("(?i)x264", "").
							replaceAll("(?i)1080p", "").replaceAll("(?i)x264", "").
							replaceAll("(?i)bluray", "").replaceAll("(?i)bdrip", "").
							replaceAll("(?i)dvdrip", "").replaceAll("(?i)xvid", "").
							replaceAll("(?i)hdtv", "").replaceAll("(?i)pdtv", "").
							replaceAll("(?i)720p", "").replace(".", " ").trim();
				}
				else {
					// For example, .hidden.mkv gives hidden.mkv and then the base name "hidden".
					if (mName.startsWith("."))
						mName = mName.substring(1);

					mName = FilenameUtils.getBaseName(mName);
				}
			}
			else {
				if (mName.startsWith("."))
					mName = mName.substring(1);

				mName = FilenameUtils.getBaseName(mName);
			}
		}	
		return mName;
	}

	public static int boolToInt(boolean state) {
		return state ? 1 : 0;
	}

	public static String fileSizeToString(long size) {

		String hrSize = "";

		NumberFormat fmt = NumberFormat.getNumberInstance();
		fmt.setMaximumFractionDigits(0);
		fmt.setGroupingUsed(false);

		double gigabytes = size / 1073741824d;

		// A strict comparison, so exactly 1 GB (1073741824 bytes) falls through and prints as
		// "1024 MB".
		if (gigabytes > 1) {
			fmt.setMaximumFractionDigits(2);
			hrSize = fmt.format(gigabytes) + " GB";
		} else {
			double megabytes = size / 1048576d;
			// MB and KB use no fraction digits; 1536 bytes is 1.5 KB and is rounded to "2 KB".
			if (megabytes > 1) {
				hrSize = fmt.format(megabytes) + " MB";
			} else {
				double kilobytes = size / 1024d;
				if (kilobytes > 1)
					hrSize = fmt.format(kilobytes) + " KB";
				else
					hrSize = fmt.format((double) size) + " bytes";
			}
		}
		return hrSize;
	}

	public static String formatDuration(int milliseconds) {

		SimpleDateFormat formatter;

		// One hour or more uses hours: 3725000 ms gives "01:02:05", while 125000 ms gives "02:05".
		if (milliseconds >= (1000 * 60 * 60))
			formatter = DURATION_HR;
		else
			formatter = DURATION_MIN;

		return formatter.format(new Date(milliseconds));
	}

	/**
	 * Formats milliseconds into hours and minutes, also the seconds if told so.
	 * @param milliseconds the duration to format
	 * @param showSeconds whether durations up to one hour are shown as minutes and seconds
	 * @return the formatted duration
	 */
	public static String formatDurationEasy(int milliseconds, boolean showSeconds) {
		String result;
		if (showSeconds) {
			// Above one hour seconds are dropped, so 5400000 ms gives "1hr 30min" and 125000 ms
			// gives "2min 5sec"; without showSeconds, 125000 ms gives "0hr 2min".
			if (milliseconds > 3600000) {
				result = DurationFormatUtils.formatDuration(milliseconds, "H'hr' m'min'", false);
			} else {
				result = DurationFormatUtils.formatDuration(milliseconds, "m'min' s'sec'", false);
			}
		} else {
			result = DurationFormatUtils.formatDuration(milliseconds, "H'hr' m'min'", false);
		}
		return result;
	}
}
