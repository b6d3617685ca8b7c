/*
 * Describes one subtitle source, either a file or an embedded track, and travels between
 * components as a Parcelable. Sorting puts preferred tracks before the others and leaves equal
 * ones tied.
 */
package afzkl.development.libmedia.subtitle;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class SubtitleTrack implements Parcelable, Comparable {

	public int trackType;

	public String videoPath;

	public String path;

	public boolean preferred;

	/**
	 * Frame rate value, only for MicroDVD subtitles.
	 */
	public double frameRate;
	
	/**
	 * For VobSub.
	 */
	public int width;
	public int height;
	public short index;
	public String langCode;
	public String codecId;
	
	public byte[] codecPrivate;
	
	public SubtitleTrack() {
		
	}
	
	public SubtitleTrack(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * The field order must mirror writeToParcel exactly. codecPrivate is sent as a length followed
	 * by the bytes, and a length of 0 leaves it null, so an empty array comes back as null. index
	 * travels as an int and is narrowed back to short.
	 */
	private void readFromParcel(Parcel in) {
		trackType = in.readInt();
		videoPath = in.readString();
		path = in.readString();
		preferred = (in.readInt() == 1);
		frameRate = in.readDouble();
		width = in.readInt();
		height = in.readInt();
		index = (short)in.readInt();
		langCode = in.readString();
		codecId  = in.readString();
		int length = in.readInt();
		if (length > 0) {
			codecPrivate = new byte[length];
			in.readByteArray(codecPrivate);
		}
	}

	/**
	 * Returns -1 when only this track is preferred and 1 when only the other is, so an ascending
	 * sort lists preferred tracks first.
	 */
	public int compareTrack(SubtitleTrack subtitle) {
		if (!preferred && subtitle.preferred) {
			Log.d("libsubtitle", "less than " + path);
			return 1;
		} else if (preferred && !subtitle.preferred) {
			Log.d("libsubtitle", "greater than");
			return -1;
		} else {
			return 0;
		}
	}

	@Override
	public int compareTo(Object another) {
		return compareTrack((SubtitleTrack) another);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(trackType);
		out.writeString(videoPath);
		out.writeString(path);
		out.writeInt(preferred ? 1 : 0);
		out.writeDouble(frameRate);
		out.writeInt(width);
		out.writeInt(height);
		out.writeInt(index);
		out.writeString(langCode);
		out.writeString(codecId);
		out.writeInt(codecPrivate != null ? codecPrivate.length : 0);
		if (codecPrivate != null && codecPrivate.length > 0)
			out.writeByteArray(codecPrivate);
	}

	public static final Parcelable.Creator CREATOR = new TrackCreator();

}
