package afzkl.development.libmedia.mkv.ebml.io;

/**
 * Copies bytes one at a time from one array into another.
 */
public class ByteCopy {

	/**
	 * Copies in ascending index order; a length of zero or less copies nothing.
	 */
	public static void copyBytes(byte[] src, int srcPos, byte[] dest, int destPos, int length) {
		for (int a = 0; a < length; ++a) {
			dest[destPos + a] = src[srcPos + a];
		}
	}

}
