/*
 * Serves DataSource reads from a read-only RandomAccessFile and catches every IOException, so
 * callers never see one and get 0 instead.
 */
package afzkl.development.libmedia.mkv.ebml.io;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RandomAccessDataSource implements DataSource {

	RandomAccessFile file = null;
	
	public RandomAccessDataSource(String path) throws FileNotFoundException {
		file = new RandomAccessFile(path, "r");
	}
	
	@Override
	public int read(byte[] buffer, int offset, int length) {
		int ret = 0;
		try {
			ret = file.read(buffer, offset, length);
		} catch (IOException e) {
		}
		return ret;
	}

	@Override
	public byte readByte() {
		byte b = 0;
		try {
			// At end of file readByte throws EOFException, so this returns 0, which looks the same
			// as a real zero byte.
			b = file.readByte();
		} catch (IOException e) {
		}
		return b;
	}

	@Override
	public long skip(long bytes) {
		long ret = 0;
		try {
			// skipBytes takes an int count, so the long is cast before the call.
			ret = file.skipBytes((int)bytes);
		} catch (IOException e) {
		}
		return ret;
	}

}
