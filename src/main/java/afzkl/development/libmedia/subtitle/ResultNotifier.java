/*
 * Runs on the scanner's Handler thread once a search ends. It does nothing without a listener,
 * calls onNoResults when the result list is null or empty, and otherwise passes the list to
 * onResults.
 */
package afzkl.development.libmedia.subtitle;

class ResultNotifier implements Runnable {

    final SubtitleSearchThread thread;

    ResultNotifier(SubtitleSearchThread thread) {
        this.thread = thread;
	}

    @Override
	public void run() {
        if (this.thread.scanner.listener != null) {
            if (this.thread.scanner.results == null || this.thread.scanner.results.isEmpty()) {
                this.thread.scanner.listener.onNoResults();
            } else {
                this.thread.scanner.listener.onResults(this.thread.scanner.results);
            }
		}
	}

}
