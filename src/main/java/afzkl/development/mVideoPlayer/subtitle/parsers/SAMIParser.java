/*
 * Reads SAMI captions, where each SYNC Start value in milliseconds opens a caption paragraph. A
 * caption ends when the next one starts. Each new block is added with its end equal to its start,
 * and the previous block's end is moved to the new start. The last caption therefore keeps zero
 * length.
 */
package afzkl.development.mVideoPlayer.subtitle.parsers;

import afzkl.development.mVideoPlayer.subtitle.BaseParser;
import afzkl.development.mVideoPlayer.subtitle.SubtitleBlock;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SAMIParser extends BaseParser {

	@Override
	public boolean parse(String mSubtitle, ArrayList<SubtitleBlock> mList) {	
		
		// The text runs lazily, across lines thanks to DOTALL, up to the next tag opening with S,
		// P or /BODY. Tags inside it are kept as they are.
		Pattern p = Pattern.compile("<[Ss][Yy][Nn][Cc]\\s+[Ss][Tt][Aa][Rr][Tt]\\s*=\\s*(\\d+)>\\s*"
				+ "<[Pp]\\s+[Cc][Ll][Aa][Ss][Ss].*?>(.*?)(?=<([SsPp]|/[Bb][Oo][Dd][Yy]))", Pattern.DOTALL);
		Matcher m = p.matcher(mSubtitle);
		
			int count = 0;
		
			while (m.find()) {
				if(isCancelled()) {
					break;
				}
				try {					
						
					String text = m.group(2).trim();					

					int start = Integer.parseInt(m.group(1));
					
					// count is used as an index from zero. mList.get(count - 1) is the block from
					// the previous match only when mList started empty.
					if(count > 0) {
						SubtitleBlock b = mList.get(count - 1);
						b.setSubtitleEnd(start);
					}
					
					mList.add(new SubtitleBlock(text,						
							start,
							start));
					
					
					count++;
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

}
