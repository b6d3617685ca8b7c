/*
 * Forwards each subtitle offset change unchanged to the activity's subtitle view; no clamping
 * happens here.
 */
package app.development.mVideoPlayer.activities;

import development.mVideoPlayer.fragments.OnOffsetChangedListener;

class SubtitleOffsetListener implements OnOffsetChangedListener {

	final VideoPlayerActivity activity;

	SubtitleOffsetListener(VideoPlayerActivity a) {
		activity = a;
	}

	@Override
	public void onOffsetChanged(final int offset) {
		activity.subtitleView.setSubtitleOffset(offset);
	}

}
