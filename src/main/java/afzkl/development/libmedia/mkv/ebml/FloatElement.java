package afzkl.development.libmedia.mkv.ebml;

/**
 * A big-endian IEEE float of 4 or 8 bytes.
 */
public class FloatElement extends Element {

	public FloatElement(long id) {
		super(id);
	}

	public double getValue() {
		if (data == null)
			return 0;
		if (data.length == 4)
			return Float.intBitsToFloat((int) readUnsigned());
		return Double.longBitsToDouble(readUnsigned());
	}
}
