/*
 * Reacts to the site spinner on non-mobile layouts. The free site at position 0, or any site in
 * the pro version, reloads the language list and searches with that site's first language. Other
 * positions show the pro dialog and put the spinner back on 0.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.App;
import afzkl.development.mVideoPlayer.dialogs.GetProDialog;

import android.view.View;
import android.widget.AdapterView;

class SiteSpinnerListener implements AdapterView.OnItemSelectedListener {

	final FindSubtitleFragment fragment;

	SiteSpinnerListener(final FindSubtitleFragment pFragment) {
		fragment = pFragment;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		if (App.isProVersion() || (position == 0)) {
			// An unchanged position, such as the one setupViews restored, starts no new search.
			if (position != fragment.siteIndex) {
				fragment.siteIndex = position;
				fragment.populateLanguages(fragment.siteIndex);

				String language = fragment.searchManager.getSubLanguages()
						.getLanguageCode(0, fragment.siteIndex);

				fragment.search(fragment.searchView.getQuery().toString(),
						fragment.siteIndex, language);
			}
		} else if (position != 0) {
			// Not the free service, ask for pro
			new GetProDialog(fragment.getActivity(), 2).show();
			fragment.siteSpinner.setSelection(0);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
