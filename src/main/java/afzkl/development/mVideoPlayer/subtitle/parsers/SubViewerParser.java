/*
 * Parses SubViewer-style text: a regex finds each "h:mm:ss.hh,h:mm:ss.hh" time line followed by
 * one text line, turns a leading {y:i} or {y:u} tag into HTML, and appends a SubtitleBlock with
 * millisecond times. If isCancelled() turns true the loop stops and false is returned; otherwise
 * the result is whether the list holds any block.
 */
package afzkl.development.mVideoPlayer.subtitle.parsers;

import afzkl.development.mVideoPlayer.subtitle.BaseParser;
import afzkl.development.mVideoPlayer.subtitle.SubtitleBlock;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubViewerParser extends BaseParser {
	@Override
	public boolean parse(String mSubtitle, ArrayList<SubtitleBlock> mList) {

		// A block ends with two line breaks, each CRLF or LF, or at the end of the file. The text group
		// does not cross a newline, so only single-line text matches.
		Pattern pattern = Pattern
		        .compile("(\\d+):(\\d+):(\\d+)\\.(\\d+),(\\d+):(\\d+):(\\d+)\\.(\\d+)\\r?\\n(.*?)(?:(\\r?\\n){2}|\\r?\\n?\\z)");

		Matcher matcher = pattern.matcher(mSubtitle);

		while (matcher.find() && !isCancelled()) {
			String str = matcher.group(9);
			String dummy = str.trim().toLowerCase();

			// Only the lowercased copy is compared, so "{Y:I}" also matches; substring(5) drops
			// the five-character tag from the trimmed original, e.g. "{y:i}Hello" becomes
			// "<i>Hello</i>".
			if (dummy.startsWith("{y:i}")) {
				str = "<i>" + str.trim().substring(5) + "</i>";
			} else if (dummy.startsWith("{y:u}")) {
				str = "<u>" + str.trim().substring(5) + "</u>";
			}

			// Other brace tags are stripped only after the conversion above, so the inserted HTML
			// tags survive.
			str = str.trim().replace("[br]", "<br>").replaceAll("\\{.*?\\}", "");

			mList.add(new SubtitleBlock(str, toTime(matcher.group(1), matcher.group(2),
			        matcher.group(3), matcher.group(4)), toTime(matcher.group(5), matcher.group(6),
			        matcher.group(7), matcher.group(8))));
		}

		if (isCancelled())
			return false;

		mList.trimToSize();

		return !mList.isEmpty();
	}

	/**
	 * Hundredths count 10 ms each, e.g. 0:01:02.50 gives 60000 + 2000 + 500 = 62500 ms.
	 */
	private static int toTime(String hours, String minutes, String seconds, String hundredths) {
		return Integer.parseInt(hours) * 3600000 + Integer.parseInt(minutes) * 60000
		        + Integer.parseInt(seconds) * 1000 + Integer.parseInt(hundredths) * 10;
	}
}
