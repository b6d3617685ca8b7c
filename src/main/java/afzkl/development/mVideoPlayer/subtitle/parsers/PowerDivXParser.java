/*
 * Reads PowerDivX subtitle lines of the form {h:mm:ss}{h:mm:ss}text into SubtitleBlock entries
 * with whole-second precision. A leading {y:i} or {y:u} wraps the whole text in italic or
 * underline tags. "|" then becomes <br> and other brace codes are dropped. Returns false when
 * cancelled, otherwise whether the list is non-empty.
 */
package afzkl.development.mVideoPlayer.subtitle.parsers;

import afzkl.development.mVideoPlayer.subtitle.BaseParser;
import afzkl.development.mVideoPlayer.subtitle.SubtitleBlock;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PowerDivXParser extends BaseParser {

	@Override
	public boolean parse(String mSubtitle, ArrayList<SubtitleBlock> mList) {
		
		// The hour field takes exactly one digit.
		Pattern p = Pattern.compile("\\{(\\d):(\\d+):(\\d+)\\}\\{(\\d):(\\d+):(\\d+)\\}(.*)");
		Matcher m = p.matcher(mSubtitle);
		
			while (m.find()) {
				if(isCancelled()) {
					break;
				}
				try {
					
					String text = m.group(7);
					String testCase = text.toLowerCase();
						
					if(testCase.startsWith("{y:i}")) {
						text = "<i>" + text.substring(5) + "</i>";
					}
					else if(testCase.startsWith("{y:u}")) {
						text = "<u>" + text.substring(5) + "</u>";
					}
					text = text.replace("|", "<br>").replaceAll("\\{.*?\\}", "");
						
					mList.add(new SubtitleBlock(text,						
							toMilli(m.group(1), m.group(2), m.group(3)),
							toMilli(m.group(4), m.group(5), m.group(6))));
				}
				catch(Exception e) {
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
	 * Example: 1:02:03 gives 3600000 + 120000 + 3000 = 3723000 ms.
	 */
	private int toMilli(String h, String m, String s) {
		
		return (Integer.parseInt(h) * 3600 * 1000) + 
				(Integer.parseInt(m) * 60 * 1000) + 
				(Integer.parseInt(s)*1000);
		
	}
	
}
