package afzkl.development.mVideoPlayer.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Shows and hides the system bars (status bar, and the navigation bar with FLAG_HIDE_NAVIGATION)
 * through the system UI flags of an anchor view, and reports when the system shows them again.
 */
public class OverlayController {

	/** Hides the status bar */
	public static final int FLAG_FULLSCREEN = 0x2;
	/** Hides the navigation bar as well; includes FLAG_FULLSCREEN */
	public static final int FLAG_HIDE_NAVIGATION = FLAG_FULLSCREEN | 0x4;

	private final Activity activity;
	private final View anchorView;
	private final int flags;
	private OnControlsVisibilityChangedListener listener;
	private boolean visible = true;

	private OverlayController(Activity activity, View anchorView, int flags) {
		this.activity = activity;
		this.anchorView = anchorView;
		this.flags = flags;
	}

	public static OverlayController create(Activity activity, View anchorView, int flags) {
		return new OverlayController(activity, anchorView, flags);
	}

	private int hideFlags() {
		int f = View.SYSTEM_UI_FLAG_LOW_PROFILE;
		if ((flags & FLAG_FULLSCREEN) != 0)
			f |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		if ((flags & FLAG_HIDE_NAVIGATION) == FLAG_HIDE_NAVIGATION)
			f |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		return f;
	}

	/**
	 * Starts following the system UI visibility. The listener sits on the window's decor view, so
	 * the anchor keeps its own listener.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void start() {
		activity.getWindow().getDecorView()
				.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
					@Override
					public void onSystemUiVisibilityChange(int vis) {
						boolean nowVisible = (vis & hideFlags() & ~View.SYSTEM_UI_FLAG_LOW_PROFILE) == 0;
						if (nowVisible != visible) {
							visible = nowVisible;
							if (listener != null)
								listener.onControlsVisibilityChanged(visible);
						}
					}
				});
	}

	public void hide() {
		visible = false;
		anchorView.setSystemUiVisibility(hideFlags());
	}

	public void show() {
		visible = true;
		anchorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
	}

	public boolean isVisible() {
		return visible;
	}

	public void setListener(OnControlsVisibilityChangedListener listener) {
		this.listener = listener;
	}
}
