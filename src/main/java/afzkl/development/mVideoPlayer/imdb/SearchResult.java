package afzkl.development.mVideoPlayer.imdb;

/**
 * One row of an IMDb title search.
 */
public class SearchResult {
	private String titleId = "";
	private String imageUrl = "";
	private String title = "";
	private String year = "";
	private String section = "";
	private boolean tvSeries;

	public void setTitleId(String titleId) {
		this.titleId = titleId;
	}

	public String getTitleId() {
		return titleId;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public void setTvSeries(boolean tvSeries) {
		this.tvSeries = tvSeries;
	}

	/**
	 * Every result that is not a TV series counts as a movie.
	 */
	public boolean isMovie() {
		return !tvSeries;
	}
}
