/*
 * Turns Advanced SubStation Alpha text into SubtitleBlock entries with millisecond times and
 * simple HTML-like markup. parse strips carriage returns and requires both the style and events
 * section headers. It then scans every Dialogue line with one regular expression, converts its
 * text and times, and appends a block to the caller's list. After the scan it sorts the list under
 * a lock on it, unless the work was cancelled.
 */
package afzkl.development.mVideoPlayer.subtitle.parsers;

import afzkl.development.mVideoPlayer.subtitle.BaseParser;
import afzkl.development.mVideoPlayer.subtitle.SubtitleBlock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdvancedSubStationAlphaParser extends BaseParser {

	@Override
	public boolean parse(String mSubtitle, ArrayList<SubtitleBlock> mList) {
		
		// Removing carriage returns lets the pattern end a Dialogue line at a bare newline.
		mSubtitle = mSubtitle.replace("\r", "");
		
		boolean result = false;
		if (mSubtitle.contains("[V4+ Styles]")) {
			if (mSubtitle.contains("[Events]")) {
				// Groups 3-6 and 8-11 hold the start and end times, with one-digit hours. Group 18
				// is the text after seven more commas. A Dialogue line ends at a newline or at the
				// end of the input.
				Pattern p = Pattern.compile("Dialogue:\\s*(.*?)," + "((\\d):(\\d{2}):(\\d{2})\\.(\\d{2})),"
						+ "((\\d):(\\d{2}):(\\d{2})\\.(\\d{2})),"
						+ "(.*?),(.*?),(.*?),(.*?),(.*?),(.*?),(.*?)(?:\n|$)");
				Matcher m = p.matcher(mSubtitle);

					while (m.find()) {
						if(isCancelled()) {
							break;
						}
						// Literal \n and \N markers become <br> and \h becomes a space. Italic and
						// underline override tags become tag pairs. The final catch-all removing
						// brace blocks must run last, or it would erase the style tags before they
						// are converted.
						String text = m.group(18).replace("\\n", "<br>")
								.replace("\\N", "<br>")
								.replace("\\h", " ")
								.replaceAll("\\{\\\\[^}]*?i1\\}", "<i>")
								.replace("{\\i0}", "</i>")
								.replaceAll("\\{\\\\[^}]*?u1\\}", "<u>")
								.replace("{\\u0}", "</u>")
								.replaceAll("\\{.*?\\}", "");
						try {
							// A number that fails to parse only skips this line, and the scan goes
							// on.
							mList.add(new SubtitleBlock(text, 
									calculateTimeStamp(m.group(3), m.group(4), 
											m.group(5), m.group(6)), 
									calculateTimeStamp(m.group(8), m.group(9), 
											m.group(10), m.group(11))));
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
					
					// Sorting is needed because Dialogue lines need not appear in time order.
					if(!isCancelled()) {
						
						synchronized (mList) {
							mList.trimToSize();
							Collections.sort(mList);							
						}
						
						// This counts any entries that were already in the list before the call.
						result = !mList.isEmpty();
					}
					
			}
		}
		
		return result;
	}

	
	/**
	 * The last field is hundredths of a second, hence times 10. Example: 0:01:02.50 gives 0 +
	 * 60000 + 2000 + 500 = 62500 ms.
	 */
	private static int calculateTimeStamp(String h, String m, String s, String hundreds) {
		return (Integer.parseInt(h) * 3600 * 1000)
				+ (Integer.parseInt(m) * 60 * 1000)
				+ (Integer.parseInt(s) * 1000)
				+ (Integer.parseInt(hundreds) * 10);
	}
	
	
}
