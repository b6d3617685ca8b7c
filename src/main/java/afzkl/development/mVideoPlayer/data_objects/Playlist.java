package afzkl.development.mVideoPlayer.data_objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the playlist lists. Type 0 is a user playlist (rows of table_playlists under its
 * name); 1 last played, 2 most played and 3 recently added are the automatic lists, which have no
 * name.
 */
public class Playlist implements Parcelable {

    public static final Parcelable.Creator CREATOR = new PlaylistCreator();

    private String name;
    private int videoCount;
    private int type;

    public Playlist(String name, int videoCount, int type) {
        this.name = name;
        this.videoCount = videoCount;
        this.type = type;
    }

    Playlist(Parcel in) {
        name = in.readString();
        videoCount = in.readInt();
        type = in.readInt();
    }

    public String getName() {
        return name;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public int getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(videoCount);
        dest.writeInt(type);
    }
}
