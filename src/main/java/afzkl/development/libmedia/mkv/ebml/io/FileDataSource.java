/*
 * Reads a file through native methods from the largefile library, which loads when the class
 * initializes; the constructor opens the path in mode "r" and keeps the returned handle.
 */
package afzkl.development.libmedia.mkv.ebml.io;

public class FileDataSource implements DataSource {

	private int handle = 0;
	
	static {
		System.loadLibrary("largefile");
	}
	
	public FileDataSource(String path) {
		handle = file_open(path, "r");
	}
	
	private native int file_open(String path, String mode);
	@Override
	public native int read(byte[] buffer, int offset, int length);
	@Override
	public native byte readByte();
	@Override
	public native long skip(long bytes);

}
