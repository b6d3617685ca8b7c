/*
 * Handles submits from the search view on non-mobile layouts. It hides the soft keyboard, moves
 * focus to the results list, and searches with the typed text and the site and language the
 * spinners show.
 */
package development.mVideoPlayer.fragments;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;

class SearchQueryListener implements
		SearchView.OnQueryTextListener {

	final FindSubtitleFragment fragment;

	SearchQueryListener(final FindSubtitleFragment pFragment) {
		this.fragment = pFragment;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves typing to the default handling, so searches start only on submit.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {

		InputMethodManager imm = (InputMethodManager) fragment.getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(fragment.searchView.getWindowToken(), 0);

		// Remove focus from the search edittext
		fragment.resultsList.requestFocus();

		final int site = fragment.siteSpinner.getSelectedItemPosition();
		final String language = fragment.searchManager.getSubLanguages()
				.getLanguageCode(fragment.languageSpinner
						.getSelectedItemPosition(), site);

		this.fragment.search(fragment.searchView.getQuery().toString(), site,
				language);
		return true;
	}
}
