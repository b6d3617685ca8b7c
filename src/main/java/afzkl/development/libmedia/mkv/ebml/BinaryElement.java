package afzkl.development.libmedia.mkv.ebml;

/**
 * An element whose payload is kept as raw bytes.
 */
public class BinaryElement extends Element {

	public BinaryElement(long id) {
		super(id);
	}
}
