package afzkl.development.mVideoPlayer.classes;

import java.io.File;
import java.io.FileFilter;
import java.util.Random;

import org.apache.commons.io.FilenameUtils;

/**
 * A poster is an image named after the video, or folder.jpg / folder.png beside it. "jpg" is tried
 * before "png".
 */
public class PosterUtils 
{
	public static final String[] POSTER_EXTENSIONS = 
		new String[]{
			"jpg", "png"
		};
	
	private static final Random RND = new Random();
	
	public static final boolean videoHasPoster(String mPath)
	{
		File mVideo = new File(mPath);
		
		String posterName = mVideo.getName();
		// For a name starting with a dot, the text after the last dot is cut off, e.g.
		// ".movie.mkv" gives ".movie".
		if (posterName.startsWith("."))
		{
			try {
				posterName = posterName.substring(0, posterName.lastIndexOf(".")); }
			catch (Exception e) {}
		}
		else
		{
			posterName = FilenameUtils.getBaseName(posterName);
		}
		
		for (String ext : POSTER_EXTENSIONS) {
			File mPoster = 
				new File(FilenameUtils.getFullPath(mVideo.
						getPath()) + posterName+"."+ext);
			
			if (mPoster.exists())
			{
				return true;
			}
		}
		
		return false;
	}
	
	public static final boolean folderHasPoster(String mPath)
	{
		for (String ext : POSTER_EXTENSIONS) {
			File posterFile = new File(mPath + "/folder" + "." + ext);
			if (posterFile.exists())
				return true;
		}
		
		return false;
	}
	
	/**
	 * Determines whether the given path is folder or file and then returns the folder poster
	 * of the folder, or the video poster matching the video name or in the parent folder.
	 * @param mPath The path which may be a file or folder
	 * @return The poster file if found, otherwise null
	 */
	public static final File getPosterFile(String mPath) {
		File f = new File(mPath);
		// Paths that are neither a directory nor a file, such as missing ones, give null.
		return f.isDirectory() ? getFolderPoster(mPath) : f.isFile() ? getVideoPoster(mPath, false) : null;
	}
	
	public static final File getFolderPoster(final String mFolderPath) {
		for (String ext : POSTER_EXTENSIONS) {
			File posterFile = new File(mFolderPath, "folder" + "." + ext);
			if (posterFile.exists())
				return posterFile;
		}
		
		// No folder posters...pick a random image in the folder with size < 100kb.
		File[] files = new File(mFolderPath).listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				// The fallback only takes images under 102400 bytes. The extension test is
				// case-insensitive.
				if (pathname.length() < 1024 * 100) {
					String name = pathname.getName().toLowerCase();
					for (String ext : POSTER_EXTENSIONS) {
						if (name.endsWith("."+ext))
							return true;
					}
				}
				return false;
			}
		});
		// listFiles gives null for an unreadable folder. The random pick can return a different
		// image on each call.
		return files != null && files.length > 0 ? files[RND.nextInt(files.length)] : null;
	}
	
	public static final File getVideoPoster(String mFilePath, boolean sameNameAsVideoOnly) {
		File mVideo = new File(mFilePath);
		
		String posterName = mVideo.getName();
		if (posterName.startsWith("."))
		{
			try {
				posterName = posterName.substring(0, posterName.lastIndexOf(".")); }
			catch (Exception e) {}
		}
		else
		{
			posterName = FilenameUtils.getBaseName(posterName);
		}
		
		for (String ext : POSTER_EXTENSIONS) {
			File mPoster = 
				new File(FilenameUtils.getFullPath(mVideo.
						getPath()), posterName+"."+ext);
			
			if (mPoster.exists())
			{
				return mPoster;
			}
		}
		
		// Passing true limits the result to the same-name poster. Rename and delete pass true, so
		// a folder poster shared by other videos is left alone.
		if (!sameNameAsVideoOnly) {
			// Try to find folder posters in the parent folder.
			for (String ext : POSTER_EXTENSIONS) {
				File mPoster = new File(mVideo.getParent(), "folder" + "." + ext);
				
				if (mPoster.exists()) {
					return mPoster;
				}
			}
		}
		return null;
	}
}
