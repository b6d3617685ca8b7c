/*
 * Wraps one junrar Archive opened on a file. getEntries wraps each file header in a RarEntry, and
 * extractFile hands that entry's header back to the same archive to write the entry's data into a
 * stream. The archive stays open until close is called, so any extraction has to happen before
 * close.
 */
package afzkl.development.rar;

import afzkl.development.rar.entry.RarEntry;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A rar file opened for listing and extracting its entries; the reading is done by junrar.
 */
public class RarArchive {

	private final Archive archive;

	public RarArchive(File file) throws RarException, IOException {
		archive = new Archive(file);
	}

	public List<RarEntry> getEntries() {
		List<RarEntry> entries = new ArrayList<RarEntry>();
		for (FileHeader header : archive.getFileHeaders()) {
			entries.add(new RarEntry(header));
		}
		return entries;
	}

	public void extractFile(RarEntry entry, OutputStream out) throws RarException {
		archive.extractFile(entry.getHeader(), out);
	}

	public void close() throws IOException {
		archive.close();
	}
}
