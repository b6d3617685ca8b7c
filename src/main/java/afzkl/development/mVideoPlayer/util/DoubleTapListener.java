/*
 * Declares the double-tap callbacks that GestureDetector and GestureHandler invoke.
 */
package afzkl.development.mVideoPlayer.util;

import android.view.MotionEvent;

public interface DoubleTapListener {

	boolean onSingleTapConfirmed(MotionEvent e);

	boolean onDoubleTap(MotionEvent e);

	boolean onDoubleTapEvent(MotionEvent e);

}
