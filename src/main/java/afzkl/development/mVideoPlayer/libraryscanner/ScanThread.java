/*
 * Runs one scan off the calling thread. It posts a start message, walks every root in the
 * scanner's files with a single walker and one accumulating list, then posts the path array as a
 * finish message.
 */
package afzkl.development.mVideoPlayer.libraryscanner;

import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.SuffixFileFilter;

import android.os.Message;

import java.io.File;
import java.util.ArrayList;

class ScanThread extends Thread {

	final LibraryScanner scanner;

	/**
	 * Message codes that ScanHandler switches on; both sides must agree on them.
	 */
	public static final int SCAN_STARTED = 0;
	public static final int SCAN_FINISHED = 2;

	private ArrayList foundPaths = new ArrayList();

	ScanThread(LibraryScanner scanner) {
		this.scanner = scanner;
	}

	@Override
	public void run() {
		// A null directory filter lets the walker enter every subdirectory, so only files are
		// filtered by extension.
		MediaFileWalker walker = new MediaFileWalker(scanner, null, new SuffixFileFilter(
				LibraryScanner.VIDEO_EXTENSIONS, IOCase.INSENSITIVE
				));

		Message msg;

		scanner.handler.sendEmptyMessage(SCAN_STARTED);

		for (File file : (ArrayList<File>) scanner.files) {
			walker.collect(file, foundPaths);
		}

		// The array keeps the order in which the walker visited the files, with roots taken in
		// list order.
		String[] files = (String[]) foundPaths.toArray(new String[foundPaths
				.size()]);

		msg = scanner.handler.obtainMessage();
		msg.obj = files;
		msg.what = SCAN_FINISHED;
		scanner.handler.sendMessage(msg);
	}
}
