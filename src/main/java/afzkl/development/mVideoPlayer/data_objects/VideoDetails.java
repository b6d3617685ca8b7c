package afzkl.development.mVideoPlayer.data_objects;

/**
 * Adds TV episode facts; numeric fields stay zero until assigned.
 */
public class VideoDetails extends MediaEntry {

    public int season;
    public int episode;
    public String episodeImdbId;
    public String showImdbId;
    public double rating;
    public String showTitle;
    public String plot;

    public String airDate;

}
