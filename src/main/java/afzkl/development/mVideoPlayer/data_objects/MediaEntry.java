/*
 * Base record of a playable item, holding its path, title, duration text, thumbnail, resume
 * position and watched flag, which the subclasses extend.
 */
package afzkl.development.mVideoPlayer.data_objects;

import android.graphics.Bitmap;

public class MediaEntry {

    public String path;
    public String title;
    public String durationText;
    public Bitmap thumbnail;
    public long resumePosition;

    public boolean watched;

}
