/*
 * Performs one repeating seek step for MediaBarFragment. While fastForwarding or rewinding is set,
 * it seeks once, shows the new position and reposts itself on the fragment's handler. When both
 * flags are clear it hides the info overlay and stops.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.util.MediaUtils;

class ForwardRewindRunnable implements Runnable {
	final MediaBarFragment fragment;

	ForwardRewindRunnable(MediaBarFragment f) {
		this.fragment = f;
	}

	@Override
	public void run() {
		fragment.getPlayerActivity().updateInteractionTime();
		
		// Fast-forward takes precedence if both flags are set.
		if (fragment.fastForwarding) {
			fragment.getPlayerActivity().fastForward();
			fragment.getPlayerActivity().showLargeInfo(MediaUtils.formatTime(fragment.getPlayerActivity().getCurrentPosition()), 
					null, false);
			// At 150 ms per step, a held button seeks roughly six to seven times per second.
			fragment.handler.postDelayed(this, 150);
		} else if (fragment.rewinding) {
			fragment.getPlayerActivity().rewind();
			fragment.getPlayerActivity().showLargeInfo(MediaUtils.formatTime(fragment.getPlayerActivity().getCurrentPosition()), 
					null, false);
			fragment.handler.postDelayed(this, 150);
		} else {
			fragment.getPlayerActivity().hideLargeInfo();
		}
	}
}
