package afzkl.development.libmedia.mkv.ebml;

import afzkl.development.libmedia.mkv.ebml.io.DataSource;

/**
 * An element whose payload is a list of child elements, read one at a time with readNextChild.
 * Each child's payload must be read or skipped before the next child is read.
 */
public class MasterElement extends Element {

	/** Bytes of the payload taken by the children read so far */
	protected long usedSize = 0;

	public MasterElement(long id) {
		super(id);
	}

	/**
	 * Returns the next child, or null at the end of this element's payload.
	 */
	public Element readNextChild(EbmlReader reader) {
		if (usedSize >= size)
			return null;
		Element child = reader.readNextElement();
		if (child == null)
			return null;
		usedSize += child.getTotalSize();
		return child;
	}

	/**
	 * Skips the part of the payload that no child has taken yet.
	 */
	@Override
	public void skipData(DataSource source) {
		if (dataRead)
			return;
		long left = size - usedSize;
		while (left > 0) {
			long n = source.skip(left);
			if (n <= 0)
				break;
			left -= n;
		}
		usedSize = size;
		dataRead = true;
	}

	/**
	 * The children are read one by one, so the payload is skipped rather than kept.
	 */
	@Override
	public void readData(DataSource source) {
		skipData(source);
	}
}
