/*
 * Chooses a frame-rate reader from the lower-cased file-name suffix and returns frames per second.
 * AVI is read straight from its RIFF header. Matroska and WebM files go through
 * MatroskaHeaderParser, and MPEG-4 family files through Mp4Reader. Unlisted suffixes, and AVI or
 * MPEG-4 read failures, give -1; the Matroska path lets parser exceptions reach the caller.
 */
package afzkl.development.libmedia;

import afzkl.development.libmedia.mkv.MatroskaHeaderParser;
import afzkl.development.libmedia.mp4.Mp4Reader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FrameRateRetriever {
	
	/**
	 * Parses media metadata to obtain the video framerate.
	 * Returns -1 if unable to get the frame rate.
	 */
	public static double retrieveFrameRate(File videoFile) {
		
		String filename = videoFile.getName().toLowerCase();
		
		if(filename.endsWith(EXT_AVI)) {
			
			return getFramerateAVI(videoFile);
			
		} else if(filename.endsWith(EXT_MKV) 
				|| filename.endsWith(EXT_WEBM)) {
			
			return getFramerateMKV(videoFile);
			
		} else if (filename.endsWith(EXT_MOV) || filename.endsWith(EXT_MP4) 
				|| filename.endsWith(EXT_M4V) || filename.endsWith(EXT_3GP)
				|| filename.endsWith(EXT_3G2)) {
			
			return getFramerateMPEG4(videoFile);
			
		} else {
			
			return -1;
		}
	}
	
	/**
	 * The suffixes are compared against the lower-cased name, so they must stay lower-case.
	 */
	private static final String EXT_MOV = ".mov";
	private static final String EXT_MP4 = ".mp4";
	private static final String EXT_M4V = ".m4v";
	private static final String EXT_3GP = ".3gp";
	private static final String EXT_3G2 = ".3g2";
	private static final String EXT_MKV = ".mkv";
	private static final String EXT_WEBM = ".webm";
	private static final String EXT_AVI = ".avi";
	
	private static double getFramerateAVI(File f) {
		double frameRate;
		try {
			FileInputStream fis = new FileInputStream(f);
			try {
			
			byte[] dword = new byte[4];
			fis.read(dword);
			// Only the RIFF magic is verified before reading at a fixed offset.
			if(!( new String(dword) ).equals("RIFF")) {
				return -1;
			}
			
			// After the 4 magic bytes, skipping 28 reaches offset 0x20, the microseconds-per-frame
			// field.
			fis.skip(28);
			
			fis.read(dword);
			int microSecPerFrame = toInt(dword);
			
			// 40000 µs per frame gives 25.0 fps; 33367 gives about 29.97.
			frameRate = 1E06 / microSecPerFrame;
			} finally {
				fis.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			frameRate = -1;
		}
		return frameRate;
	}
	
	private static double getFramerateMKV(File f) {
		double framerate;
		MatroskaHeaderParser mhp = new MatroskaHeaderParser(f.getPath());
		// readFile throws RuntimeException for unreadable or non-Matroska input, and nothing here
		// catches it.
		mhp.readFile();
		framerate = mhp.getFramerate();
		return framerate;
	}
	
	private static double getFramerateMPEG4(File f) {
		double framerate;
		try {
			Mp4Reader mp4Reader = new Mp4Reader();
			RandomAccessFile raf = new RandomAccessFile(f, "r");
			mp4Reader.parse(raf);
			framerate = mp4Reader.getFrameRate();
		} catch (Exception e) {
			e.printStackTrace();
			framerate = -1;
		}
		return framerate;
	}
	
	/**
	 * Same little-endian decoding as in DurationRetriver: bytes 40 9C 00 00 give 40000.
	 */
	private static int toInt(byte[] dword) {
		int number = 0;
		number = number + shift(dword, 0);
		number = number + shift(dword, 1);
		number = number + shift(dword, 2);
		number = number + shift(dword, 3);
		return number;
	}
	
	private static int shift(byte[] dword, int pos) {
		int val;
		val = dword[pos] < 0 ? dword[pos] + 256 : dword[pos];
		val = val << (8 * pos);
		return val;
	}
	
}
