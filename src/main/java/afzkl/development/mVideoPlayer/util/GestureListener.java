package afzkl.development.mVideoPlayer.util;

import android.view.MotionEvent;

/**
 * A interface de ouvinte que o usuÃ¡rio de {@link GestureDetector} poderia implementar.
 */
public interface GestureListener {

    boolean onDown(MotionEvent e);

    void onShowPress(MotionEvent e);

    boolean onSingleTapUp(MotionEvent e);

    /**
     * Distances are the last reported position minus the current one.
     */
    boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    void onLongPress(MotionEvent e);

    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY);

    /**
     * This is called on every up, before the tap, fling or double-tap callback. GestureDetector
     * ignores the result.
     */
    boolean onUp(MotionEvent e);

}
