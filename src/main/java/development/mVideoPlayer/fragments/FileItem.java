package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.util.MediaUtils;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

/**
 * One row of a file listing. Types: 0 file or folder, 1 up entry ("..."; a null file leads to
 * the storage list), 2 spacer, 3 storage root. The browser fragment reads name/size, the picker
 * dialog label/detail; each pair holds the same value.
 */
public class FileItem implements Comparable<FileItem> {
	public File file;
	public int type;
	public String name = "";
	public String label = "";
	public String date = "";
	public String size = "";
	public String detail = "";

	public FileItem(File file, int type) {
		this.file = file;
		this.type = type;
		if (file != null) {
			setName(file.getName().length() > 0 ? file.getName() : file.getPath());
			if (file.isFile()) {
				size = detail = MediaUtils.formatFileSize(file.length());
			}
			if (type == 0) {
				date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
						.format(new Date(file.lastModified()));
			}
		}
	}

	public void setName(String name) {
		this.name = this.label = name;
	}

	public void setLabel(String label) {
		setName(label);
	}

	/**
	 * Folders before files, then by name ignoring case.
	 */
	public int compareWith(FileItem other) {
		boolean isFile = file != null && file.isFile();
		boolean otherIsFile = other.file != null && other.file.isFile();
		if (isFile != otherIsFile)
			return isFile ? 1 : -1;
		return name.compareToIgnoreCase(other.name);
	}

	@Override
	public int compareTo(FileItem other) {
		return compareWith(other);
	}
}
