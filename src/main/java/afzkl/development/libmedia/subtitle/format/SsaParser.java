/*
 * Reads the file at the track's path, decodes it with charsetName or the platform default charset,
 * and posts one cue for each Dialogue line the pattern matches. Carriage returns are stripped
 * before matching, and text missing either section header is rejected through postError with no
 * cues. Each cue's override codes are turned into <br>, <i> and <u> or removed before the cue is
 * posted. The loop stops as soon as cancelled is set.
 */
package afzkl.development.libmedia.subtitle.format;

import afzkl.development.libmedia.subtitle.SubtitleLoader;
import afzkl.development.libmedia.subtitle.TimeRange;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses ASS/SSA subtitles.
 */
public class SsaParser extends SubtitleParser {
	
	/**
	 * Group 1 requires the "Marked=" field, each time has a one-digit hour and two-digit
	 * hundredths, and the text (group 18) runs to the newline or the end of the file. Start uses
	 * groups 3-6 and end uses groups 8-11.
	 */
	private static final Pattern pattern = Pattern.compile(
			"Dialogue:\\s*(Marked=\\d)," +
			"((\\d):(\\d{2}):(\\d{2})\\.(\\d{2}))," + //Start
			"((\\d):(\\d{2}):(\\d{2})\\.(\\d{2}))," + //end
			"(.*?)," +				//style
			"(.*?)," +				//name
			"(.*?)," +				//marginL
			"(.*?)," +				//marginR
			"(.*?)," +				//marginV
			"(.*?)," +				//effect
			"(.*?)(?:\n|$)");			//text
	
	public SsaParser(SubtitleLoader loader) {
		super(loader);
	}

	/**
	 * The last field is hundredths of a second, so it is multiplied by 10. For example, 0:01:02.50
	 * gives 60000 + 2000 + 500 = 62500 ms.
	 */
	private static final int parseTime(String hours, String minutes, String seconds, String millis) {
		int ms = 0;
		
		ms += Integer.parseInt(hours) * 3600000;
		ms += Integer.parseInt(minutes) * 60000;
		ms += Integer.parseInt(seconds) * 1000;
		ms += Integer.parseInt(millis) * 10;
		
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
		
		// With '\r' removed, the text group's (?:\n|$) ends the text right at each line break of a
		// CRLF file, so no '\r' is left in the cue.
		text = text.replace("\r", "");
		
		// Both headers must appear somewhere in the text. If either is missing, an error is posted
		// and parse returns before any cue is built.
		if (!text.contains("[V4 Styles]")) {
			postError(new UnsupportedOperationException("Not a valid ASS file."));
			return;
		}
		
		if (!text.contains("[Events]")) {
			postError(new UnsupportedOperationException("Not a valid ASS file."));
			return;
		}
		
		Matcher matcher = pattern.matcher(text);
		
		while (matcher.find() && !cancelled) {
			String cueText = matcher.group(18)
			.replace("\\n", "<br>")
			.replace("\\N", "<br>")
			.replace("\\h", " ")
			.replaceAll("\\{\\\\[^}]*?i1\\}", "<i>").replace("{\\i0}", "</i>")
			.replaceAll("\\{\\\\[^}]*?u1\\}", "<u>").replace("{\\u0}", "</u>")
			.replaceAll("\\{.*?\\}", "");
			
			// An exception while building or posting one cue is printed, and only that cue is
			// skipped; matching goes on with the next line.
			try {
				TimeRange range = new TimeRange();
				
				range.text = cueText;
				
				range.startTime = parseTime(matcher.group(3),
							matcher.group(4),
							matcher.group(5),
							matcher.group(6));
			
				range.endTime = parseTime(matcher.group(8),
						matcher.group(9),
						matcher.group(10),
						matcher.group(11));
			
				postCue(range);
		
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
}
