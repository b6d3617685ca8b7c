package afzkl.development.mVideoPlayer.data_objects;

/**
 * DetailedVideo plus creators, which is null until assigned.
 */
public class StreamVideo extends DetailedVideo {

    public String creators;

    // the year and plot of a show, shown in the episode list header
    public String year;
    public String plot;

}
