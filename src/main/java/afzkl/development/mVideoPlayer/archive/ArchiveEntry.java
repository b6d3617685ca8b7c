/*
 * Wraps a zip or rar entry behind one type and caches its name and directory flag at construction.
 * Type 0 means zip and 1 means rar. The constructor reads the fields only when the object matches
 * that type; otherwise name stays null and directory stays false.
 */
package afzkl.development.mVideoPlayer.archive;

import afzkl.development.rar.entry.RarEntry;

import java.util.zip.ZipEntry;

public class ArchiveEntry {

	private String name;
	private boolean directory;

	private int type;
	private Object entry;

	public ArchiveEntry(int type, Object entry) {
		this.type = type;
		this.entry = entry;

		if (this.type == 0 && entry instanceof ZipEntry) {
			name = ((ZipEntry)this.entry).getName();
			directory = ((ZipEntry)this.entry).isDirectory();
		} else if (this.type == 1 && entry instanceof RarEntry) {
			name = ((RarEntry)this.entry).getName();
			directory = ((RarEntry)this.entry).isDirectory();
		}
	}

	public boolean isZip() {
		return type == 0;
	}

	public boolean isRar() {
		return type == 1;
	}

	public String getName() {
		return name;
	}

	public boolean isDirectory() {
		return directory;
	}

	public Object getEntry() {
		return entry;
	}
}
