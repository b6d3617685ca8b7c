package afzkl.development.mVideoPlayer.tmdb;

/**
 * One poster of a movie or show; the address is built for the size asked for.
 */
public class PosterImage {
	private static final String IMAGES = "http://image.tmdb.org/t/p/";
	// Sizes by index: 0 the original file, then ever smaller widths
	private static final String[] SIZES = { "original", "w500", "w342", "w185" };

	private final String filePath;

	PosterImage(String filePath) {
		this.filePath = filePath;
	}

	public String getPosterUrl(int size) {
		return IMAGES + SIZES[Math.max(0, Math.min(size, SIZES.length - 1))] + filePath;
	}
}
