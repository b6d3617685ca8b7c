/*
 * Reads a MicroDVD subtitle file by matching each {start}{end}text line, and turns frame numbers
 * into milliseconds using the track's frame rate, or 25 fps when the track has none. Each cue's
 * text is split on '|'. A leading '/', '_' or '\' on a piece becomes italic or underline tags, or
 * is dropped. Then {y:...} and {c:$...} style codes become HTML tags, and any other brace codes
 * are removed. Each cue is posted through postCue, and a line that throws is logged and skipped.
 */
package afzkl.development.libmedia.subtitle.format;

import afzkl.development.libmedia.subtitle.SubtitleLoader;
import afzkl.development.libmedia.subtitle.TimeRange;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MicroDvdParser extends SubtitleParser {
	private static final Pattern LINE_PATTERN = Pattern.compile("\\{(\\d+)\\}\\{(\\d+)\\}(.*)");
	private static final Pattern STYLE_PATTERN = Pattern.compile("\\{([yY]|[cC])\\:(\\w|\\$\\w{6})\\}");
	/**
	 * This default stays when the track reports a frame rate of zero or less.
	 */
	double fps = 25.0;

	public MicroDvdParser(SubtitleLoader source) {
		super(source);
		if(source.getTrack().frameRate > 0.0)
			fps = source.getTrack().frameRate;
	}

	private final int frameToMillis(String value) {
		// At 25 fps, frame 50 gives 50 / 25 = 2.0 s, so 2000 ms; the int cast truncates any
		// fraction of a millisecond.
		return (int)((Integer.parseInt(value) / fps) * 1000);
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
				String text = matcher.group(3).trim();
				String[] lines = text.split("\\|");
				String fixedLine = "";
				for(int i = 0; i < lines.length; i++) {
					String line = lines[i].toLowerCase();
					// Only the first character is checked, so a marker covers one '|' piece:
					// "/Hi|there" becomes "<i>Hi</i><br>there".
					if(line.startsWith("/")) {
						lines[i] = "<i>" + lines[i].substring(1) + "</i>";
					} else if(line.startsWith("_")) {
						lines[i] = "<u>" + lines[i].substring(1) + "</u>";
					} else if(line.startsWith("\\")) {
						// Drop the leading backslash.
						lines[i] = lines[i].substring(1);
					}
					// Add newline
					fixedLine += lines[i] + ((i == lines.length - 1) ? "": "<br>");
				}
				text = fixedLine;
				// Check and handle inline formatting commands
				Matcher mat = STYLE_PATTERN.matcher(text);
				// A style code is replaced where it stands, and its closing tag is appended to the
				// end of the whole text, so the style runs to the end of the cue.
				while(mat.find()) {
					if(mat.group(1).equalsIgnoreCase("y")) {
						if(mat.group(2).equalsIgnoreCase("i")) {
							text = text.replace(mat.group(0), "<i>");
							text += "</i>";
						} else if(mat.group(2).equalsIgnoreCase("b")) {
							text = text.replace(mat.group(0), "<b>");
							text += "</b>";
						}
					} else if(mat.group(1).equalsIgnoreCase("c")) {
						if(mat.group(2).startsWith("$")) {
							// Replace the color tag with html font-color
							text = text.replace(mat.group(0), "<font color=\"#" + mat.group(2).substring(1) + "\">");
							text += "</font>";
						}
					}
				}
				// Remove embedded commands surrounded by { } parenthesis.
				text = text.replaceAll("\\{.*?\\}", "");
	
				TimeRange subtitle = new TimeRange();
				subtitle.text = text;
				subtitle.startTime = frameToMillis(matcher.group(1));
				subtitle.endTime = frameToMillis(matcher.group(2));
				postCue(subtitle);
			} catch(Exception e) {
				// Invalid subtitle entries will cause an exception, skip them.
				e.printStackTrace();
			}
		}
	}

}
