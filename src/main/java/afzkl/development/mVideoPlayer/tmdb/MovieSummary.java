/*
 * Holds the database id and title of one movie search hit.
 */
package afzkl.development.mVideoPlayer.tmdb;

/**
 * One row of a movie search.
 */
public class MovieSummary {
	private final int id;
	private final String title;

	MovieSummary(int id, String title) {
		this.id = id;
		this.title = title;
	}

	public int getId() {
		return id;
	}

	@Override
	public String toString() {
		// Text built from toString shows the movie's title rather than its id.
		return title;
	}
}
