/*
 * Reacts to the language spinner on non-mobile layouts by storing the index on the fragment and
 * searching again with the site spinner's position and the search view text.
 */
package development.mVideoPlayer.fragments;

import android.view.View;
import android.widget.AdapterView;

class LanguageSpinnerListener implements AdapterView.OnItemSelectedListener {

	final FindSubtitleFragment fragment;

	LanguageSpinnerListener(final FindSubtitleFragment pFragment) {
		fragment = pFragment;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		fragment.languageIndex = position;
		final int site = fragment.siteSpinner.getSelectedItemPosition();
		final String language = fragment.searchManager.getSubLanguages()
				.getLanguageCode(position, site);

		// search() ignores empty text, so nothing runs before a query is entered.
		fragment.search(fragment.searchView.getQuery().toString(), site,
				language);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
