/*
 * Holds one movie's details, with every text field starting as "" and every number at 0, so unset
 * values read as empty rather than null. The poster is stored as a template, not a finished URL,
 * and getPosterUrl builds the address for a requested size.
 */
package afzkl.development.mVideoPlayer.imdb;

public class MovieInfo {
	private String imdbId = "";
	private String title = "";
	private String year = "";
	private String genres = "";
	private String director = "";
	private String writers = "";
	/**
	 * Stays 0 until setRating is called, so a movie without a rating cannot be told apart from one
	 * rated 0.
	 */
	private double rating = 0;
	private int votes = 0;
	private long runtime = 0;
	private String tagline = "";
	private String plot = "";
	private String posterTemplate = "";
	private String country = "";

	public String getImdbId() {
		return imdbId;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}

	public void setVotes(int votes) {
		this.votes = votes;
	}

	public void setRuntime(long runtime) {
		this.runtime = runtime;
	}

	public void setImdbId(String imdbId) {
		this.imdbId = imdbId;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Delegates to ImdbUrls.getPosterUrl with the stored template, so the result depends on
	 * setPosterTemplate having been called; until then the template is "".
	 */
	public String getPosterUrl(int size) {
		return ImdbUrls.getPosterUrl(posterTemplate, size);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getGenres() {
		return genres;
	}

	public void setGenres(String genres) {
		this.genres = genres;
	}

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public String getWriters() {
		return writers;
	}

	public void setWriters(String writers) {
		this.writers = writers;
	}

	public double getRating() {
		return rating;
	}

	public void setTagline(String tagline) {
		this.tagline = tagline;
	}

	public int getVotes() {
		return votes;
	}

	public void setPlot(String plot) {
		this.plot = plot;
	}

	public long getRuntime() {
		return runtime;
	}

	public void setPosterTemplate(String posterTemplate) {
		this.posterTemplate = posterTemplate;
	}

	public String getTagline() {
		return tagline;
	}

	public String getPlot() {
		return plot;
	}
}
