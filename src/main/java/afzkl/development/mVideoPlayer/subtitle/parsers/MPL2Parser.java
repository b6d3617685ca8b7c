/*
 * Reads MPL2 subtitles, lines of the form [start][end]text with times in tenths of a second, into
 * SubtitleBlock entries. parse finds each line with a regular expression and splits its text at
 * "|". It converts one prefix marker per piece to italic or underline tags, joins the pieces with
 * <br> and appends a block. It returns false when cancelled, otherwise whether the list holds any
 * entries.
 */
package afzkl.development.mVideoPlayer.subtitle.parsers;

import afzkl.development.mVideoPlayer.subtitle.BaseParser;
import afzkl.development.mVideoPlayer.subtitle.SubtitleBlock;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MPL2Parser extends BaseParser {

	public MPL2Parser() {
		
	}
	
	@Override
	public boolean parse(String mSubtitle, ArrayList<SubtitleBlock> mList) {
		
		// Without DOTALL, group 3 stops at the end of the line.
		Pattern p = Pattern.compile("\\[(\\d+)\\]\\[(\\d+)\\](.*)");
		Matcher m = p.matcher(mSubtitle);
		
			while (m.find()) {
				if(isCancelled()) {
					break;
				}
				try {
					
					String[] lines = m.group(3).trim().split("\\|");							

					String text = "";
					
					// testCase is lowercased, so {Y:I} matches as well. Example: "/Hi|there" gives
					// "<i>Hi</i><br>there".
					for (int i = 0; i < lines.length; ++i) {
						String testCase = lines[i].toLowerCase();
						
						if(testCase.startsWith("/")) {
							lines[i] = "<i>" + lines[i].substring(1) + "</i>";
						}
						else if(testCase.startsWith("_")) {
							lines[i] = "<u>" + lines[i].substring(1) + "</u>";
						}
						else if(testCase.startsWith("\\")) {
							lines[i] = lines[i].substring(1);
						}
						else if(testCase.startsWith("{y:i}")) {
							lines[i] = "<i>" + lines[i].substring(5) + "</i>";
						}
						else if(testCase.startsWith("{y:u}")) {
							lines[i] = "<u>" + lines[i].substring(5) + "</u>";
						}
						text += (lines[i] + (i == lines.length - 1 ? "" : "<br>"));
						
					}
					
					// Brace codes that were not a leading marker are removed here.
					text = text.replaceAll("\\{.*?\\}", "");
							
					mList.add(new SubtitleBlock(text,						
							calculateTimeStamp(m.group(1)),
							calculateTimeStamp(m.group(2))));
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
			
		// Unlike the ASS parser, this one does not sort the list.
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
	 * Example: "125" gives 12500 ms.
	 */
	private static int calculateTimeStamp(String deciseconds) {
		
		return Integer.parseInt(deciseconds) * 100;
		
	}	
}
