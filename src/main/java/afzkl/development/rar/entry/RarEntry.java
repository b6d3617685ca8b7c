/*
 * Holds one junrar file header and reads the name and folder flag from it. RarArchive.extractFile
 * takes the header back through getHeader.
 */
package afzkl.development.rar.entry;

import com.github.junrar.rarfile.FileHeader;

/**
 * One file or folder of a RarArchive.
 */
public class RarEntry {

	private final FileHeader header;

	public RarEntry(FileHeader header) {
		this.header = header;
	}

	public String getName() {
		return header.getFileName();
	}

	public boolean isDirectory() {
		return header.isDirectory();
	}

	public FileHeader getHeader() {
		return header;
	}
}
