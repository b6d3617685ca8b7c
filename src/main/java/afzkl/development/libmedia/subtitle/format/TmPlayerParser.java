/*
 * Decodes the track file and takes one timestamp line per match. Its text is split on '|', a style
 * prefix on each part is turned into tags, and the parts are joined with <br>. A cue is held as
 * pending and posted only when the next timestamp arrives, because its end time is computed from
 * that next start. The cue still pending after the loop gets a fixed duration.
 */
package afzkl.development.libmedia.subtitle.format;

import afzkl.development.libmedia.subtitle.SubtitleLoader;
import afzkl.development.libmedia.subtitle.TimeRange;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses line-based subtitles of the form H:MM:SS:text, with lines separated by '|'.
 */
public class TmPlayerParser extends SubtitleParser {

	/**
	 * Without DOTALL, (.*) stops at the line end, so each match covers exactly one line. The
	 * seconds may be followed by ':' or '='.
	 */
	private static final Pattern pattern = Pattern.compile(
	"(\\d+):(\\d+):(\\d+)(:|=)(.*)");

	public TmPlayerParser(SubtitleLoader loader) {
		super(loader);
	}
	
	/**
	 * Only whole seconds are kept. For example, 0:01:30 gives 60000 + 30000 = 90000 ms.
	 */
	private static final long parseTime(String hours, String minutes, String seconds) {
		long ms = 0;
		
		ms += Integer.parseInt(hours) * 3600000;
		ms += Integer.parseInt(minutes) * 60000;
		ms += Integer.parseInt(seconds) * 1000;
		
		return ms;
	}

	@Override
    protected void parse() {
		byte[] data = null;
		
		try {
			data = readFile(new File(source.getTrack().path));
		} catch (Exception e) {
			postError(e);
		}
		
		String text = "";
		
		try {
			text =
				charsetName == null ?
					new String(data) :
					new String(data, charsetName);
		} catch (Exception e) {
			postError(e);
		}
		
		Matcher matcher = pattern.matcher(text);
		
		TimeRange range = null;
							
		while (matcher.find() && !cancelled) {
			try {
			// Trimming before the split drops a trailing '\r' and outer spaces, but it leaves
			// spaces around each '|'.
			String[] lines = matcher.group(5).trim().split("\\|");
			
			String cueText = "";
				
			for (int i=0; i<lines.length; i++) {
				String lower = lines[i].toLowerCase();
				
				// Only the first prefix that matches is applied to a part. A leading '/' means
				// italic, '_' means underline, and '\' is simply removed.
				if (lower.startsWith("/")) {
					lines[i] = "<i>" + lines[i].substring(1) + "</i>";
				}
			
				else if (lower.startsWith("_")) {
					lines[i] = "<u>" + lines[i].substring(1) + "</u>";
				}
			
				else if (lower.startsWith("\\")) {
					lines[i] = lines[i].substring(1);
				}
			
				else if (lower.startsWith("{y:i}")) {	
					lines[i] = "<i>" + lines[i].substring(5) + "</i>";
				}
			
				else if (lower.startsWith("{y:u}")) {
					lines[i] = "<u>" + lines[i].substring(5) + "</u>";
				}
			
				cueText += lines[i] + (i == lines.length-1 ? "" : "<br>");
			}
				
			cueText = cueText
				.replaceAll("\\{.*?\\}", "");
		
			long thisTime = parseTime(matcher.group(1),
				matcher.group(2),
				matcher.group(3));
				
			if (range != null) {
				// An empty line ends the previous cue exactly at this timestamp. That line still
				// becomes the next pending cue, with empty text.
				if (cueText.equals("")){		
					range.endTime = thisTime;
				}
				
				else  {
					// A multi-line cue is capped at 4400 ms and a single-line cue at 2400 ms.
					// Otherwise the cue ends 100 ms before the next start. For example,
					// single-line cues at 10000 and 12000 give a gap of 2000, so the end is 11900.
					// With the next start at 15000 the gap is 5000, over 2500, so the end is
					// 12400.
					if (range.text.contains("<br>")) {	
						if (thisTime - range.startTime > 4500) {
							range.endTime = range.startTime + 4400;
						}
						else {
							range.endTime = thisTime - 100;
						}
					}
					
					else {
						if (thisTime - range.startTime > 2500) {
							range.endTime = range.startTime + 2400;
						}
						else {
							range.endTime = thisTime - 100;
						}
					}
				}
				
				postCue(range);
			}
			
			
			range = new TimeRange();
			
			range.text = cueText;
			
			range.startTime = thisTime;
								
			range.endTime = range.startTime;
			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// The last cue has no successor, so it gets the full cap: 4400 ms if it has several lines,
		// 2400 ms otherwise.
		if (range != null) {
			if (range.text.contains("<br>"))
				range.endTime = range.startTime + 4400;
			else
				range.endTime = range.startTime + 2400;
			
			postCue(range);
		}
    }
}
