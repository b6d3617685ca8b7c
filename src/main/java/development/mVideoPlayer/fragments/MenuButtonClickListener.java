/*
 * Click handler that shows the popup menu it was built with whenever the view it is attached to is
 * clicked.
 */
package development.mVideoPlayer.fragments;

import android.view.View;
import android.widget.PopupMenu;

class MenuButtonClickListener implements View.OnClickListener{

	final VideoInfoFragment fragment;
	private final PopupMenu menu;
	
	MenuButtonClickListener(VideoInfoFragment fragment, PopupMenu menu){
		this.fragment = fragment;
		this.menu = menu;
	}
	
	@Override
	public void onClick(View v)
	{
		menu.show();
	}
}
