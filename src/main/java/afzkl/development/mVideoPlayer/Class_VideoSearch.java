/*
 * Walks a directory tree with commons-io's DirectoryWalker and groups the files that pass the file
 * filter by their parent directory. Each group is a row whose path is the directory, and each file
 * is added as a child row of that group.
 */
package afzkl.development.mVideoPlayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.io.DirectoryWalker;
import org.apache.commons.io.filefilter.IOFileFilter;

public class Class_VideoSearch extends DirectoryWalker{
	
	public Class_VideoSearch(IOFileFilter directoryFilter, IOFileFilter fileFilter) {
		// A depth limit of -1 means no limit.
		super(directoryFilter, fileFilter, -1);
	}

	public ArrayList<Object_VideoListRow> search(File startDirectory, ArrayList<Object_VideoListRow> results){
		try {
			walk(startDirectory, results);
		} catch (IOException e) {
			e.printStackTrace();
		}
    	return results;
	}

	protected boolean handleDirectory(File directory,
			int depth, Collection results) {
		// Returning true lets the walk descend into every directory the directory filter admits.
		return true;
	}

	protected void handleFile(File file, int depth, Collection results) {
		// The list passed to search is cast back so its existing rows can be searched.
		ArrayList<Object_VideoListRow> arry = (ArrayList<Object_VideoListRow>) results;
		String dir = file.getParent();
		boolean r = false;
		// The rows are searched linearly for one whose path equals the file's parent. For example,
		// /v/a.mp4 and /v/b.mp4 both end up under a single "/v" row.
		for(Object_VideoListRow o : arry){
			if(o.getPath().equals(dir)){
				o.AddToList(new Object_VideoListRow(file.getPath()));
				r = true;
			}
		}
		if(!r){
			Object_VideoListRow o = new Object_VideoListRow(dir);
			o.AddToList(new Object_VideoListRow(file.getPath()));
			results.add(o);
		}
	}
}
