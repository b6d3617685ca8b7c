/*
 * Runnable, posted by postCue, that hands one parsed cue to the parser's loader on the handler's
 * thread.
 */
package afzkl.development.libmedia.subtitle.format;

import afzkl.development.libmedia.subtitle.TimeRange;

class CueNotifier implements Runnable {
	final SubtitleParser parser;
	private final TimeRange cue;

	CueNotifier(SubtitleParser parserIn, TimeRange cueIn) {
		this.parser = parserIn;
		this.cue = cueIn;
	}

	@Override
	public void run() {
		parser.source.addCue(cue);
	}
}
