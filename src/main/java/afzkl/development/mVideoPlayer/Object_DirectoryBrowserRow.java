/*
 * Wraps one filesystem path as a browser row, reading its name, extension and, for regular files
 * only, a readable size once at construction. Rows sort case-insensitively by file name through
 * toString.
 */
package afzkl.development.mVideoPlayer;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class Object_DirectoryBrowserRow implements Comparable{

	private String Name			= "";
	private String Path			= "";
	private String Size			= "";
	private String Extension	= "";
	
	private boolean isFile		= false;
	
	Object_DirectoryBrowserRow(String _Path){
		
		Path = _Path;
		Name = FilenameUtils.getName(_Path);
		Extension = FilenameUtils.getExtension(_Path);
		File f = new File(_Path);
		if( f.isFile() ){
			// Only regular files get a size; directories and missing paths keep the empty default.
			// Whole units round down, so 1,500,000 bytes shows as "1 MB".
			Size = FileUtils.byteCountToDisplaySize(f.length());
			isFile = true;
		}
		else
		{
			isFile = false;
		}
		
	}
	
	public String getPath(){ return Path; }
	public String getName(){ return Name; }
	public String getSize(){ return Size; }
	public String getExtension(){ return Extension; }
	
	public boolean isFile(){ return isFile; }
	
	@Override
	public String toString() {
		return this.Name.toLowerCase();
	}
	
	@Override
	public int compareTo(Object another) {
		return this.toString().compareTo(another.toString());
	}
}
