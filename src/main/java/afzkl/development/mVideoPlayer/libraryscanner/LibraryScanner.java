/*
 * Finds video files under a set of root paths on a background thread and reports the start and the
 * found paths to a listener on the thread that created the scanner. Callers set the roots with
 * setFiles, optionally set a listener and the .nomedia choice, then call startScan.
 */
package afzkl.development.mVideoPlayer.libraryscanner;

import android.os.Handler;

import java.io.File;
import java.util.ArrayList;

public class LibraryScanner {
	/**
	 * Matched by ScanThread as case-insensitive file-name suffixes, so "CLIP.MP4" counts as well
	 * as "clip.mp4".
	 */
	public static final String[] VIDEO_EXTENSIONS = { ".mp4", ".m4v", ".3gp",
			".3g2", ".avi", ".wmv", ".mkv", ".flv", ".divx", ".rmvb", ".mov",
			".webm" };
	ArrayList files;
	ScanListener listener;
	/**
	 * Built during construction with the constructing thread's Looper, so listener callbacks run
	 * on that thread, which must have a Looper.
	 */
	Handler handler = new ScanHandler(this);
	private ScanThread scanThread = null;

	boolean respectNoMedia = true;

	/**
	 * A call while a scan is still running is ignored. setFiles must come first, because the scan
	 * thread iterates the files list.
	 */
	public void startScan() {
		if (scanThread == null || !scanThread.isAlive()) {
			scanThread = new ScanThread(this);
			scanThread.start();
		}
	}

	public void setListener(ScanListener listener) {
		this.listener = listener;
	}

	public void setFiles(ArrayList filePaths) {
		files = new ArrayList();
		for (String path : (ArrayList<String>) filePaths) {
			files.add(new File(path));
		}
	}

	public void setRespectNoMedia(boolean respect) {
		respectNoMedia = respect;
	}
	
}
