package afzkl.development.libmedia.mkv.ebml.io;

/**
 * Minimal byte source, implemented both natively and over RandomAccessFile.
 */
public interface DataSource {

	/** Reads one byte. */
	byte readByte();
	
	/** Reads up to the given number of bytes into the buffer. */
	int read(byte[] buffer, int offset, int length);

	/** Skips up to the given number of bytes. */
	long skip(long bytes);

}
