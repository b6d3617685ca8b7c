package afzkl.development.libmedia.subtitle.format;

import afzkl.development.libmedia.subtitle.SubtitleLoader;
import afzkl.development.libmedia.subtitle.TimeRange;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AssParser extends SubtitleParser {
	/**
	 * Matches a Dialogue line with ten comma-separated fields. Groups 3-6 hold the start
	 * h:mm:ss.cc and groups 8-11 the end. Group 18 is the text up to "\n" or the end of the
	 * file. Hours are a single digit.
	 */
	private static final Pattern DIALOGUE_PATTERN = Pattern
			.compile("Dialogue:\\s*(.*?)," + "((\\d):(\\d{2}):(\\d{2})\\.(\\d{2})),"
					+ "((\\d):(\\d{2}):(\\d{2})\\.(\\d{2})),"
					+ "(.*?)," + "(.*?)," + "(.*?)," + "(.*?)," + "(.*?),"
					+ "(.*?)," + "(.*?)(?:\n|$)");

	public AssParser(SubtitleLoader source) {
		super(source);
	}

	/**
	 * For example "1","02","03","45" gives 3600000 + 120000 + 3000 + 450 = 3723450 ms.
	 */
	private static final int timeToMillis(String hour, String minute, String second, String centisecond) {
		return Integer.parseInt(hour) * 3600000
				+ Integer.parseInt(minute) * 60000
				+ Integer.parseInt(second) * 1000
				+ Integer.parseInt(centisecond) * 10;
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

		// Removing carriage returns lets CRLF files end their lines with the bare "\n" the pattern
		// requires.
		str = str.replace("\r", "");

		// Both section headers must be present. Otherwise only an error is posted, and completion
		// still follows.
		if(!str.contains("[V4+ Styles]")) {
			postError(new UnsupportedOperationException("Not a valid ASS file."));
		} else if(!str.contains("[Events]")) {
			postError(new UnsupportedOperationException("Not a valid ASS file."));			
		} else {
			Matcher matcher = DIALOGUE_PATTERN.matcher(str);
			while(matcher.find()) {
				if(cancelled)
					break;

				// Convert the newline commands
				String text = matcher.group(18)
						.replace("\\n", "<br>")
						.replace("\\N", "<br>")
						.replace("\\h", " ");
				// Replace italic marker with html <i> tags
				text = text.replaceAll("\\{\\\\[^}]*?i1\\}", "<i>")
						.replace("{\\i0}", "</i>");
				// Same for underline
				text = text.replaceAll("\\{\\\\[^}]*?u1\\}", "<u>")
						.replace("{\\u0}", "</u>");
				// Remove embedded commands
				text = text.replaceAll("\\{.*?\\}", "");

				try {
					TimeRange subtitle = new TimeRange();
					subtitle.text = text;
					subtitle.startTime = timeToMillis(matcher.group(3), matcher.group(4), matcher.group(5), matcher.group(6));
					subtitle.endTime = timeToMillis(matcher.group(8), matcher.group(9), matcher.group(10), matcher.group(11));
					postCue(subtitle);
				} catch(Exception e) {
					// Invalid subtitle entries will cause an exception, skip them.
					e.printStackTrace();
				}
			}
		}
	}
}
