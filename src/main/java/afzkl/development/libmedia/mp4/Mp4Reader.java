package afzkl.development.libmedia.mp4;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the duration and the video frame rate from the boxes of an MP4/QuickTime file:
 * moov/mvhd for the duration, and for the video track (hdlr "vide") mdia/mdhd plus the sample
 * count of stbl/stts for the frame rate.
 */
public class Mp4Reader {

	private long durationMillis = -1;
	private double frameRate = -1;

	// state of the track being read
	private boolean trackIsVideo;
	private long trackTimescale;
	private long trackDuration;
	private long trackSamples;

	public void parse(RandomAccessFile file) throws IOException {
		try {
			readBoxes(file, 0, file.length());
		} finally {
			file.close();
		}
	}

	/** Duration in milliseconds, or -1 */
	public long getDuration() {
		return durationMillis;
	}

	/** Frames per second of the first video track, or -1 */
	public double getFrameRate() {
		return frameRate;
	}

	private void readBoxes(RandomAccessFile f, long start, long end) throws IOException {
		long pos = start;
		while (pos + 8 <= end) {
			f.seek(pos);
			long size = f.readInt() & 0xFFFFFFFFL;
			String type = readType(f);
			int header = 8;
			if (size == 1) {
				size = f.readLong();
				header = 16;
			} else if (size == 0) {
				size = end - pos;
			}
			if (size < header)
				return;
			long bodyStart = pos + header;
			long bodyEnd = Math.min(pos + size, end);

			if (type.equals("moov") || type.equals("mdia") || type.equals("minf")
					|| type.equals("stbl")) {
				readBoxes(f, bodyStart, bodyEnd);
			} else if (type.equals("trak")) {
				trackIsVideo = false;
				trackTimescale = 0;
				trackDuration = 0;
				trackSamples = 0;
				readBoxes(f, bodyStart, bodyEnd);
				if (trackIsVideo && frameRate < 0 && trackTimescale > 0 && trackDuration > 0
						&& trackSamples > 0)
					frameRate = trackSamples / ((double) trackDuration / trackTimescale);
			} else if (type.equals("mvhd")) {
				long[] td = readTimescaleDuration(f, bodyStart);
				if (td[0] > 0)
					durationMillis = td[1] * 1000L / td[0];
			} else if (type.equals("mdhd")) {
				long[] td = readTimescaleDuration(f, bodyStart);
				trackTimescale = td[0];
				trackDuration = td[1];
			} else if (type.equals("hdlr")) {
				f.seek(bodyStart + 8); // version/flags, pre_defined
				trackIsVideo |= readType(f).equals("vide");
			} else if (type.equals("stts")) {
				f.seek(bodyStart + 4);
				long entries = f.readInt() & 0xFFFFFFFFL;
				long samples = 0;
				for (long i = 0; i < entries; i++) {
					samples += f.readInt() & 0xFFFFFFFFL;
					f.readInt(); // sample delta
				}
				trackSamples = samples;
			}
			pos += size;
		}
	}

	/** Reads {timescale, duration} of an mvhd or mdhd box body (version 0 or 1) */
	private static long[] readTimescaleDuration(RandomAccessFile f, long bodyStart)
			throws IOException {
		f.seek(bodyStart);
		int version = f.readUnsignedByte();
		f.skipBytes(3);
		long timescale;
		long duration;
		if (version == 1) {
			f.skipBytes(16);
			timescale = f.readInt() & 0xFFFFFFFFL;
			duration = f.readLong();
		} else {
			f.skipBytes(8);
			timescale = f.readInt() & 0xFFFFFFFFL;
			duration = f.readInt() & 0xFFFFFFFFL;
		}
		return new long[] { timescale, duration };
	}

	private static String readType(RandomAccessFile f) throws IOException {
		byte[] b = new byte[4];
		f.readFully(b);
		return new String(b, "ISO-8859-1");
	}
}
