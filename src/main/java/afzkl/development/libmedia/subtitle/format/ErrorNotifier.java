/*
 * Runnable, posted by postError, that passes one exception to the parser's loader on the handler's
 * thread.
 */
package afzkl.development.libmedia.subtitle.format;

class ErrorNotifier implements Runnable {
	final SubtitleParser parser;
	private final Exception error;

	ErrorNotifier(SubtitleParser parserIn, Exception errorIn) {
		this.parser = parserIn;
		this.error = errorIn;
	}

	@Override
	public void run() {
		parser.source.notifyError(error);
	}
}
