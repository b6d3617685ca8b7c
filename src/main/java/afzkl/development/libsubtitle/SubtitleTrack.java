package afzkl.development.libsubtitle;

import android.util.Log;

/**
 * A subtitle track with information to
 * load, convert, and display the subtitle.
 */
public class SubtitleTrack implements Comparable<SubtitleTrack> {
	/** The track number in the video container. */
	public short trackNr;
	/** The codec identifier for this subtitle. */
	public String codecID;
	/** The private codec data for this subtitle. */
	public byte[] codecPrivateData;
	/** Is this the default subtitle for Playback. */
	public boolean defaultTrack;
	/** The language of this subtitle. */
	public String languageCode;
	/** The absolute path to the video file. */
	public String videoPath;
	/** The corresponding subtitle file's path. */
	public String subtitlePath;
	/** The width of the original video. */
	public int originalWidth;
	/** The height of the original video. */
	public int originalHeight;
	/** The frames per second of the video. */
	public double fps;
	/** The format of this subtitle. */
	public SubtitleParser.SubtitleFormat subtitleFormat;

	/**
	 * Default tracks sort before non-default ones. Any other pair compares as equal, so this gives
	 * no order among non-default tracks or among several default tracks. The result depends only
	 * on defaultTrack and never on trackNr or language.
	 */
	@Override
	public int compareTo(SubtitleTrack another) {
		int retVal = 0;
		
		if(defaultTrack == false && another.defaultTrack == true) {
			// this subtitle comes later
			Log.d("libsubtitle", "less than " + this.subtitlePath);
			retVal = 1;
		}else if(defaultTrack == true && another.defaultTrack == false) {
			Log.d("libsubtitle", "greater than");					
			retVal = -1;
		}
		
		return retVal;
	}
}
