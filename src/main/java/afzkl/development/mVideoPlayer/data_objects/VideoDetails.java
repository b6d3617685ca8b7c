package afzkl.development.mVideoPlayer.data_objects;

/**
 * Adds technical stream facts; numeric fields stay zero until assigned.
 */
public class VideoDetails extends MediaEntry {

    public int videoWidth;
    public int videoHeight;
    public String resolution;
    public String codec;
    public double frameRate;
    public String container;
    public String audioCodec;

    public String description;

}
