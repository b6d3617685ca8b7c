/*
 * Reads MicroDVD subtitles, lines of the form {startFrame}{endFrame}text, converting frame numbers
 * to milliseconds with the frame rate given to the constructor. The text is split at "|", and one
 * leading marker per piece becomes italic or underline tags. The pieces are joined with <br>, then
 * the remaining brace codes are removed. Returns false when cancelled, otherwise whether the list
 * is non-empty.
 */
package afzkl.development.mVideoPlayer.subtitle.parsers;

import afzkl.development.mVideoPlayer.subtitle.BaseParser;
import afzkl.development.mVideoPlayer.subtitle.SubtitleBlock;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MicroDVDParser extends BaseParser {

	/**
	 * Frames per second; the only constructor always overwrites this default of 25.
	 */
	float framerate = 25f;
	
	public MicroDVDParser(float framerate) {
		this.framerate = framerate;
	}
	
	
	@Override
	public boolean parse(String mSubtitle, ArrayList<SubtitleBlock> mList) {
		
		Pattern p = Pattern.compile("\\{(\\d+)\\}\\{(\\d+)\\}(.*)");
		Matcher m = p.matcher(mSubtitle);
		
			while (m.find()) {
				if(isCancelled()) {
					break;
				}
				try {
					
					String[] lines = m.group(3).trim().split("\\|");							

					String text = "";
					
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
					
					// This runs after the marker conversion, so a leading {y:i} survives as <i>
					// while other brace codes are removed.
					text = text.replaceAll("\\{.*?\\}", "");
							
					mList.add(new SubtitleBlock(text,						
							framesToMilli(m.group(1)),
							framesToMilli(m.group(2))));
				}
				catch(Exception e) {
					// A frame number too large for an int only skips this line.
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
	 * The division is done in float, then truncated. Example at 25 fps: frame 1013 gives 40.52 s,
	 * so 40520 ms.
	 */
	private int framesToMilli(String frame) {
		
		return (int)((Integer.parseInt(frame)/framerate) * 1000);
		
	}	
}
