package afzkl.development.mVideoPlayer.subtitle.parsers;

import afzkl.development.mVideoPlayer.subtitle.BaseParser;
import afzkl.development.mVideoPlayer.subtitle.SubtitleBlock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubStationAlphaParser extends BaseParser {

	@Override
	public boolean parse(String mSubtitle, ArrayList<SubtitleBlock> mList) {
		// Remove all carriage returns to remain with linefeeds only.
		mSubtitle = mSubtitle.replace("\r", "");

		// No styles in the file.
		if (!mSubtitle.contains("[V4 Styles]")) {
			return false;
		}

		// No Events section in file, exit.
		if (!mSubtitle.contains("[Events]")) {
			return false;
		}

		// Groups 3-6 and 8-11 are the start and end h:mm:ss.hh parts. Groups 12-17 match lazily,
		// so group 18, the text, keeps any commas. It ends at a newline or at the end of the input.
		Pattern pattern = Pattern
		        .compile("Dialogue:\\s*(Marked=\\d),((\\d):(\\d{2}):(\\d{2})\\.(\\d{2})),((\\d):(\\d{2}):(\\d{2})\\.(\\d{2})),(.*?),(.*?),(.*?),(.*?),(.*?),(.*?),(.*?)(?:\n|$)");
		Matcher matcher = pattern.matcher(mSubtitle);

		while (matcher.find()) {
			// Parse line data such as time, text and styles.
			// Replace "\\N" and "\N" for line breaks etc...
			String text = matcher.group(18).replace("\\n", "<br>").replace("\\N", "<br>")
			        .replace("\\h", " ");

			// Tags must become <i>/<u> here, before the strip of all {...} blocks below removes
			// them.
			text = text.replaceAll("\\{\\\\[^}]*?i1\\}", "<i>").replace("{\\i0}", "</i>");
			text = text.replaceAll("\\{\\\\[^}]*?u1\\}", "<u>").replace("{\\u0}", "</u>");
			text = text.replaceAll("\\{.*?\\}", "");

			try {
				// A block that fails is logged and skipped; the others are kept.
				mList.add(new SubtitleBlock(text, calculateTimeStamp(matcher.group(3),
				        matcher.group(4), matcher.group(5), matcher.group(6)), calculateTimeStamp(
				        matcher.group(8), matcher.group(9), matcher.group(10), matcher.group(11))));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Sorting by start time puts blocks in the order the displayer walks them by index. The
		// lock keeps code using the same list from seeing it mid-sort.
		synchronized (mList) {
			mList.trimToSize();
			Collections.sort(mList); // Sort by start times
		}

		return !mList.isEmpty();
	}

	/**
	 * Calculates the timestamp in milliseconds from a subtitle file. Each time
	 * corresponds to each units of time in the h:mm:ss.hh format.
	 */
	private static int calculateTimeStamp(String hours, String minutes, String seconds,
	        String hundredths) {
		// For example, 1:02:03.45 gives 3600000 + 120000 + 3000 + 450 = 3723450 ms.
		return Integer.parseInt(hours) * 3600000 + Integer.parseInt(minutes) * 60000
		        + Integer.parseInt(seconds) * 1000 + Integer.parseInt(hundredths) * 10;
	}

}
