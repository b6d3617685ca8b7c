package afzkl.development.mVideoPlayer.data_objects;

/**
 * One entry of a playlist (or of a dynamic list) with the columns of its video.
 */
public class MediaItem {

    public int id;
    public String path;
    public String title;
    public int season;
    public int episode;
    public long duration;
    public int videoType;
    public long lastPlayed;
    public long dateAdded;
    public int playCount;
    public int orderNumber;
    public String playlistName;

}
