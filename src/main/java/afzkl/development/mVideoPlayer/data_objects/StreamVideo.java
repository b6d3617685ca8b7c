package afzkl.development.mVideoPlayer.data_objects;

/**
 * DetailedVideo plus streamUrl, which is null until assigned.
 */
public class StreamVideo extends DetailedVideo {

    public String streamUrl;

}
