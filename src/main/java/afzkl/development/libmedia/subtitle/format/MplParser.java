package afzkl.development.libmedia.subtitle.format;

import afzkl.development.libmedia.subtitle.SubtitleLoader;
import afzkl.development.libmedia.subtitle.TimeRange;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MplParser extends SubtitleParser {
	/**
	 * Matches "[start][end]text" up to the line end. The times count tenths of a second, so
	 * "[213]" gives 21300 ms.
	 */
	private static final Pattern LINE_PATTERN = Pattern.compile("\\[(\\d+)\\]\\[(\\d+)\\](.*)");

	public MplParser(SubtitleLoader source) {
		super(source);
	}

	/**
	 * The product is computed in int, so values must stay below 21474837.
	 */
	private final static long parseDeciseconds(String value) {
		return Integer.parseInt(value) * 100;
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
			// Ex: [213][253]/You've gotta be|_kidding./[707][768]beamed in from a city
			// / = italics at the beginning of each line
			// _ = underline at the beginning each line
			// | = newline
			try {
				// Trimmed first, so a style marker may follow leading spaces.
				String text = matcher.group(3).trim();
				// "|" separates the lines. Markers are checked on a lowercase copy, while the line
				// keeps its own case.
				String[] lines = text.split("\\|");
				String fixedLine = "";
				for(int i = 0; i < lines.length; i++) {
					String line = lines[i].toLowerCase();
					if(line.startsWith("/")) {
						lines[i] = "<i>" + lines[i].substring(1) + "</i>";
					} else if(line.startsWith("_")) {
						lines[i] = "<u>" + lines[i].substring(1) + "</u>";
					} else if(line.startsWith("\\")) {
						// Drop the leading backslash.
						lines[i] = lines[i].substring(1);
					} else if(line.startsWith("{y:i}")) {
						// [581][858]{y:i}I had a bad dream we were
						lines[i] = "<i>" + lines[i].substring(5) + "</i>";
					} else if(line.startsWith("{y:u}")) {
						lines[i] = "<u>" + lines[i].substring(5) + "</u>";
					}
					// Add newline
					fixedLine += lines[i] + ((i == lines.length - 1) ? "": "<br>");
				}
				text = fixedLine;
				// Remove embedded commands surrounded by { } parenthesis.
				text = text.replaceAll("\\{.*?\\}", "");
	
				TimeRange subtitle = new TimeRange();
				subtitle.text = text;
				subtitle.startTime = parseDeciseconds(matcher.group(1));
				subtitle.endTime = parseDeciseconds(matcher.group(2));
				postCue(subtitle);
			} catch(Exception e) {
				// Invalid subtitle entries will cause an exception, skip them.
				e.printStackTrace();
			}
		}
	}

}
