/*
 * Runs GestureDetector's delayed messages. DOWN reports a show-press, and LONG_PRESS runs the
 * long-press dispatch. TAP confirms a single tap once the double-tap timeout passes without a
 * second down, since a new down removes the pending TAP. Fields are read from the detector at the
 * moment each message fires.
 */
package afzkl.development.mVideoPlayer.util;

import android.os.Handler;
import android.os.Message;

class GestureHandler extends Handler
{
    GestureHandler(GestureDetector gestureDetector) {

    	super();
    	detector = gestureDetector;
    }

    GestureHandler(GestureDetector gestureDetector, Handler handler) {

    	// Messages are handled on the given handler's looper.
    	super(handler.getLooper());
    	detector = gestureDetector;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case DOWN:
            	detector.listener.onShowPress(detector.currentDownEvent);
                break;

            case LONG_PRESS:
            	detector.dispatchLongPress();
                break;

            case TAP:
            	// A finger still down when the timeout ends is not reported as a confirmed tap.
            	if (detector.doubleTapListener != null && !detector.stillDown)
            	{
            		detector.doubleTapListener.onSingleTapConfirmed(detector.currentDownEvent);
                }
                break;

            default:
                throw new RuntimeException("Unknown message " + msg);
        }
    }

    final GestureDetector detector;

    /**
     * These codes must equal GestureDetector's, which posts and removes messages by its own
     * constants.
     */
    private static final int DOWN = 1;
    private static final int LONG_PRESS = 2;
    private static final int TAP = 3;

}
