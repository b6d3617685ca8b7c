package afzkl.development.mVideoPlayer.tmdb;

/**
 * A movie or show's database id with its IMDb id.
 */
public class MovieDetails {
	private final int id;
	private final String imdbId;

	MovieDetails(int id, String imdbId) {
		this.id = id;
		this.imdbId = imdbId;
	}

	public int getId() {
		return id;
	}

	public String getImdbId() {
		return imdbId;
	}
}
