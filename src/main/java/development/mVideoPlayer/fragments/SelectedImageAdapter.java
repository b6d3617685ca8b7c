/*
 * One-row adapter that shows the image file picked in FindPosterFragment; getPath and getItem
 * return that single path for any position.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.imageloader.FileImageLoader;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

class SelectedImageAdapter extends BaseAdapter {
	final FindPosterFragment fragment;
	private LayoutInflater inflater;
	private String path;

	public SelectedImageAdapter(FindPosterFragment findPosterFragment,
			String imagePath) {
		super();
		this.fragment = findPosterFragment;
		inflater = fragment.getActivity().getLayoutInflater();
		this.path = imagePath;
	}

	public String getPath(int position) {
		return path;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return getPath(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, which the lint
		// suppression above permits.
		convertView = inflater.inflate(R.layout.item_find_poster, parent, false);
		ImageView iv = (ImageView) convertView.findViewById(R.id.image);
		// The file is decoded again on the UI thread at each bind, with 500 and 500 passed as the
		// size arguments.
		Bitmap bmp = FileImageLoader.decodeSampledBitmap(path, 500, 500);
		iv.setImageBitmap(bmp);
		return convertView;
	}
}
