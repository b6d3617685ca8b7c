package afzkl.development.libmedia;

import afzkl.development.libmedia.mp4.Mp4Reader;
import afzkl.development.libmedia.mkv.MatroskaReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * This class reads the frame rate out of the headers of AVI, Matroska and
 * MP4 video files.
 * 
 */
public class FrameRateProbe {

	/**
	 * Same little endian layout as in VideoDurationReader; e.g. 40 9C 00 00 gives 40000.
	 */
	private static int readLittleEndianInt(byte[] buffer)
	{
		int value = 0;
		value += buffer[0] < 0 ? buffer[0] + 256 : buffer[0];
		value += (buffer[1] < 0 ? buffer[1] + 256 : buffer[1]) << 8;
		value += (buffer[2] < 0 ? buffer[2] + 256 : buffer[2]) << 16;
		value += (buffer[3] < 0 ? buffer[3] + 256 : buffer[3]) << 24;
		return value;
	}
	
	/**
	 * Returns the frame rate of the video file in frames per second
	 * <br><br><i>
	 * Note: This method performs disk I/O. You should not call it from the main
	 * thread of an Activity or content provider.</i>
	 * @param videoFile the video file object
	 * @return -1 if the video file format is not recognized,
	 * the frame rate of the video otherwise
	 */
	public static double getFrameRate(File videoFile) {
		
		String fname = videoFile.getName().toLowerCase();
			
		if(fname.endsWith(".avi")) {
			return readAviFrameRate(videoFile);
		} else if(fname.endsWith(".mkv") || fname.endsWith(".webm")) {
			return readMkvFrameRate(videoFile);
		}
		else if(fname.endsWith(".mov") ||
				fname.endsWith(".mp4") || fname.endsWith(".m4v") ||
				fname.endsWith(".3gp") || fname.endsWith(".3g2")) {
			return readMp4FrameRate(videoFile);
		}
		return -1.0D;
	}

	/** Returns the video (avi) frame rate in frames per second **/
	private static double readAviFrameRate(File videoFile)
	{
		FileInputStream inputStream = null;
		double frameRate = -1.0D;
		try {
			inputStream = new FileInputStream(videoFile);
			byte[] intBuffer = new byte[4];
			inputStream.read(intBuffer);
			String textBuffer = new String(intBuffer);
			if(textBuffer.equals("RIFF"))
			{
				//File is avi
				inputStream.skip(28L);
				
				//Microseconds per frame, turned into frames per second
				inputStream.read(intBuffer); double frameTime = 1E06 / readLittleEndianInt(intBuffer);

				// Frames per second from microseconds per frame; e.g. 40000 gives 25.0. A zero
				// field gives Infinity.
				frameRate = frameTime;
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return frameRate;
	}

	/** Returns the video (mkv) frame rate **/
	private static double readMkvFrameRate(File videoFile)
	{
		// Unlike the MP4 path, nothing here catches exceptions; anything thrown propagates out of
		// getFrameRate.
		MatroskaReader MKVR = new MatroskaReader(videoFile.getPath());
		MKVR.readFile();
		return MKVR.getFrameRate();
	}
	
	/** Returns the video (mp4) frame rate **/
	private static double readMp4FrameRate(File videoFile)
	{
		double frameRate = -1;
		try {
			Mp4Reader Mp4R = new Mp4Reader();
			Mp4R.parse(new RandomAccessFile(videoFile, "r"));			
			frameRate = Mp4R.getFrameRate();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return frameRate;
	}
}
