package afzkl.development.libmedia.mkv.ebml;

import afzkl.development.libmedia.mkv.ebml.io.DataSource;

/**
 * One EBML element: its id, the size of its payload and, once read, the payload bytes. The reader
 * leaves the source at the start of the payload; readData or skipData moves past it.
 */
public class Element {

	protected long id;
	protected long size;
	/** Bytes taken by the id and the size field */
	protected int headerSize;
	protected byte[] data;
	protected boolean dataRead = false;

	public Element(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	/** The size of the payload in bytes */
	public long getSize() {
		return size;
	}

	void setSize(long size, int headerSize) {
		this.size = size;
		this.headerSize = headerSize;
	}

	/** Header plus payload */
	public long getTotalSize() {
		return headerSize + size;
	}

	public boolean isType(long typeId) {
		return id == typeId;
	}

	public boolean equals(long typeId) {
		return id == typeId;
	}

	public byte[] getData() {
		return data;
	}

	/**
	 * Reads the whole payload, unless it was read or skipped before.
	 */
	public void readData(DataSource source) {
		if (dataRead)
			return;
		data = new byte[(int) size];
		int off = 0;
		while (off < data.length) {
			int n = source.read(data, off, data.length - off);
			if (n <= 0)
				break;
			off += n;
		}
		dataRead = true;
	}

	/**
	 * Moves past the payload unless it was already read.
	 */
	public void skipData(DataSource source) {
		if (dataRead)
			return;
		long left = size;
		while (left > 0) {
			long n = source.skip(left);
			if (n <= 0)
				break;
			left -= n;
		}
		dataRead = true;
	}

	/** Big-endian unsigned value of the payload */
	protected long readUnsigned() {
		long v = 0;
		if (data != null)
			for (byte b : data)
				v = (v << 8) | (b & 0xFF);
		return v;
	}
}
