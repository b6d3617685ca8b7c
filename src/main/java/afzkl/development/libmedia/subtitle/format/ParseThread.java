/*
 * Background thread that runs a parser's parse and then posts completion, including after a
 * cancel.
 */
package afzkl.development.libmedia.subtitle.format;

public class ParseThread extends Thread {
	final SubtitleParser parser;

	protected ParseThread(SubtitleParser parserIn) {
		this.parser = parserIn;
	}

	@Override
	public void run() {
		parser.parse();
		parser.postCompletion();
	}
}
