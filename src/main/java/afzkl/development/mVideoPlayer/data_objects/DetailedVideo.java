/*
 * Extends MediaEntry with descriptive video fields; rating is a double that stays zero until
 * assigned.
 */
package afzkl.development.mVideoPlayer.data_objects;

public class DetailedVideo extends MediaEntry {

    public String genres;
    public String director;
    public String genre;
    public String imdbId;
    public String studio;
    public double rating;

}
