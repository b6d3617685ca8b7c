/*
 * Plain holder for title, album and artist strings, all null until assigned.
 */
package afzkl.development.mVideoPlayer.data_objects;

public class Metadata {

    public String title;
    public String album;
    public String artist;

}
