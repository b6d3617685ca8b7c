/*
 * Plain data holder for one parsed title page, with one getter and one setter per value. The
 * setters store whatever they are given, so a caller can replace a default with null, and no value
 * is trimmed, checked or converted.
 */
package afzkl.development.mVideoPlayer.imdb;

/**
 * One IMDb title page as IMDbParser reads it. Every field is text and starts as "".
 */
public class IMDbTitle {
	private String link = "";
	private String title = "";
	private String year = "";
	private String genre = "";
	private String director = "";
	/**
	 * Kept as text, like year and runtime; nothing here parses it into a number.
	 */
	private String ratings = "";
	private String tagline = "";
	private String language = "";
	private String runtime = "";
	private String plot = "";
	/**
	 * Held as one string; splitting it into separate keywords is left to callers.
	 */
	private String plotKeywords = "";
	/**
	 * Stored exactly as given; no address is built or checked here.
	 */
	private String posterLink = "";

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getTitle() {
		return title;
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

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public String getRatings() {
		return ratings;
	}

	public void setRatings(String ratings) {
		this.ratings = ratings;
	}

	public String getTagline() {
		return tagline;
	}

	public void setTagline(String tagline) {
		this.tagline = tagline;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getRuntime() {
		return runtime;
	}

	public void setRuntime(String runtime) {
		this.runtime = runtime;
	}

	public String getPlot() {
		return plot;
	}

	public void setPlot(String plot) {
		this.plot = plot;
	}

	public String getPlotKeywords() {
		return plotKeywords;
	}

	public void setPlotKeywords(String plotKeywords) {
		this.plotKeywords = plotKeywords;
	}

	public String getPosterLink() {
		return posterLink;
	}

	public void setPosterLink(String posterLink) {
		this.posterLink = posterLink;
	}
}
