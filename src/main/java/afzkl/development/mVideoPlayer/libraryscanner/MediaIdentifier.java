/*
 * Holds the shared state for scanning and identifying videos: the app context, three database
 * singletons, the current listeners, and a handler that relays worker-thread messages to those
 * listeners. scanFiles runs a LibraryScanThread over many paths. identifyByName and
 * identifyByEpisode each start a thread for one path with a caller-supplied name. Those workers
 * call back into fillMediaInfo, createItem and fetchPoster, which touch the file system,
 * MediaPlayer and the network.
 */
package afzkl.development.mVideoPlayer.libraryscanner;

import afzkl.development.libmedia.VideoDurationReader;
import afzkl.development.libmedia.mkv.MatroskaReader;
import afzkl.development.mVideoPlayer.database.EpisodeDatabase;
import afzkl.development.mVideoPlayer.database.MovieInfoStore;
import afzkl.development.mVideoPlayer.database.VideoDatabase;
import afzkl.development.mVideoPlayer.util.Directories;
import afzkl.development.mVideoPlayer.util.MediaUtils;
import afzkl.development.mVideoPlayer.util.ThumbnailCache;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

public class MediaIdentifier {

	IdentifyListener identifyListener;
	ResultListener resultListener;
	Context context;
	/**
	 * The no-argument Handler constructor binds to the looper of the thread constructing this
	 * MediaIdentifier. Listener callbacks run there, and construction on a thread without a looper
	 * throws.
	 */
	Handler handler = new IdentifierHandler(this);
	
	/**
	 * posterCache is the MovieInfoStore, imageCache the EpisodeDatabase and mediaDatabase the
	 * VideoDatabase, each the shared instance for the context.
	 */
	MovieInfoStore posterCache;
	EpisodeDatabase imageCache;
	VideoDatabase mediaDatabase;
	/**
	 * Last scan thread started, kept so scanFiles can tell whether it is still running.
	 */
	private LibraryScanThread scanThread;
	
	public MediaIdentifier(Context context) {
		this.context = context;
		
		mediaDatabase = VideoDatabase.getInstance(context);
		posterCache = MovieInfoStore.getInstance(context);
		imageCache = EpisodeDatabase.getInstance(context);		
	}
	
	void fetchPoster(VideoItem item) {
		if (item.getMovieInfo() != null) {
			// The poster file is named after this id, so items sharing an id share one file.
			String movieTitle = item.getMovieInfo().getImdbId();
			String posterUrl = item.getMovieInfo().getPosterUrl(1);
			
			if (posterUrl != null && !posterUrl.equals("")) {
				File posterFile = new File(Directories.getExternalDir(context,
						"poster"), movieTitle + ".jpg");
				
				// Episodes (video type 1) reuse a poster already downloaded for the show. Movies
				// always download it again.
				if (item.getVideoType() == 1 && posterFile.exists())
					return;
				
				InputStream is = null;
				BufferedOutputStream bos = null;
				try {
					is = new URL(posterUrl).openConnection().getInputStream();
					bos = new BufferedOutputStream(new FileOutputStream(posterFile));
					int read;
					byte[] buffer = new byte[1024];
					// Copies in 1024-byte chunks until read returns -1 at end of stream.
					while( (read = is.read(buffer)) != -1 ) {
						bos.write(buffer, 0, read);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// the file was opened, so what it holds now is an incomplete download
					if (bos != null)
						posterFile.delete();
				} finally {
					try {
						is.close();
						bos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// a file this small is not a usable poster
					if (posterFile.exists() && posterFile.length() < 100)
						posterFile.delete();
				}
			}
		}
	}
	
	/**
	 * With minimalScan only file-level details are filled in (name, folder, size, subtitle check).
	 * Opening the file with MediaPlayer is skipped.
	 */
	void fillMediaInfo(VideoItem item, boolean minimalScan) {
		File videoFile = new File(item.getPath());
		File parentDir = videoFile.getParentFile();
		long size = videoFile.length();
		
		item.setFilename(videoFile.getName());
		item.setFolder(FilenameUtils.getFullPathNoEndSeparator(videoFile.getPath()));
		item.setFolderName(parentDir.getName());
		item.setFileSize(size);
		
		// A non-null result from getSubtitleFiles skips the Matroska parse. Only .mkv files
		// without one are opened to look for embedded subtitle tracks.
		boolean hasSubs = MediaUtils.getSubtitleFiles(context, videoFile.getPath()) != null;
		
		if (videoFile.getPath().toLowerCase(Locale.ENGLISH).endsWith(".mkv")
				&& hasSubs == false) {
			try {
				MatroskaReader reader = new MatroskaReader(videoFile.getPath());
				reader.parse();
				hasSubs = reader.hasSubtitleTracks();
			} catch (Exception e) {
				// A parse failure leaves hasSubs false.
				e.printStackTrace();
			}
		}
		
		item.setHasSubtitle(hasSubs);

        if (minimalScan) {
            return;
        }
		
		long duration = 0;
		boolean selected = false;

		// MediaPlayer both tests that the platform can prepare the file and supplies its duration;
		// it is released on every path.
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(videoFile.getPath());
			mp.prepare();
			duration = mp.getDuration();
			selected = duration > 0 ? true : false;			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mp.release();
		}
		
		// When MediaPlayer fails or reports no positive duration, the container reader is tried; a
		// -1 from it is stored as 0.
		if (selected == false) {
			duration = VideoDurationReader.getVideoDuration(new File(videoFile.getPath()));
			if (duration == -1)
				duration = 0;
		}
		
		item.setPlaybackSupported(selected);
		item.setDuration(duration);
		// The title is reset to the name getFileName derives from the path, which
		// determineMatchType and the lookups then parse.
		item.setTitle(MediaUtils.getFileName(videoFile.getPath(), false));
	}

    /**
     * Runs on the caller's thread and may probe the file and write a thumbnail. Paths already in
     * the database skip both. Either way the item starts at video type 2 until a lookup changes it.
     */
    public final VideoItem createItem(String path) {
        VideoItem item = new VideoItem(path);

        if (mediaDatabase.hasVideo(path)) {
            item.setTitle(MediaUtils.getFileName(path, false));
            item.setSeason(0);
            item.setEpisode(0);
            item.setVideoType(2);
        } else {
            fillMediaInfo(item, false);
            ThumbnailCache.saveThumbnail(path, context);
            item.setVideoType(2);
        }

        return item;
    }
	
	public void setResultListener(ResultListener listener) {
		this.resultListener = listener;
	}
	
	public void setIdentifyListener(IdentifyListener listener) {
		this.identifyListener = listener;
	}
		
	/**
	 * Each call starts a new thread. Concurrent lookups are not serialized and report through the
	 * same handler and resultListener.
	 */
	public final void identifyByName(String filePath, String movieTitle) {
		new Thread(new NameSearchTask(this, filePath, movieTitle)).start();
	}
	
	public final void identifyByEpisode(String filePath, String movieTitle, int season, int episode) {
		new Thread(new EpisodeSearchTask(this, filePath, season, episode, movieTitle)).start();
	}
	
	/**
	 * A call while a scan is running is ignored, its files and autoIdentify included, and no
	 * message is posted.
	 */
	public void scanFiles(String[] files, boolean autoIdentify) {
		if (scanThread == null
			|| scanThread.isRunning() == false) {
				scanThread = new LibraryScanThread(this, files, autoIdentify);
				scanThread.start();
		}
	}
}
