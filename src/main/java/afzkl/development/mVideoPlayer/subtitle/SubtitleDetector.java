package afzkl.development.mVideoPlayer.subtitle;

import afzkl.development.mVideoPlayer.classes.VideoFileUtils;
import afzkl.development.mVideoPlayer.ebml.io.FileDataSource;
import afzkl.development.mVideoPlayer.ebml.matroska.SubtitleTrack;
import afzkl.development.mVideoPlayer.subtitle.parsers.MkvSubtitleParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class SubtitleDetector {

	/**
	 * Detects subtitles on different locations and returns information about them.
	 * 
	 * @param videoPath The path to the video for which to detect subtitles.
	 * @return An ArrayList filled with all subtitles detected.
	 */
	public static ArrayList<SubtitleTrack> detectSubtitles(String videoPath) {
		ArrayList<SubtitleTrack> mTrackList = new ArrayList<SubtitleTrack>();
	
		// An existing local path gets at most one sidecar subtitle, the one chosen by
		// VideoFileUtils.getSubtitleFile.
		if (new File(videoPath).exists()) {
			File sub = VideoFileUtils.getSubtitleFile(videoPath);
			if (sub != null) {
				SubtitleTrack track = new SubtitleTrack();
				track.mVideoPath = videoPath;
				track.mSubtitlePath = sub.getPath();
				// 0: subtitle file on the local file system
				track.mSubtitleType = 0;
				mTrackList.add(track);
			}
		} else if (videoPath.toLowerCase().startsWith("http")) {
			// Probes each known subtitle extension next to the video URL with a HEAD request.
			if (!videoPath.contains( "." )) return mTrackList;
			// For example, "video.mp4" gives the base "video", probed as "video.srt", then
			// "video.ssa", and so on in SUB_EXTENSIONS order.
			String baseUrl = videoPath.substring(0, videoPath.lastIndexOf( "." ));
			for (String ext : SubtitleParser.SUB_EXTENSIONS) {
				URL url;
				try {
					url = new URL(baseUrl + "." + ext);
					if (exists(url)) {
						SubtitleTrack track = new SubtitleTrack();
						track.mVideoPath = videoPath;
						track.mSubtitlePath = url.toString();
						// 1: subtitle file fetched over the network
						track.mSubtitleType = 1;
						mTrackList.add(track);
						// Only the first extension that answers 200 becomes a track.
						break;
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}
		// This runs after the sidecar checks, for local and remote paths alike, so embedded tracks
		// come after any external one in the list.
		if (videoPath.toLowerCase().endsWith(".mkv")) {
			FileDataSource iFS = null;
			try {
				iFS = new FileDataSource( videoPath );
			}
			catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}

			if (iFS == null) return mTrackList;
			MkvSubtitleParser mParser = new MkvSubtitleParser( iFS );
			mParser.readFile();
			// parseSubtitle reopens the container from mVideoPath for these tracks, so each one
			// must carry the video path.
			for (SubtitleTrack track : mParser.getTracks()) {
				track.mVideoPath = videoPath;
			}
			mTrackList.addAll( mParser.getTracks() );
		}
		return mTrackList;
	}

	/**
	 * Checks if a given URL exists or not on the network.
	 * 
	 * @param url The URL to verify exists.
	 * @return True if it does exist.
	 */
	private static boolean exists(URL url) {

		try {
			// This setting is static and applies to every HttpURLConnection opened later in the
			// process. With redirects off, a redirect answer is not 200 and counts as absent.
			HttpURLConnection.setFollowRedirects(false);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("HEAD");
			return (con.getResponseCode() == HttpURLConnection.HTTP_OK);
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
