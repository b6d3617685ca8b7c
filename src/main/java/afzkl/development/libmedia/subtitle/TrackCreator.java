/*
 * Rebuilds SubtitleTrack objects from a Parcel through its Parcel constructor, as Android's
 * Parcelable mechanism expects.
 */
package afzkl.development.libmedia.subtitle;

import android.os.Parcel;
import android.os.Parcelable;

class TrackCreator implements Parcelable.Creator<SubtitleTrack>
{
    public SubtitleTrack createFromParcel(Parcel in)
    {
        return new SubtitleTrack(in);
    }

    public SubtitleTrack[] newArray(int size)
    {
        return new SubtitleTrack[size];
    }
}
