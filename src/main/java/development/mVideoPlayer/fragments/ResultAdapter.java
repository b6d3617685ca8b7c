/*
 * Keeps its own list of subtitle search results and renders each one as a row with the release
 * name, the language name and an optional flag. setResults replaces the whole list and tells the
 * view to redraw. getView reuses recycled rows and hides the flag when a result has none.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.subtitles.SubtitleResult;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The search results of FindSubtitleFragment: release name, language and flag per row.
 */
class ResultAdapter extends BaseAdapter {

	final FindSubtitleFragment fragment;
	private final ArrayList<SubtitleResult> results = new ArrayList<SubtitleResult>();

	ResultAdapter(FindSubtitleFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Clears the list before copying, so a null argument empties the list.
	 */
	void setResults(List<SubtitleResult> newResults) {
		results.clear();
		if (newResults != null) {
			results.addAll(newResults);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return results.size();
	}

	@Override
	public SubtitleResult getItem(int position) {
		return results.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so they change whenever setResults replaces the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.list_item_find_subtitle, parent, false);
		}

		SubtitleResult result = getItem(position);

		((TextView) row.findViewById(android.R.id.text1)).setText(result
				.getReleaseName());
		((TextView) row.findViewById(android.R.id.text2)).setText(result
				.getLanguageName());

		ImageView flag = (ImageView) row.findViewById(android.R.id.icon);
		// -1 marks a result without a flag. INVISIBLE rather than GONE keeps the icon's space in
		// the row.
		if (result.getFlagResId() != -1) {
			flag.setImageResource(result.getFlagResId());
			flag.setVisibility(View.VISIBLE);
		} else {
			flag.setVisibility(View.INVISIBLE);
		}

		return row;
	}
}
