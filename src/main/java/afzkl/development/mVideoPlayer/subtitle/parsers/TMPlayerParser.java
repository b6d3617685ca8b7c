/*
 * Parses TMPlayer-style lines of "h:mm:ss:" or "h:mm:ss=" followed by text, where "|" splits lines
 * and leading markers select italic or underline. The format carries only start times, so each
 * block is added with its end equal to its start, and that end is rewritten when the next matching
 * line is read. Cancellation through isCancelled() makes the call return false.
 */
package afzkl.development.mVideoPlayer.subtitle.parsers;

import afzkl.development.mVideoPlayer.subtitle.BaseParser;
import afzkl.development.mVideoPlayer.subtitle.SubtitleBlock;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TMPlayerParser extends BaseParser {

	@Override
	public boolean parse(String mSubtitle, ArrayList<SubtitleBlock> mList) {
		// Group 4 accepts either separator; group 5 takes the rest of the line, since "." does not
		// match a newline.
		Pattern pattern = Pattern.compile("(\\d+):(\\d+):(\\d+)(:|=)(.*)");
		Matcher matcher = pattern.matcher(mSubtitle);

		int subCount = 0;
		while (matcher.find() && !isCancelled()) {
			try {
				String[] lines = matcher.group(5).trim().split("\\|");
				String text = "";
				for (int i = 0; i < lines.length; i++) {
					String dummy = lines[i].toLowerCase();
					// The first marker that matches wins, and only one is removed from each piece.
					if (dummy.startsWith("/"))
						lines[i] = "<i>" + lines[i].substring(1) + "</i>";
					else if (dummy.startsWith("_"))
						lines[i] = "<u>" + lines[i].substring(1) + "</u>";
					else if (dummy.startsWith("\\"))
						lines[i] = lines[i].substring(1);
					else if (dummy.startsWith("{y:i}"))
						lines[i] = "<i>" + lines[i].substring(5) + "</i>";
					else if (dummy.startsWith("{y:u}"))
						lines[i] = "<u>" + lines[i].substring(5) + "</u>";

					// Pieces are joined with <br> between them, not after the last, e.g. "a|/b"
					// becomes "a<br><i>b</i>".
					text += lines[i] + (i == lines.length - 1 ? "" : "<br>");
				}

				text = text.replaceAll("\\{.*?\\}", "");

				int start = calculateTime(matcher.group(1), matcher.group(2), matcher.group(3));

				// An empty line ends the previous block exactly at this start. Otherwise the
				// previous block ends 100 ms before this start, capped at 4400 ms after its own
				// start for multi-line text and 2400 ms for single-line text. Example: previous
				// single line at 10000, this start 15000, gap 5000 > 2500, end 12400; with this
				// start 12000 the end is 11900.
				if (subCount > 0) {
					SubtitleBlock prevSubtitle = mList.get(subCount - 1);
					if (text.equals(""))
						prevSubtitle.setSubtitleEnd(start);
					else if (prevSubtitle.getSubtitleLines().contains("<br>")) {
						if (start - prevSubtitle.getSubtitleStart() > 4500)
							prevSubtitle.setSubtitleEnd(prevSubtitle.getSubtitleStart() + 4400);
						else
							prevSubtitle.setSubtitleEnd(start - 100);
					} else {
						if (start - prevSubtitle.getSubtitleStart() > 2500)
							prevSubtitle.setSubtitleEnd(prevSubtitle.getSubtitleStart() + 2400);
						else
							prevSubtitle.setSubtitleEnd(start - 100);
					}
				}

				mList.add(new SubtitleBlock(text, start, start));
				// subCount only rises after a successful add, so a line that throws does not shift
				// which block counts as previous.
				subCount++;
			} catch (Exception e) {
				// A line whose numbers fail to parse is skipped and parsing continues.
				e.printStackTrace();
			}
		}
		if (isCancelled())
			return false;

		mList.trimToSize();

		return !mList.isEmpty();
	}

	/**
	 * No fractional part in this format, e.g. 0:01:05 gives 65000 ms.
	 */
	private static int calculateTime(String hours, String minutes, String seconds) {
		return Integer.parseInt(hours) * 3600000 + Integer.parseInt(minutes) * 60000
		        + Integer.parseInt(seconds) * 1000;
	}

}
