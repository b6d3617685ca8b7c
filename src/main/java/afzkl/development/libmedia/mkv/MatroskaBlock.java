package afzkl.development.libmedia.mkv;

import afzkl.development.libmedia.mkv.ebml.BinaryElement;

/**
 * A Matroska Block: track number (variable-length), a signed 16-bit timecode relative to the
 * cluster, a flags byte, then the frame. Text subtitle blocks carry one frame without lacing.
 */
public class MatroskaBlock extends BinaryElement {

	private int trackNumber = 0;
	private short relativeTimecode = 0;
	private byte[] frame;

	public MatroskaBlock(long id) {
		super(id);
	}

	/**
	 * Reads the block header from the payload read by readData. The frame is kept only when the
	 * block belongs to the given track.
	 */
	public void parseBlock(int track) {
		byte[] raw = super.getData();
		if (raw == null || raw.length < 4)
			return;
		int first = raw[0] & 0xFF;
		int len = 1;
		while (len <= 8 && (first & (0x80 >> (len - 1))) == 0)
			len++;
		if (len > 8 || raw.length < len + 3)
			return;
		long number = first & (0xFF >> len);
		for (int i = 1; i < len; i++)
			number = (number << 8) | (raw[i] & 0xFF);
		trackNumber = (int) number;
		relativeTimecode = (short) (((raw[len] & 0xFF) << 8) | (raw[len + 1] & 0xFF));
		if (trackNumber == track) {
			int start = len + 3;
			frame = new byte[raw.length - start];
			System.arraycopy(raw, start, frame, 0, frame.length);
		}
	}

	public int getTrackNumber() {
		return trackNumber;
	}

	/** The frame of the block, after parseBlock */
	@Override
	public byte[] getData() {
		return frame;
	}

	/**
	 * The block time in milliseconds: (cluster timecode + relative timecode) ticks of
	 * timecodeScale nanoseconds.
	 */
	public long getTimecode(long clusterTimecode, long timecodeScale) {
		return (clusterTimecode + relativeTimecode) * timecodeScale / 1000000L;
	}
}
