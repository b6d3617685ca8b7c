/*
 * Picks a format-specific reader from the lower-cased file-name suffix and returns the video
 * length in milliseconds. FLV, AVI and WMV are read straight from the file, at fixed offsets or by
 * scanning for a 16-byte marker. Matroska and MPEG-4 family files are handed to
 * MatroskaHeaderParser and Mp4Reader. Unlisted suffixes and failed reads give DURATION_UNKNOWN,
 * except short or zero-size FLV files, which give 0. The little-endian helpers toInt, shift and
 * readUINT64 decode the multibyte fields, and the class keeps no state between calls.
 */
package afzkl.development.libmedia;

import afzkl.development.libmedia.mkv.MatroskaHeaderParser;
import afzkl.development.libmedia.mp4.Mp4Reader;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class DurationRetriver {
	
	/**
	 * Sentinel for an unlisted suffix or a failed read. Callers must test for it before treating
	 * the result as milliseconds.
	 */
	public static final long DURATION_UNKNOWN = -1;
	
	private static final String EXT_MKV = ".mkv";
	private static final String EXT_MP4 = ".mp4";
	private static final String EXT_WMV = ".wmv";
	private static final String EXT_AVI = ".avi";
	private static final String EXT_FLV = ".flv";
	private static final String EXT_M4V = ".m4v";
	private static final String EXT_MOV = ".mov";
	private static final String EXT_3GP = ".3gp";
	private static final String EXT_3G2 = ".3g2";
	
	/**
	 * Compared with the first 16 bytes of a WMV file; a mismatch makes getDurationWMV return
	 * DURATION_UNKNOWN at once.
	 */
	private static final byte[] GUID_FILE_HEADER = {
		(byte) 0x30, (byte) 0x26, (byte) 0xb2, (byte) 0x75, (byte) 0x8e, (byte) 0x66, (byte) 0xcf, (byte) 0x11,
		(byte) 0xa6, (byte) 0xd9, (byte) 0x00, (byte) 0xaa, (byte) 0x00, (byte) 0x62, (byte) 0xce, (byte) 0x6c
	};
	/**
	 * Searched for byte by byte after the header size; the duration is read 56 bytes past the end
	 * of this marker.
	 */
	private static final byte[] GUID_FILE_PROPERTIES = {
		(byte) 0xa1, (byte) 0xdc, (byte) 0xab, (byte) 0x8c, (byte) 0x47, (byte) 0xa9, (byte) 0xcf, (byte) 0x11,
		(byte) 0x8e, (byte) 0xe4, (byte) 0x00, (byte) 0xc0, (byte) 0x0c, (byte) 0x20, (byte) 0x53, (byte) 0x65
	};
	
	/**
	 * Routing uses the name only, so "CLIP.MP4" matches ".mp4" after lower-casing, but the file's
	 * content is never checked against the chosen format.
	 */
	public static final long tryGetDuration(File videoFile) {
		
		String filename = videoFile.getName().toLowerCase();
		
		if (filename.endsWith(EXT_FLV)) {
			
			return getDurationFLV(videoFile);
			
		} else if (filename.endsWith(EXT_AVI)) {
			
			return getDurationAVI(videoFile);
			
		} else if (filename.endsWith(EXT_WMV)) {
			
			return getDurationWMV(videoFile);
			
		} else if (filename.endsWith(EXT_MKV)) {
			
			return getDurationMKV(videoFile);
			
		} else if (filename.endsWith(EXT_MP4) || filename.endsWith(EXT_M4V)
				|| filename.endsWith(EXT_MOV) || filename.endsWith(EXT_3GP) || filename.endsWith(EXT_3G2)) {
			
			return getDurationMPEG4(videoFile);
		}
		
		return DURATION_UNKNOWN;
	}
	
	private static final long getDurationFLV(File f) {
		long duration;
	    RandomAccessFile raf = null;
	   
		try {
			raf = new RandomAccessFile(f, "r");
			long length = raf.length();
			
			// A file under 13 bytes yields 0, not DURATION_UNKNOWN.
			if(length < 13) {
				return 0;	
			}
			
			// Per the FLV layout, the last 4 bytes hold the big-endian size of the final tag;
			// bytes 00 00 01 0F give 271.
			raf.seek(length - 4);
		    byte[] flvLastTagLengthBytes = new byte[4];
		    raf.read(flvLastTagLengthBytes);
		    
		    long flvLastTagLenth = 0;
		    for (int i = 0; i < 4; i++) {
		        flvLastTagLenth += (flvLastTagLengthBytes[i] & 0xff) << (8*(3-i));
		    }
		    
		    // A zero tag size also yields 0.
		    if(flvLastTagLenth == 0) return 0;	
		    
		    // Stepping back by that size from the end lands on the last tag's timestamp: 3
		    // big-endian bytes plus an extension byte that becomes bits 24-31. For example, 00 EA
		    // 60 00 gives 60000 ms.
		    raf.seek(length - flvLastTagLenth);
		    
		    raf.read(flvLastTagLengthBytes);
		    duration = 0;
		    for (int i = 0; i < 3; i++) {
		        duration += (flvLastTagLengthBytes[i] & 0xff) << (8*(2-i));
		    }
		    duration += (flvLastTagLengthBytes[3] & 0xff) << 24;
		    
		} catch (IOException ioe){
			duration = DURATION_UNKNOWN;
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException ignored) {}
			}
		}
		return duration;
	}
	
	private static final long getDurationAVI(File f) {
		RandomAccessFile raf = null;
		try {
			
			raf = new RandomAccessFile(f, "r");
			byte[] dword = new byte[4];
			
			raf.read(dword);
			// Only the RIFF magic is checked; the fixed offsets below assume the usual AVI layout,
			// with the main header right after the hdrl list.
			if (!( new String(dword) ).equals("RIFF")) {
				Log.d("mVideoPlayer", "Not an AVI file!");
				return DURATION_UNKNOWN;
			}
			
			// Offset 0x20 holds microseconds per frame, so frameSpeed is frames per millisecond:
			// 40000 µs gives 0.025.
			raf.seek(0x20);
			raf.read(dword);
			double frameSpeed = ( 1000.0 / toInt(dword) );
			
			// Offset 0x30 holds the total frame count; 1500 frames / 0.025 gives 60000 ms.
			raf.seek(0x30);
			raf.read(dword);
			int lengthInFrames = toInt(dword);
			
			long duration = (long)(((float) lengthInFrames) / frameSpeed);
			return duration;
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return DURATION_UNKNOWN;
	}
	
	private static final long getDurationWMV(File f) {
		long duration = -1;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(f);
			byte[] buf = new byte[16];
			fis.read(buf);
			if(!Arrays.equals(buf, GUID_FILE_HEADER)) {
				return duration;
			}
			
			// Reads the 8-byte little-endian size that follows the header marker.
			long headerSize = readUINT64(fis);
			
			int i = 0;
			int b;
			while(i < headerSize && (b = fis.read()) != -1) {
				// Each byte shifts into the 16-byte window, so buf always holds the last 16 bytes
				// read.
				addToBuffer((byte) b, buf);
				
				if(Arrays.equals(buf, GUID_FILE_PROPERTIES)) {
					// Skips past the marker to a 64-bit little-endian value 56 bytes on, which the
					// division below treats as 100 ns units.
					fis.skip(56);
					duration = readUINT64(fis);
					break;
				}
			}
			
			// Converts 100 ns units to ms, so 600000000 becomes 60000. If the GUID is never found,
			// the value stays DURATION_UNKNOWN.
			if (duration != DURATION_UNKNOWN) {
				duration = duration / 10000;
			}
		
		} catch (FileNotFoundException fex) {
            fex.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ignored) {}
			}
		}
		
		return duration;
	}
	
	private static final long getDurationMKV(File f) {
		long duration = DURATION_UNKNOWN;
		// The parser throws RuntimeException for a missing file or a bad header; the catch turns
		// that into DURATION_UNKNOWN.
		try {
			MatroskaHeaderParser mhp = new MatroskaHeaderParser(f.getPath());
			mhp.readFile();
			// The Matroska duration comes in milliseconds. The cast drops the fraction.
			duration = (long) mhp.getDuration();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return duration;
	}
	
	private static final long getDurationMPEG4(File f) {
		long duration = DURATION_UNKNOWN;
		
		// Any exception from opening or parsing leaves DURATION_UNKNOWN.
		try {
			Mp4Reader mp4Reader = new Mp4Reader();
			RandomAccessFile raf = new RandomAccessFile(f, "r");
			
			mp4Reader.parse(raf);
			
			duration = mp4Reader.getDuration();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return duration;
	}
	
	/**
	 * Shifts every byte one place left and appends b, so [a,b,c] plus d becomes [b,c,d].
	 */
	private static void addToBuffer(byte b, byte[] buf) {
		for(int i = 0; i < buf.length; i++) {
			if(i < buf.length - 1) {
				buf[i] = buf[i + 1];
			}
		}
		
		buf[buf.length - 1] = b;
	}
	
	/**
	 * Little-endian: the byte read at step n lands at bits 8n, so 01 02 00 00 00 00 00 00 gives
	 * 513.
	 */
	public static long readUINT64(InputStream in) throws IOException {
		long l = 0;
		for(int n = 0; n <= 56; n += 8) {
			l |= (long) in.read() << n;
		}
		
		return l;
	}
	
	/**
	 * Assembles a little-endian 32-bit value, so bytes 40 9C 00 00 give 40000.
	 */
	private static int toInt(byte[] dword) {
		int number = 0;
		number = number + shift(dword, 0);
		number = number + shift(dword, 1);
		number = number + shift(dword, 2);
		number = number + shift(dword, 3);
		return number;
	}
	
	/**
	 * Turns a signed byte into 0..255, then moves it to its position; byte -100 (0x9C) at pos 1
	 * gives 156 << 8 = 39936.
	 */
	private static int shift(byte[] dword, int pos) {
		int val;
		val = dword[pos] < 0 ? dword[pos] + 256 : dword[pos];
		val = val << (8 * pos);
		return val;
	}
}
