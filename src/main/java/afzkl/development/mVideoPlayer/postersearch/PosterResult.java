/*
 * Collects what a poster search found for one title: ids, title, year, link and type as settable
 * fields, plus a growing list of PosterImage objects.
 */
package afzkl.development.mVideoPlayer.postersearch;

import java.util.ArrayList;

/**
 * One title found by a poster search site, with the posters found for it.
 */
public class PosterResult {

	/**
	 * The search site's own id, kept separate from mImdbId.
	 */
	private String mId;
	private String mImdbId;
	private String mTitle;
	private String mYear;
	private String mWeblink;
	private int mType;
	/**
	 * Final and created empty, so getPosters never returns null; it hands out the live list, so
	 * changes to it change this result.
	 */
	private final ArrayList<PosterImage> mPosters = new ArrayList<PosterImage>();

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getImdbId() {
		return mImdbId;
	}

	public void setImdbId(String imdbId) {
		mImdbId = imdbId;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getYear() {
		return mYear;
	}

	public void setYear(String year) {
		mYear = year;
	}

	public void setWeblink(String weblink) {
		mWeblink = weblink;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		mType = type;
	}

	public ArrayList<PosterImage> getPosters() {
		return mPosters;
	}

	public void addPoster(PosterImage poster) {
		mPosters.add(poster);
	}
}
