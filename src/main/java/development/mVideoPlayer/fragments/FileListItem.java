/*
 * Orders browser entries with directories before files. Within the same kind it sorts by sortMode:
 * 0 is name ascending and 1 is name descending, both ignoring case; 4 is size ascending and 5 is
 * size descending. Any other mode treats the two entries as equal.
 */
package development.mVideoPlayer.fragments;

import android.annotation.SuppressLint;

import java.io.File;

public class FileListItem extends FileItem {
	int sortMode=0;
	public FileListItem(File file, int type, int sort){
		super(file, type);
		this.sortMode=sort;
	}
	@SuppressLint("DefaultLocale")
	@Override
	public int compareWith(FileItem other) {
		// Both entries must have a non-null file, so the up entry and the spacer can't be
		// compared.
		if (file.isFile() && !other.file.isFile()){
			return 1;
		}else if (!file.isFile() && other.file.isFile()){
			return -1;
		}else{
			switch(sortMode){
				case 0:
					return name.toLowerCase().compareTo(other.name.toLowerCase());
				case 1:
					return other.name.toLowerCase().compareTo(name.toLowerCase());
				case 4:
					return compareSizes(file.length(), other.file.length());
				case 5:
					return compareSizes(other.file.length(), file.length());
				default:
					return 0;
			}
		}
	}
	
	// sizes can differ by more than an int holds
	private static int compareSizes(long first, long second) {
		return first < second ? -1 : (first == second ? 0 : 1);
	}
}
