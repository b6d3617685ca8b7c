/*
 * Adapter that shows a list of AppInfo items, one row each, drawn as a single TextView with the
 * app icon on its left. Item ids are simply row positions.
 */
package afzkl.development.mVideoPlayer.dialogs;

import afzkl.development.mVideoPlayer.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class AppListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List items;

	public AppListAdapter(Context ctx, List items) {
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int index, View view, ViewGroup group) {
		// Reuses a recycled row when one is given and inflates a new one only otherwise.
		if (view == null) {
			view = inflater.inflate(R.layout.dialog_pick_app_item, group, false);
		}
		AppInfo info = (AppInfo) getItem(index);
		// The row layout's root must be a TextView, or this cast throws.
		TextView ttv = (TextView) view;
		ttv.setText(info.label);
		// The icon has already been sized by DrawableScaler, so its intrinsic bounds are used as
		// they are.
		ttv.setCompoundDrawablesWithIntrinsicBounds(info.icon, null, null, null);

		return view;
	}

}
