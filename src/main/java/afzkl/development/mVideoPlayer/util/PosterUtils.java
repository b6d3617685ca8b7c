package afzkl.development.mVideoPlayer.util;

import android.content.Context;
import android.graphics.Bitmap;

import afzkl.development.mVideoPlayer.imageloader.FileImageLoader;

import java.io.File;

/**
 * A set of utility methods for working with movie posters.
 * 
 *
 */
public class PosterUtils
{

	/**
	 * Moves a movie poster (specified be it's IMDB id) to the specified destination directory.
	 * 
	 * @return -1 if moving the file threw an exception, otherwise 0.
	 */
	public static int movePoster(Context context, String targetDirectory, String destDirectory, String imdbId)
	{

		File inFile = new File(Directories.getExternalDir(context, targetDirectory), imdbId + ".jpg");
		File outFile = new File(Directories.getExternalDir(context, destDirectory), imdbId + ".jpg");

		// A missing source file also returns 0.
		if (inFile.exists())
		{
			try
			{
				// The poster keeps its imdbId.jpg name in the destination directory.
				inFile.renameTo(outFile);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return -1;
			}
		}
		return 0;
	}

	public static Bitmap loadPoster(Context context, String imdbId, int maxSize)
	{		
		return decodePoster(context, Directories.posterDir, imdbId, maxSize);
	}

	public static Bitmap decodePoster(Context context, String targetDirectory, String imdbId, int maxSize)
	{
		Bitmap result = null;
		try
		{
			// maxSize is in dp and is used as both the width and height bound.
			int size = (int) DisplayUtils.dpToPx(context.getResources(), maxSize); // Convert to px.
			File posterFile = new File(Directories.getExternalDir(context, targetDirectory), imdbId + ".jpg");
			result = FileImageLoader.decodeSampledBitmap(posterFile.getPath(), size, size);
		}
		catch (Exception e)
		{
			// Any exception here yields null.
			e.printStackTrace();
		}
		return result;
	}

}
