package afzkl.development.libmedia.mkv.ebml;

/**
 * A big-endian unsigned integer of up to 8 bytes.
 */
public class UnsignedIntegerElement extends Element {

	public UnsignedIntegerElement(long id) {
		super(id);
	}

	public long getValue() {
		return readUnsigned();
	}
}
