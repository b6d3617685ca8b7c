/*
 * Parcelable creator that rebuilds Playlist objects: createFromParcel delegates to the
 * Playlist(Parcel) constructor, and newArray allocates a Playlist array of the requested size with
 * null slots.
 */
package afzkl.development.mVideoPlayer.data_objects;

import android.os.Parcel;
import android.os.Parcelable;

class PlaylistCreator implements Parcelable.Creator {
    public Playlist createPlaylist(Parcel in) {
        return new Playlist(in);
    }

    @Override
    public Object createFromParcel(Parcel in) {
        return createPlaylist(in);
    }

    public Playlist[] createPlaylistArray(int size) {
        return new Playlist[size];
    }

    @Override
    public Object[] newArray(int size) {
        return createPlaylistArray(size);
    }
}
