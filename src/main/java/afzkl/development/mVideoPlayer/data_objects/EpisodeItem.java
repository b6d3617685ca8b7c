package afzkl.development.mVideoPlayer.data_objects;

/**
 * One episode file of a show's season, as listed from table_videos.
 */
public class EpisodeItem {

    public String path;
    public String filename;
    public String title;
    public String episodeTitle;
    public int season;
    public int episode;
    public int resumePosition;
    public long duration;
    public long lastPlayed;
    public long dateAdded;
    public int playCount;
    public boolean watched;

}
