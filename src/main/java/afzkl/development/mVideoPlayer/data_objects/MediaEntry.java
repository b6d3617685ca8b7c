package afzkl.development.mVideoPlayer.data_objects;

import android.graphics.Bitmap;

/**
 * Plain mutable holder for one listed media item; every field is public.
 */
public class MediaEntry {

    public String path;
    public String title;
    public String subtitle;
    public Bitmap thumbnail;
    public long duration;

    public boolean favorite;

}
