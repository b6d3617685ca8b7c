/*
 * Sends one query to the chosen poster sites and merges their results into a list owned by the
 * caller, reporting progress to an optional listener. Each site object is created once, registered
 * with this manager as its listener, and reused for later searches. A result whose IMDb id is
 * already in the list is merged into that entry, and the expected total drops by one. Completion
 * is reported only when no created site is still pending.
 */
package afzkl.development.mVideoPlayer.postersearch;

import afzkl.development.mVideoPlayer.postersearch.sites.AbstractSearchSite;
import afzkl.development.mVideoPlayer.postersearch.sites.IMDbPosterSearch;
import afzkl.development.mVideoPlayer.postersearch.sites.TMDbPosterSearch;
import afzkl.development.mVideoPlayer.postersearch.sites.TVDbPosterSearch;

import java.util.ArrayList;

import org.apache.commons.lang.ArrayUtils;

public class PosterSearchManager implements AbstractSearchSite.OnResultListener 
{
	public static final int SITE_IMDB = 0;
	public static final int SITE_TMDB = 1;
	public static final int SITE_TVDB = 2;
	
	
	private ArrayList<PosterResult> 	mResults;
	private IMDbPosterSearch			mIMDbSearch;
	private TMDbPosterSearch			mTMDbSearch;
	private TVDbPosterSearch			mTVDbSearch;
	
	private int numExpectedResults = 0;
	
			
	/**
	 * The holder is kept and changed in place, so the caller sees rows as they arrive; for
	 * example, search(list, "q", SITE_TMDB) searches TMDb only.
	 */
	public void search(ArrayList<PosterResult> holder, String query, int... sites)
	{
		mResults = holder;
		// The expected total restarts at zero and then grows as each site reports its count.
		numExpectedResults = 0;
		
		if (shouldSearchSite(SITE_IMDB, sites)) 
		{
			if (mIMDbSearch == null) 
			{
				mIMDbSearch = new IMDbPosterSearch();
				mIMDbSearch.setOnResultListener(this);
			}
			mIMDbSearch.search(query);
		}
		
		if (shouldSearchSite(SITE_TMDB, sites)) 
		{
			if (mTMDbSearch == null) 
			{
				mTMDbSearch = new TMDbPosterSearch();
				mTMDbSearch.setOnResultListener(this);
			}
			mTMDbSearch.search(query);
		}
		
		if (shouldSearchSite(SITE_TVDB, sites)) 
		{
			if (mTVDbSearch == null) 
			{
				mTVDbSearch = new TVDbPosterSearch();
				mTVDbSearch.setOnResultListener(this);
			}
			mTVDbSearch.search(query);
		}
	}

	
	/**
	 * Each site is checked once, so repeated codes in sites never start a site twice.
	 */
	public boolean shouldSearchSite(int whichSite, int[] sites){
		return ArrayUtils.indexOf(sites, whichSite) != ArrayUtils.INDEX_NOT_FOUND;
	}
	
	private OnSearchEventListener mListener;
	
	public void setOnSearchEventListener(OnSearchEventListener l){
		mListener = l;
	}
	
	
	/**
	 * Matches only by IMDb id; if either id is null the entries never match, so such results are
	 * always added as new rows.
	 */
	private PosterResult alreadyInList(PosterResult newResult){
		
		for (PosterResult r: mResults){
			if (r.getImdbId() == null || newResult.getImdbId() == null)
				continue;
			
			if (r.getImdbId().equals(newResult.getImdbId())){
				return r;
			}
		}
		return null;
	}
	
	
	public interface OnSearchEventListener {
		public void onResultsUpdate(ArrayList<PosterResult> results);
		public void onProgressUpdate(int progress, int maximum);
		public void onSearchCompleted();
	}



	@Override
	public void onResultsCounted(int n) {
		// Counts add up across sites, so the progress maximum rises as each site reports.
		numExpectedResults += n;
		if (mListener != null){
			mListener.onProgressUpdate(mResults.size(), numExpectedResults);
		}
	}



	@Override
	public void onResultRetrieved(PosterResult r) {	
		PosterResult res = alreadyInList(r);
		
		if (res != null){
			// Type 3 results (as sent by the IMDb search) also replace title and year
			if (r.getType() == 3){
				res.addAllPosters(r.getPosters());
				res.setTitle(r.getTitle());
				res.setYear(r.getYear());
			} else {
				res.addAllPosters(r.getPosters());
			}		
			// The merged result was counted by its site but adds no row, so the total shrinks to
			// match. For example, counts of 2 and 3 give 5; if one result merges, the list holds 4
			// and the total becomes 4.
			numExpectedResults--;
		} else {
			mResults.add(r);
		}
		
		if (mListener != null){
			mListener.onResultsUpdate(mResults);
			mListener.onProgressUpdate(mResults.size(), numExpectedResults);
		}
		
	}



	@Override
	public void onSearchDone(int site) {
		
		// A site that was never created counts as done, so only a site whose isSearchComepleted
		// returns false holds back completion.
		if ((mIMDbSearch == null || mIMDbSearch.isSearchComepleted()) &&
			(mTMDbSearch == null || mTMDbSearch.isSearchComepleted()) &&
			(mTVDbSearch == null || mTVDbSearch.isSearchComepleted())) 
		{	
			if (mListener != null){
				mListener.onSearchCompleted();
			}
		}
		
	}
}
