package afzkl.development.mVideoPlayer.imdb;

/**
 * Plain value holder. Strings start as "" and numbers as 0, so a field nobody set reads as empty
 * or zero rather than null. Setters store their argument as given, null included.
 * <p>
 * Every user (scraper, stores, screens) reads the fields by position: title holds the IMDb id,
 * year the title, titleId the year, imageUrl the genres, cast the writers (creator), summary the
 * tagline and type the plot.
 */
public class MovieInfo {
	private String title = "";
	private String year = "";
	private String titleId = "";
	private String imageUrl = "";
	private String director = "";
	private String cast = "";
	private double rating = 0;
	private int votes = 0;
	private long runtime = 0;
	private String summary = "";
	private String type = "";
	private String posterTemplate = "";
	private String country = "";

	public String getTitle() {
		return title;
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

	public void setTitle(String title) {
		this.title = title;
	}

	public String getYear() {
		return year;
	}

	/**
	 * The URL is built from the stored template and the requested size. The template only comes
	 * from setPosterTemplate, and no getter exposes it.
	 */
	public String getPosterUrl(int size) {
		return ImdbUrls.getPosterUrl(posterTemplate, size);
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getTitleId() {
		return titleId;
	}

	public void setTitleId(String titleId) {
		this.titleId = titleId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public String getCast() {
		return cast;
	}

	public void setCast(String cast) {
		this.cast = cast;
	}

	public double getRating() {
		return rating;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getVotes() {
		return votes;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getRuntime() {
		return runtime;
	}

	public void setPosterTemplate(String posterTemplate) {
		this.posterTemplate = posterTemplate;
	}

	public String getSummary() {
		return summary;
	}

	public String getType() {
		return type;
	}
}
