/*
 * ColorDrawable subclass that only forwards its ARGB colour to the parent constructor.
 */
package afzkl.development.mVideoPlayer.drawables;

import android.graphics.drawable.ColorDrawable;

public class SolidColorDrawable extends ColorDrawable {

    /* Constructors */

    public SolidColorDrawable(int color) {
        super(color);
    }

}
