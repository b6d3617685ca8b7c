/*
 * Reads SubRip subtitles: a numbered cue, a start --> end time line, then text lines. Each match
 * yields one block with times in milliseconds. Its text lines are joined by <br>, and brace codes
 * are dropped. Returns false when cancelled, otherwise whether the list is non-empty.
 */
package afzkl.development.mVideoPlayer.subtitle.parsers;

import afzkl.development.mVideoPlayer.subtitle.BaseParser;
import afzkl.development.mVideoPlayer.subtitle.SubtitleBlock;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubRipParser extends BaseParser {

	@Override
	public boolean parse(String mSubtitle, ArrayList<SubtitleBlock> mList) {
		
		// With carriage returns gone, the optional \r parts of the pattern never apply, and a
		// blank line is two bare newlines.
		mSubtitle = mSubtitle.replace("\r", "");
		
		// The separator group accepts any character. The text is taken up to the first blank line
		// or the end of the file.
		Pattern p = Pattern.compile("\\d+\\r?\\n"
				+ "(\\d+):(\\d+):(\\d+)(,|.)(\\d+)"
				+ " +--> +"
				+ "(\\d+):(\\d+):(\\d+)(,|.)(\\d+)"
				+ "\\r?\\n(.*?)(?:(\\r?\\n){2}|\\r?\\n?\\z)", Pattern.DOTALL);
		Matcher m = p.matcher(mSubtitle);
		
			while (m.find()) {
				if (isCancelled()) {
					break;
				}
				try {
					String text = m.group(11)
							.replace("\n", "<br>")
							.replaceAll("\\{.*?\\}", "");

					mList.add(new SubtitleBlock(text, caluclateTimeStamp(m
							.group(1), m.group(2), m.group(3), m.group(5)),
							caluclateTimeStamp(m.group(6), m.group(7), m
									.group(8), m.group(10))));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		boolean result = true;
		if(isCancelled()) {
			result = false;
		}
		else {
			
			mList.trimToSize();
			
			result = !mList.isEmpty();
		}
					
		return result;
	}
	
	/**
	 * The last field is added as raw milliseconds. Example: 00:01:02,500 gives 62500 ms, while a
	 * two-digit "50" adds only 50 ms.
	 */
	private static int caluclateTimeStamp(String h, String m, String s, String milli) {
		
		return (Integer.parseInt(h) * 3600 * 1000)
				+ (Integer.parseInt(m) * 60 * 1000)
				+ (Integer.parseInt(s) * 1000)
				+ (Integer.parseInt(milli));
	}

}
