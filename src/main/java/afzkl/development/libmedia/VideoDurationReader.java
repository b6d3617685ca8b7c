package afzkl.development.libmedia;

import android.util.Log;

import afzkl.development.libmedia.mp4.Mp4Reader;
import afzkl.development.libmedia.mkv.MatroskaReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * This class reads the duration header data out of various video formats (MP4,
 * AVI, FLV, M4V, etc..)
 * 
 */
public class VideoDurationReader {

	/**
	 * Assembles the first four bytes as a little endian int, byte 0 lowest; e.g. bytes 10 27 00 00
	 * give 10000. A top byte of 0x80 or more makes the result negative.
	 */
	private static int readLittleEndianInt(byte[] buffer) {
		int value = 0;
		value += unsignedByteShifted(buffer, 0);
		value += unsignedByteShifted(buffer, 1);
		value += unsignedByteShifted(buffer, 2);
		value += unsignedByteShifted(buffer, 3);
		return value;
	}
	
	/**
	 * Byte i as an unsigned value 0..255, moved into its little endian position by shifting 8*i
	 * bits.
	 */
	private static int unsignedByteShifted(byte[] buffer, int i) {
		return (buffer[i] < 0 ? buffer[i] + 256 : buffer[i]) << (8 * i);
	}
	
	/**
	 * Read an 8-byte little endian long
	 * @param stream the stream to read from
	 * @return the 8-byte long value
	 * @throws IOException
	 */
	public static long readLittleEndianLong(InputStream stream) throws IOException {
		long result = 0;
		// Eight reads with shifts 0 to 56; the first byte read ends up least significant.
		for (int shiftBy = 0; shiftBy <= 56; shiftBy += 8) {
			result |= ((long)stream.read()) << shiftBy;
		}
		return result;
	}
	
	/**
	 * {@code shiftInByte} modifies {@code array} by shifting all bytes down one
	 * position and inserting {@code newByte} at the end of the array.
	 * @param newByte the new byte to insert at the end
	 * @param array the array to modify (leftShift children by one and insert {@code newByte} at end)
	 */
	private static void shiftInByte(byte newByte, byte[] array) {
		// Works as a sliding window over the most recent bytes. The array must not be empty, or
		// the final store throws.
		for (int i = 0; i < array.length; i++) {
			if (i < (array.length - 1)) {
				array[i] = array[i+1];
			}
		}
		array[array.length-1] = newByte;
	}

	
	// GUID searched for in a WMV header; the duration follows 56 bytes after it
	private static final byte[] filePropertiesGuid = new byte[] 
	{(byte)0xA1, (byte)0xDC, (byte)0xAB, (byte)0x8C, (byte)0x47, (byte)0xA9, (byte)0xCF, (byte)0x11, 
	 (byte)0x8E, (byte)0xE4, (byte)0x00, (byte)0xC0, (byte)0x0C, (byte)0x20, (byte)0x53, (byte)0x65};

	// GUID that a WMV file starts with
	private static final byte[] wmvHeaderGuid = new byte[]
    {(byte)0x30, (byte)0x26, (byte)0xB2, (byte)0x75, (byte)0x8E, (byte)0x66, (byte)0xCF, (byte)0x11, 
 	 (byte)0xA6, (byte)0xD9, (byte)0x00, (byte)0xAA, (byte)0x00, (byte)0x62, (byte)0xCE, (byte)0x6C};
	
	/**
	 * Returns the duration of the video file in milliseconds
	 * <br><br><i>
	 * Note: This method performs disk I/O. You should not call it from the main
	 * thread of an Activity or content provider.</i>
	 * @param videoFile the video file object
	 * @return -1 if the video file format is not recognized,
	 * the duration of the video otherwise
	 */
	public static final long getVideoDuration(File videoFile) {

		// The reader is chosen by extension only, lower-cased so ".MP4" matches too; file contents
		// are not checked here.
		String fname = videoFile.getName().toLowerCase();

		if (fname.endsWith(".flv")) {
			return readFlvDuration(videoFile);
		} 
		else if (fname.endsWith(".avi")) {
			return readAviDuration(videoFile);
		}
		else if (fname.endsWith(".wmv")) {
			return readWmvDuration(videoFile);
		}
		else if (fname.endsWith(".mkv")) {
			return readMkvDuration(videoFile);
		} 
		else if (fname.endsWith(".mp4") || fname.endsWith(".m4v") ||
				 fname.endsWith(".mov") ||
				 fname.endsWith(".3gp") || fname.endsWith(".3g2")) {
			return readMp4Duration(videoFile);
		}
		return -1L;
	}

	/** Returns the video (raw flv) duration in milliseconds **/
	private static final long readFlvDuration(File videoFile) {
		long duration = -1L;

		// The last four bytes hold the size of the last tag, whose timestamp is the duration
		RandomAccessFile in = null;
		try {
			in = new RandomAccessFile(videoFile, "r");
			long filePointer = in.length();
			// Files under 13 bytes report 0 rather than -1.
			if (filePointer < 13)
				return 0L;

			in.seek(filePointer - 4);
			byte[] buffer = new byte[4];
			in.read(buffer);

			long prevTagSz = 0L;
			// This size field is big endian; e.g. 00 00 01 0B gives 267.
			for (int i = 0; i < 4; i++) {
				prevTagSz += (((int) buffer[i]) & 0xFF) << ((3 - i) * 8);
			}

			if (prevTagSz == 0L)
				return 0L;

			// Seek to read the last tag
			in.seek(filePointer - prevTagSz);
			in.read(buffer);

			duration = 0L;
			// The lower 24 bits of the timestamp are big endian; e.g. 00 03 E8 gives 1000 ms.
			for (int i = 0; i < 3; i++) {
				duration += (((int) buffer[i]) & 0xFF) << ((2 - i) * 8);
			}

			// Read timestamp extension as well
			int b = (int) buffer[3];
			if (b < 0) {
				b += 256;
			}
			duration += b << 24;

			return duration;
		} catch (IOException ex) {
			// Only an I/O failure gives -1; a short file or a zero tag size gives 0.
			return -1L;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex) {
					// ignored
				}
			}
		}
	}

	/** Returns the video (avi) duration in milliseconds **/
	private static final long readAviDuration(File videoFile) {
		long duration = -1L;

		RandomAccessFile in = null;
		try {
			in = new RandomAccessFile(videoFile, "r");

			byte[] buffer = new byte[4];
			in.read(buffer); // Read "RIFF" keyword
			String header = new String(buffer);

			if (header.equals("RIFF")) {
				
				// Read one frame time in microseconds
				in.seek(32L);
				// Offsets 32 and 48 are absolute positions from the file start.
				in.read(buffer);
				// Frames per millisecond; e.g. 40000 microseconds per frame gives 0.025.
				double frameTime = 1000D / (double) readLittleEndianInt(buffer);

				// Read total number of frames
				in.seek(48L);
				in.read(buffer);

				// Frames divided by frames per millisecond gives milliseconds; e.g. 2500 / 0.025 =
				// 100000 ms. A zero frame time makes frameTime infinite and the result 0.
				duration = (long) (((float) readLittleEndianInt(buffer)) / frameTime);

			} else {
				Log.d("mVideoPlayer", "Not an AVI file!");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if(in != null) {
				try {
					in.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return duration;
	}

	/** Returns the video (wmv) duration in milliseconds **/
	private static final long readWmvDuration(File videoFile) {

		long duration = -1L;
		long headerSize;
		FileInputStream fis = null;

		try {
			fis = new FileInputStream(videoFile);

			byte[] buff = new byte[16];
			// The first 16 bytes must equal the header GUID, or the result is -1.
			fis.read(buff);

			// Header GUID (16 bytes), followed by a little endian 64 bit size
			if (Arrays.equals(buff, wmvHeaderGuid)) {
				headerSize = readLittleEndianLong(fis);
				long headerDuration = -1L;

				if (0 < headerSize) {
					// Reads one byte at a time through a 16-byte window until the duration GUID
					// matches or the stream ends.
					while (true) {
						// Read 1 byte
						int b = fis.read();
						// If end of stream reached
						if (b == -1) {
							break;
						}
						// Shift in the read byte
						shiftInByte((byte) b, buff);

						if (Arrays.equals(buff, filePropertiesGuid)) {
							// Skip to the 64 bit duration and read it
							fis.skip(56);
							headerDuration = readLittleEndianLong(fis);
							break;
						}
					}
				}
				// Converts 100-nanosecond units to ms; e.g. 600000000 gives 60000. If the GUID is
				// never found, -1 / 10000 is 0, so the result is 0, not -1.
				return headerDuration / 10000;
			}

		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}

		return duration;
	}

	/** Returns the video (mkv) duration in milliseconds **/
	private static final long readMkvDuration(File videoFile) {
		long duration = -1;
		try {
			MatroskaReader MKVR;
			MKVR = new MatroskaReader(videoFile.getPath());
			MKVR.readFile();
			duration = (long)MKVR.getDuration();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return duration;
	}

	/** Returns the video (mp4) duration in milliseconds **/
	private static final long readMp4Duration(File videoFile) {
		long duration = -1;
		try {
			Mp4Reader Mp4R = new Mp4Reader();
			Mp4R.parse(new RandomAccessFile(videoFile, "r"));			
			duration = Mp4R.getDuration();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return duration;
	}
}
