package development.mVideoPlayer.fragments;

import android.view.MotionEvent;
import android.view.View;

/**
 * Set on the fragment's root view so touches on empty panel space are not passed to views
 * underneath it.
 */
class TouchConsumer implements View.OnTouchListener {
  final BrightnessFragment owner;

  TouchConsumer(BrightnessFragment brightnessFragment) {
    owner = brightnessFragment;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // consume touch event to make sure not to pass it down the view
    // stack..
    return true;
  }
}
