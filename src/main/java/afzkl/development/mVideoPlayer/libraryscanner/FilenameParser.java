/*
 * Static helpers that turn a video file's base name into a search title and a season/episode pair.
 * extractTitle tries the episode pattern first and keeps the show part before an SxxEyy or NxM
 * marker. Otherwise it needs a trailing -word suffix, then strips release tags and a year.
 * isEpisodeName and parseSeasonEpisode test and read the same marker forms.
 */
package afzkl.development.mVideoPlayer.libraryscanner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FilenameParser {

	/**
	 * Group 1 is the text before the last hyphen that is followed only by word characters, e.g.
	 * "Some.Movie.2010.720p-GRP" gives "Some.Movie.2010.720p".
	 */
	private static final Pattern suffixPattern = Pattern.compile("(.*?)-(\\w+)$");
	
	/**
	 * Matches names like "Show.Name.S01E02.720p" or "Show Name 1x02"; group 1 is the show part
	 * before the separator, here "Show.Name".
	 */
	private static final Pattern episodePattern = Pattern.compile(
			"(.*?)(\\.|\\s+?)(S\\d{2}E\\d{2,3}|\\d{1,2}x\\d{1,3}).*",
			Pattern.CASE_INSENSITIVE);

	private static final Pattern seasonEpisodePattern = Pattern.compile("((S(\\d{2})E(\\d{2,3}))|((\\d{1,2})x(\\d{1,3})))",
			Pattern.CASE_INSENSITIVE);
	
	/**
	 * Finds the first space followed by four digits, so anything after the year is dropped as
	 * well.
	 */
	private static final Pattern yearPattern = Pattern.compile("(.*?)\\s(\\d{4})");
	
	/**
	 * Release tags, removed from a name before the year is looked for.
	 */
	private static final String[] releaseTags = new String[] { "x264",
		"1080p", "720p", "bluray", "bdrip", "dvdrip", "xvid", "divx", "hdtv", "pdtv", "dts",
		"MULTi", "REPACK", "PROPER", "AC3", "NORDIC", "FRENCH", "GERMAN", "DOKU",
		"MULTiSUBS", "RERIP", "UNRATED", "SWEDISH", "iNTERNAL", "CAM", "EXTENDED"};
	
	public static String extractTitle(String q) {
		Matcher matcher = episodePattern.matcher(q);
		if (matcher.find()) {
			q = matcher.group(1).replace('.', ' ').trim();
		} else {
			// Names with neither an episode marker nor a -suffix are returned unchanged.
			matcher = suffixPattern.matcher(q);
			if (matcher.find()) {
				q = matcher.group(1);
				for (String tag : releaseTags)
					q = q.replaceAll("(?i)\\b" + tag + "\\b", "");
				q = q.replace('.', ' ').trim();
				
				// Example: "Some.Movie.2010.720p" loses "720p" to the tag list, becomes "Some
				// Movie 2010" after dot replacement and trim, and the year match leaves "Some
				// Movie".
				matcher = yearPattern.matcher(q);
				if (q.length() > 4 && matcher.find()) {
					Integer.valueOf(matcher.group(2));
					q = matcher.group(1);
				}
			}
		}
		return q;
	}
	
	public static boolean isEpisodeName(String name) {
		Matcher matcher = episodePattern.matcher(name);
		return matcher.find();
	}
	
	/**
	 * Returns {season, episode}, e.g. "S01E02" gives {1, 2} and "3x10" gives {3, 10}; null when no
	 * marker is found.
	 */
	public static int[] parseSeasonEpisode(String name) {
		Matcher matcher = seasonEpisodePattern.matcher(name);
		if (matcher.find()) {
			int[] seasEp = new int[2];
			
			if (matcher.group(2) != null) {
				seasEp[0] = Integer.parseInt(matcher.group(3));
				seasEp[1] = Integer.parseInt(matcher.group(4));				
			} else if (matcher.group(5) != null) {
				seasEp[0] = Integer.parseInt(matcher.group(6));
				seasEp[1] = Integer.parseInt(matcher.group(7));
			}
			return seasEp;
		}
		return null;
	}
}
