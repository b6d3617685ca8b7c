/*
 * Recursively collects the absolute paths of files that pass the file filter, and prunes
 * directories holding a .nomedia marker when the scanner asks for it. ScanThread calls collect
 * once per root with one shared list, so results accumulate across roots.
 */
package afzkl.development.mVideoPlayer.libraryscanner;

import org.apache.commons.io.DirectoryWalker;
import org.apache.commons.io.filefilter.IOFileFilter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

class MediaFileWalker extends DirectoryWalker {
	
	final LibraryScanner scanner;

	// Walks without a depth limit.
	public MediaFileWalker(LibraryScanner scanner,
			IOFileFilter directoryFilter, IOFileFilter fileFilter) {
		super(directoryFilter, fileFilter, -1);
		this.scanner = scanner;
	}

	/**
	 * An IOException ends this root's walk, but the paths found before it stay in results, which
	 * is also the return value.
	 */
	public ArrayList collect(File startDirectory,
			ArrayList results) {
		try {
			walk(startDirectory, (Collection) results);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return results;
	}

	// Skips directories containing a .nomedia file when requested.
	@Override
	protected boolean handleDirectory(File dir, int depth,
			Collection collection) {
		// Returning false makes DirectoryWalker skip the whole directory, subfolders included.
		return !scanner.respectNoMedia || !new File(dir, ".nomedia").exists();
	}

	@Override
	protected void handleFile(File file, int depth,
			Collection collection) {
		// The contains check keeps paths unique across overlapping roots. For example, scanning
		// both /a and /a/b lists /a/b/x.mp4 once.
		if (!collection.contains(file.getAbsolutePath())) {
			collection.add(file.getAbsolutePath());
		}
	}
}
