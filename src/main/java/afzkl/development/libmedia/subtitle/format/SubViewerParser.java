/*
 * Decodes the track file and posts one cue for each timing line of the form H:M:S.hh,H:M:S.hh
 * together with the text that follows it. The text is trimmed before tags are handled. A leading
 * {y:i} or {y:u} in any case wraps the whole cue in italic or underline tags. Then [br] becomes
 * <br> and any other brace block is dropped.
 */
package afzkl.development.libmedia.subtitle.format;

import afzkl.development.libmedia.subtitle.SubtitleLoader;
import afzkl.development.libmedia.subtitle.TimeRange;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses SubViewer subtitles.
 */
public class SubViewerParser extends SubtitleParser {
	
	/**
	 * Without DOTALL the text group cannot cross a newline, so line breaks must be written as
	 * [br]. A cue ends at two line breaks, each CRLF or LF, or at the end of the file.
	 */
	private static final Pattern pattern = Pattern.compile(
	"(\\d+):(\\d+):(\\d+)\\.(\\d+)," +
	"(\\d+):(\\d+):(\\d+)\\.(\\d+)\\r?\\n" +
	"(.*?)(?:(\\r?\\n){2}|\\r?\\n?\\z)");

	public SubViewerParser(SubtitleLoader loader) {
		super(loader);
	}
	
	/**
	 * The fraction is counted as hundredths. For example, 00:00:05.20 gives 5000 + 200 = 5200 ms,
	 * and the int products are summed into a long.
	 */
	private static final long parseTime(String hours, String minutes, String seconds, String millis) {
		long ms = 0;
		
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
		
		try{
			text =
				charsetName == null ?
					new String(data) :
					new String(data, charsetName);
		} catch(Exception e) {
			postError(e);
		}
		
		
		Matcher matcher = pattern.matcher(text);
		
		while(matcher.find() && !cancelled) {
			String cueText = matcher.group(9).trim();
			String lower = cueText.toLowerCase();
			
			// Matching on the lowercased copy accepts {Y:I} as well. substring(5) cuts the
			// five-character tag from the original text, so the case of the text itself is kept.
			if (lower.startsWith("{y:i}")) {
				cueText = "<i>" + cueText.substring(5) + "</i>";
			}
			
			else if (lower.startsWith("{y:u}")) {
				cueText = "<u>" + cueText.substring(5) + "</u>";
			}
					
			// This runs after the {y:i}/{y:u} check because the brace-removal regex would
			// otherwise delete those tags before they could be read.
			cueText = cueText
				.replace("[br]", "<br>")
				.replaceAll("\\{.*?\\}", "");
			
			TimeRange range = new TimeRange();
			
			range.text = cueText;
			range.startTime = parseTime(matcher.group(1),
				matcher.group(2),
				matcher.group(3),
				matcher.group(4));
			
			range.endTime = parseTime(matcher.group(5),
					matcher.group(6),
					matcher.group(7),
					matcher.group(8));
			
			postCue(range);
		}
		
		
	}

}
