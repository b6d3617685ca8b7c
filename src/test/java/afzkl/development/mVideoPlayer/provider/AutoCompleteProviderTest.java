/*
 * Queries AutoCompleteProvider through the content resolver the way the search box does, putting
 * the typed text both at the end of the URI path and into the selection arguments. The tests check
 * the match count, the order of the rows, and that the display and query suggestion columns both
 * carry the title.
 */
package afzkl.development.mVideoPlayer.provider;

import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Title suggestions from the bundled lists (res/raw films2000..films2010 in UTF-8, tv_series in
 * ISO-8859-1), as the search box asks for them.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoCompleteProviderTest {

	/**
	 * Registers the provider again on every call before querying it.
	 */
	private Cursor suggest(String typed) {
		Robolectric.setupContentProvider(AutoCompleteProvider.class, AutoCompleteProvider.AUTHORITY);
		Uri uri = Uri.parse("content://" + AutoCompleteProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/" + typed);
		return RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, " ?", new String[] { typed }, null);
	}

	@Test
	public void answersAPrefixInAlphabeticalOrder() {
		// "the d" matches two titles case-insensitively, returned in alphabetical order.
		Cursor c = suggest("the d");
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("The Dark Knight", c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		assertEquals("The Dark Knight", c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
		c.moveToNext();
		assertEquals("The Departed", c.getString(1));
	}

	@Test
	public void readsEachListInItsCharset() {
		// Upper-case "POK" still finds "Pokémon", and "amé" finds "Amélie"; both depend on the
		// accented letters being decoded with the right charset.
		Cursor c = suggest("POK");
		c.moveToFirst();
		assertEquals("Pokémon", c.getString(1));
		c = suggest("amé");
		c.moveToFirst();
		assertEquals("Amélie", c.getString(1));
		// An empty prefix returns all 51 rows.
		assertEquals(51, suggest("").getCount());
	}
}
