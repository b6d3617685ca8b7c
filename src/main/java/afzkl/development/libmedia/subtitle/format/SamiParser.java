package afzkl.development.libmedia.subtitle.format;

import afzkl.development.libmedia.subtitle.SubtitleLoader;
import afzkl.development.libmedia.subtitle.TimeRange;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses SAMI subtitles.
 */
public class SamiParser extends SubtitleParser {
	/**
	 * Group 1 is the SYNC start time and group 2 is the cue text. The text runs up to the next tag
	 * beginning with S, P, /S, /P or /BODY. DOTALL lets the text span lines.
	 */
	private static final Pattern pattern = Pattern.compile(
	"<[Ss][Yy][Nn][Cc]\\s+[Ss][Tt][Aa][Rr][Tt]\\s*=\\s*(\\d+)>" +
	"\\s*<[Pp]\\s+[Cc][Ll][Aa][Ss][Ss].*?>" +
	"(.*?)(?=<(/?[SsPp]|/[Bb][Oo][Dd][Yy]))", Pattern.DOTALL);
	
	public SamiParser(SubtitleLoader loader) {
		super(loader);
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
		
		// A SYNC both closes the previous cue and may open a new one, so cues must be processed in
		// file order.
		while (matcher.find() && !cancelled) {
        	String cueText = matcher.group(2).replace("&nbsp;", "").replace("&NBSP;", "").trim();
        	
        	int time = Integer.parseInt(matcher.group(1));
        	
        	// The previous cue ends where this SYNC starts.
        	if (range != null) {
        		range.endTime = time;

        		this.postCue(range);

        		range = null;
        	}

        	// A SYNC whose text is empty after removing &nbsp; only ends the previous cue.
        	if (!cueText.equals("")) {
        		range = new TimeRange();

        		range.text = cueText;
        		range.startTime = time;
        		range.endTime = time;
        		//END_TIME will be set on next range
        	}
        	
		}

		// The last cue has no following SYNC to end it, so it is shown for 3 seconds.
		if (range != null && !cancelled) {
			range.endTime = range.startTime + 3000;
			this.postCue(range);
		}
	}
}
