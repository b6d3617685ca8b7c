/*
 * Holds the four lists of IMDb links from one search. Each list starts null and is stored by
 * reference with no copy, so readers must check for null and share the caller's list objects.
 */
package afzkl.development.mVideoPlayer.imdb;

import java.util.ArrayList;

public class IMDbSearchResult {
	/**
	 * Stays null until setExact is called, like the other three lists.
	 */
	ArrayList<IMDbLink> mExact;
	ArrayList<IMDbLink> mPartial;
	ArrayList<IMDbLink> mApprox;
	ArrayList<IMDbLink> mPopular;
	
	
	public IMDbSearchResult(){};
	
	public void setPopular(ArrayList<IMDbLink> c){
		mPopular = c;
	}
	
	public ArrayList<IMDbLink> getPopular(){
		return mPopular;
	}
	
	public void setExact(ArrayList<IMDbLink> c){
		mExact = c;
	}
	
	public ArrayList<IMDbLink> getExact(){
		return mExact;
	}
	
	public void setPartial(ArrayList<IMDbLink> c){
		mPartial = c;
	}
	
	public ArrayList<IMDbLink> getPartial(){
		return mPartial;
	}
	
	public void setApprox(ArrayList<IMDbLink> c){
		mApprox = c;
	}
	
	public ArrayList<IMDbLink> getApprox(){
		return mApprox;
	}
}
