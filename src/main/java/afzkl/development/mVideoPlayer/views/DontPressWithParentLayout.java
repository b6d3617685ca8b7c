package afzkl.development.mVideoPlayer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A clickable button area inside a list row that does not show the pressed state when the row
 * itself is pressed.
 */
public class DontPressWithParentLayout extends FrameLayout {

	public DontPressWithParentLayout(Context context) {
		super(context);
	}

	public DontPressWithParentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setPressed(boolean pressed) {
		if (pressed && getParent() instanceof View && ((View) getParent()).isPressed())
			return;
		super.setPressed(pressed);
	}
}
