/*
 * Reads a PowerDivX subtitle file, where each line is {h:m:s}{h:m:s}text with whole-second times,
 * and converts both times to milliseconds. A leading {y:i} or {y:u} wraps the whole text in italic
 * or underline tags. '|' becomes <br>, and any remaining brace codes are removed. Each cue is
 * posted through postCue, and a line that throws is logged and skipped.
 */
package afzkl.development.libmedia.subtitle.format;

import afzkl.development.libmedia.subtitle.SubtitleLoader;
import afzkl.development.libmedia.subtitle.TimeRange;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PowerDivXParser extends SubtitleParser {
	private static final Pattern LINE_PATTERN = Pattern.compile("\\{(\\d):(\\d+):(\\d+)\\}\\{(\\d):(\\d+):(\\d+)\\}(.*)");

	public PowerDivXParser(SubtitleLoader source) {
		super(source);
	}

	/**
	 * For example, 1:02:03 gives 3600000 + 120000 + 3000 = 3723000 ms; the pattern has no fraction
	 * field.
	 */
	private final static long parseTime(String hour, String minute, String second) {
		return Integer.parseInt(hour) * 3600000
				+ Integer.parseInt(minute) * 60000
				+ Integer.parseInt(second) * 1000;
	}
	@Override
	protected void parse() {
		byte[] data = null;
		try {
			data = readFile(new File(source.getTrack().path));
		} catch(Exception e) {
			postError(e);
		}

		String str;
		try {
			str = (charsetName == null)
					? new String(data)
						: new String(data, charsetName);
		} catch(Exception e) {
			postError(e);
			str = "";
		}

		Matcher matcher = LINE_PATTERN.matcher(str);
		while(matcher.find()) {
			if(cancelled)
				break;
			try {
				String text = matcher.group(7);
				String line = text.toLowerCase();
				// The check runs on the lowercased copy, so {Y:I} also matches; substring(5) drops
				// the five-character code from the original text.
				if(line.startsWith("{y:i}")) {
					text = "<i>" + text.substring(5) + "</i>";
				} else if(line.startsWith("{y:u}")) {
					text = "<u>" + text.substring(5) + "</u>";
				}
				text = text.replace("|", "<br>");
				// Remove embedded commands surrounded by { } parenthesis.
				text = text.replaceAll("\\{.*?\\}", "");
	
				TimeRange subtitle = new TimeRange();
				subtitle.text = text;
				subtitle.startTime = parseTime(matcher.group(1), matcher.group(2), matcher.group(3));
				subtitle.endTime = parseTime(matcher.group(4), matcher.group(5), matcher.group(6));
				postCue(subtitle);
			} catch(Exception e) {
				// Invalid subtitle entries will cause an exception, skip them.
				e.printStackTrace();
			}
		}
	}
}
