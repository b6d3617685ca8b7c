package afzkl.development.libmedia.subtitle.format;

import afzkl.development.libmedia.subtitle.SubtitleLoader;
import afzkl.development.libmedia.subtitle.TimeRange;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses SubRip subtitles.
 */
public class SrtParser extends SubtitleParser {
	
	/**
	 * The unescaped '.' in (,|.) matches any character, so both comma and period separators pass.
	 * The text ends at the first blank line or the end of the file. Start uses groups 1-3 and 5, end uses groups 6-8 and
	 * 10, and the text is group 11.
	 */
	private static final Pattern pattern = Pattern.compile("\\d+\\r?\\n" + // ID
			"(\\d+):(\\d+):(\\d+)(,|.)(\\d+) +--> +" + // START
			"(\\d+):(\\d+):(\\d+)(,|.)(\\d+)\\r?\\n" + // END
			"(.*?)" + // TEXT
			"(?:(\\r?\\n){2}|\\r?\\n?\\z)", Pattern.DOTALL);

	public SrtParser(SubtitleLoader loader) {
		super(loader);
	}
	
	private static int parseTime(String hours, String minutes, String seconds, String millis) {
		int ms = 0;

		ms += Integer.parseInt(hours) * 3600000;
		ms += Integer.parseInt(minutes) * 60000;
		ms += Integer.parseInt(seconds) * 1000;
		// The fraction is added as milliseconds without scaling: 01:02:03,450 gives 3723450.
		ms += Integer.parseInt(millis);
		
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

		while (matcher.find() && !cancelled) {
			// Line breaks become <br> and {...} blocks are dropped.
			String cueText = matcher.group(11)
					.replace("\n", "<br>")
					.replaceAll("\\{.*?\\}", "");
			
			try {
				TimeRange range = new TimeRange();
				
				range.text = cueText;
				
				range.startTime = parseTime(matcher.group(1),
							matcher.group(2),
							matcher.group(3),
							matcher.group(5));
			
				range.endTime = parseTime(matcher.group(6),
						matcher.group(7),
						matcher.group(8),
						matcher.group(10));
				
				postCue(range);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
