/*
 * Receives the scan thread's messages on the handler's Looper thread and forwards them to the
 * scanner's current listener. Messages are dropped when no listener is set.
 */
package afzkl.development.mVideoPlayer.libraryscanner;

import android.os.Handler;
import android.os.Message;

class ScanHandler extends Handler {
	final LibraryScanner scanner;

	ScanHandler(LibraryScanner scanner) {
		this.scanner = scanner;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case ScanThread.SCAN_STARTED:
			if (scanner.listener != null) {
				scanner.listener.onScanStarted();
			}
			break;
		case ScanThread.SCAN_FINISHED:
			if (scanner.listener != null) {
				// msg.obj carries the String[] built at the end of ScanThread.run.
				scanner.listener.onScanFinished((String[]) msg.obj);
			}
			break;
		}
	}
}
