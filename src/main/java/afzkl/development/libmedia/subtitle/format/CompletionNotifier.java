/*
 * Runnable that tells the parser's loader that parsing has ended, and whether it was cancelled.
 */
package afzkl.development.libmedia.subtitle.format;

class CompletionNotifier implements Runnable {
	final SubtitleParser parser;

	CompletionNotifier(SubtitleParser parserIn) {
		this.parser = parserIn;
	}

	@Override
	public void run() {
		parser.source.onParsingDone(parser.cancelled);
	}
}
