package afzkl.development.mVideoPlayer.libraryscanner;

import afzkl.development.mVideoPlayer.imdb.EpisodeInfo;
import afzkl.development.mVideoPlayer.imdb.MovieInfo;

import java.io.File;

/**
 * Metadata for one video file. Numeric fields start at -1, meaning not yet set.
 */
public class VideoItem {
	private boolean selected;

	private String path;
	private String title;
	private String folder;
	private String subtitle;
	private String resolution;
	private String codec;
	private long duration = -1L, size = -1L;

	private boolean watched;
	private int width = -1, height = -1;

	private MovieInfo artwork;
	private EpisodeInfo subtitleTracks;
	
	private int position = -1;

	/**
	 * The path is kept exactly as given, while the title starts out as the canonical path.
	 */
	public VideoItem(String filename) {
		path = filename;
		// If canonicalisation fails, including a null filename, the stack trace is printed and the
		// title stays null.
		try {
			// For example, "/sdcard/a/../b.mp4" becomes "/sdcard/b.mp4", if the call succeeds.
			setTitle(new File(filename).getCanonicalPath());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getPath() {
		return path;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setSubtitleTracks(EpisodeInfo subtitleTracks) {
		this.subtitleTracks = subtitleTracks;
	}

	public void setArtwork(MovieInfo artwork) {
		this.artwork = artwork;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setWatched(boolean watched) {
		this.watched = watched;
	}

	public String getTitle() {
		return title;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public String getFolder() {
		return folder;
	}

	public void setCodec(String codec) {
		this.codec = codec;
	}

	public int getWidth() {
		return width;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public int getHeight() {
		return height;
	}

	public String getCodec() {
		return codec;
	}

	public String getResolution() {
		return resolution;
	}

	public boolean isWatched() {
		return watched;
	}

	public long getDuration() {
		return duration;
	}

	public long getSize() {
		return size;
	}

	public boolean isSelected() {
		return selected;
	}

	public int getPosition() {
		return position;
	}

	public MovieInfo getArtwork() {
		return artwork;
	}

	public EpisodeInfo getSubtitleTracks() {
		return subtitleTracks;
	}

}
