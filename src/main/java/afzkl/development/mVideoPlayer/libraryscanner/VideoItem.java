/*
 * Holds what is known about one video file: its given and canonical paths, display names, size,
 * duration, season and episode numbers, subtitle and playback flags, and attached movie or episode
 * info. Everything except the two paths is filled in by setters after construction.
 */
package afzkl.development.mVideoPlayer.libraryscanner;

import afzkl.development.mVideoPlayer.imdb.EpisodeInfo;
import afzkl.development.mVideoPlayer.imdb.MovieInfo;

import java.io.File;

public class VideoItem {
	/**
	 * False until setPlaybackSupported(true) is called.
	 */
	private boolean playbackSupported;

	private String path;
	/**
	 * The canonical form of path. For example, /sdcard/Movies/../Movies/a.mp4 becomes
	 * /sdcard/Movies/a.mp4, so two spellings of one file share this value.
	 */
	private String uniquePath;
	private String title;
	/**
	 * Set only by setFilename. The constructor's filename argument goes to path instead, so this
	 * stays null until then.
	 */
	private String filename;
	private String folderName;
	private String folder;
	/**
	 * -1 marks a size or duration that has not been set yet.
	 */
	private long fileSize = -1L, duration = -1L;

	private boolean hasSubtitle;
	/**
	 * -1 marks a season or episode number that has not been set.
	 */
	private int season = -1, episode = -1;

	/**
	 * Both stay null until attached by their setters.
	 */
	private MovieInfo movieInfo;
	private EpisodeInfo episodeInfo;
	
	/**
	 * -1 until setVideoType is called.
	 */
	private int videoType = -1;

	/**
	 * The path is kept exactly as given, while the unique path starts out as the canonical path.
	 */
	public VideoItem(String filename) {
		path = filename;
		// If canonicalisation fails, including a null filename, the stack trace is printed and the
		// unique path stays null.
		try {
			setUniquePath(new File(filename).getCanonicalPath());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getPath() {
		return path;
	}

	public void setSeason(int season) {
		this.season = season;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setEpisodeInfo(EpisodeInfo episodeInfo) {
		this.episodeInfo = episodeInfo;
	}

	public void setMovieInfo(MovieInfo movieInfo) {
		this.movieInfo = movieInfo;
	}

	/**
	 * Replaces the canonical value computed in the constructor.
	 */
	public void setUniquePath(String uniquePath) {
		this.uniquePath = uniquePath;
	}

	public void setHasSubtitle(boolean hasSubtitle) {
		this.hasSubtitle = hasSubtitle;
	}

	public String getUniquePath() {
		return uniquePath;
	}

	public void setEpisode(int episode) {
		this.episode = episode;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setPlaybackSupported(boolean playbackSupported) {
		this.playbackSupported = playbackSupported;
	}

	public String getFilename() {
		return filename;
	}

	public void setVideoType(int videoType) {
		this.videoType = videoType;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public int getSeason() {
		return season;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public int getEpisode() {
		return episode;
	}

	public String getFolder() {
		return folder;
	}

	public String getFolderName() {
		return folderName;
	}

	public boolean hasSubtitle() {
		return hasSubtitle;
	}

	public long getFileSize() {
		return fileSize;
	}

	public long getDuration() {
		return duration;
	}

	public boolean isPlaybackSupported() {
		return playbackSupported;
	}

	public int getVideoType() {
		return videoType;
	}

	public MovieInfo getMovieInfo() {
		return movieInfo;
	}

	public EpisodeInfo getEpisodeInfo() {
		return episodeInfo;
	}

}
