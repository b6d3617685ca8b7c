/*
 * Holds one search-result row built by IMDbParser.parseCategoryLinks: the tt id, title, four-digit
 * year, cover image URL and the label of the section it came from. The parser stores empty
 * strings, not null, for an id or cover it could not find.
 */
package afzkl.development.mVideoPlayer.imdb;

public class IMDbLink {
	
	private String title;
	private String id;
	private String year;
	private String cover;
	private String category;

	
	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}
	
	public void setYear(String year) {
		this.year = year;
	}
	
	/**
	 * @return the year
	 */
	public String getYear() {
		return year;
	}
	
	public void setIMDbId(String id) {
		this.id = id;
	}
	
	/**
	 * @return the id
	 */
	public String getIMDbId() {
		return id;
	}
	
	public void setCover(String cover) {
		this.cover = cover;
	}
	
	/**
	 * @return the cover link
	 */
	public String getCover() {
		return cover;
	}
	
	public void setCategory(String category) {
		this.category = category;
	}
	
	/**
	 * @return the category
	 */
	public String getCategory() {
		return category;
	}

}
