package afzkl.development.libmedia.mkv.ebml;

import afzkl.development.libmedia.mkv.ebml.io.DataSource;

/**
 * Reads element headers (id and size, both EBML variable-length numbers) from a data source and
 * creates the matching element through the document type.
 */
public class EbmlReader {

	/** A size with all value bits set means "unknown"; it is taken as running to the end. */
	public static final long UNKNOWN_SIZE = Long.MAX_VALUE / 2;

	private final DataSource source;
	private final DocType docType;

	public EbmlReader(DataSource source, DocType docType) {
		this.source = source;
		this.docType = docType;
	}

	/**
	 * Reads the next element header. Returns null at the end of the data or on an invalid header.
	 */
	public Element readNextElement() {
		int first = source.readByte() & 0xFF;
		int idLength = vintLength(first);
		if (idLength < 1 || idLength > 4)
			return null;
		long id = first;
		for (int i = 1; i < idLength; i++)
			id = (id << 8) | (source.readByte() & 0xFF);

		int sizeFirst = source.readByte() & 0xFF;
		int sizeLength = vintLength(sizeFirst);
		if (sizeLength < 1)
			return null;
		long size = sizeFirst & (0xFF >> sizeLength);
		boolean allOnes = size == (0xFF >> sizeLength);
		for (int i = 1; i < sizeLength; i++) {
			int b = source.readByte() & 0xFF;
			allOnes &= b == 0xFF;
			size = (size << 8) | b;
		}
		if (allOnes)
			size = UNKNOWN_SIZE;

		Element element = docType.createElement(id);
		element.setSize(size, idLength + sizeLength);
		return element;
	}

	/**
	 * The count of leading zero bits plus one, or 0 for a zero byte.
	 */
	static int vintLength(int first) {
		for (int i = 0; i < 8; i++)
			if ((first & (0x80 >> i)) != 0)
				return i + 1;
		return 0;
	}
}
