/*
 * Shows one image row per Metadata item from PosterLoader, handing each item's title URL to the
 * fragment's UrlImageLoader and reusing recycled rows.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.App;
import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.data_objects.Metadata;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

class PosterListAdapter extends BaseAdapter {
	final FindPosterFragment fragment;
	private LayoutInflater inflater;
	private ArrayList posters;

	public PosterListAdapter(FindPosterFragment findPosterFragment,
			ArrayList posters) {
		super();
		this.fragment = findPosterFragment;
		inflater = fragment.getActivity().getLayoutInflater();
		this.posters = posters;
	}

	/**
	 * Positions index the list as given; on click, the fragment downloads this item's artist URL.
	 */
	public Metadata getPoster(int position) {
		return (Metadata) posters.get(position);
	}

	@Override
	public int getCount() {
		return posters.size();
	}

	@Override
	public Object getItem(int position) {
		return getPoster(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_find_poster, parent, false);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.image);
		App.logDebug("url: " + ((Metadata) posters.get(position)).title);
		// The same title URL is passed twice in the array, with iv as the target;
		// fragment.imageLoader must already be set by onActivityCreated.
		fragment.imageLoader.loadImage(new String[] {
				((Metadata) posters.get(position)).title,
				((Metadata) posters.get(position)).title }, iv);
		return convertView;
	}
}
