/*
 * Receives the outcome of a finished subtitle search: either no tracks, or the list that was
 * found.
 */
package afzkl.development.libmedia.subtitle;

import java.util.ArrayList;

public interface SearchListener {
	
	public void onNoResults();
	
	public void onResults(ArrayList results);
	
}
