package afzkl.development.mVideoPlayer.imdb;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * One TV episode as stored in table_tv_info: its IMDb id, the show's IMDb id, title, season and
 * episode numbers, rating, plot and first air date.
 */
public class EpisodeInfo {
	private String episodeId = "";
	private String showId = "";
	private String episodeTitle = "";
	private int season;
	private int episode;
	private double rating;
	private String plot = "";
	private Calendar airDate = Calendar.getInstance(TimeZone.getTimeZone("GMT+0"));

	public EpisodeInfo() {
		airDate.setTimeInMillis(0);
	}

	public String getEpisodeId() {
		return episodeId;
	}

	public String getEpisodeImdbId() {
		return episodeId;
	}

	public void setEpisodeId(String episodeId) {
		this.episodeId = episodeId;
	}

	public String getShowId() {
		return showId;
	}

	public void setShowId(String showId) {
		this.showId = showId;
	}

	public String getEpisodeTitle() {
		return episodeTitle;
	}

	public String getTitle() {
		return episodeTitle;
	}

	public void setEpisodeTitle(String episodeTitle) {
		this.episodeTitle = episodeTitle;
	}

	public int getSeason() {
		return season;
	}

	public void setSeason(int season) {
		this.season = season;
	}

	public int getEpisode() {
		return episode;
	}

	public void setEpisode(int episode) {
		this.episode = episode;
	}

	public double getRating() {
		return rating;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}

	public String getPlot() {
		return plot;
	}

	public String getSummary() {
		return plot;
	}

	public void setPlot(String plot) {
		this.plot = plot;
	}

	/**
	 * Never null; an unknown air date is the epoch (0 ms).
	 */
	public Calendar getAirDate() {
		return airDate;
	}

	public void setAirDate(long millis) {
		airDate.setTimeInMillis(millis);
	}
}
