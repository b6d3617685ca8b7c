/*
 * Runs an IMDb search on a background thread. A direct title page becomes one result; otherwise up
 * to ten title pages are fetched, at most three at a time, each giving one result with a cover
 * poster. Only the thread held in mCurrentSearch may send count and done messages, so a newer
 * search silences an older one. Messages go through the inherited handler as a count, then
 * results, then done.
 */
package afzkl.development.mVideoPlayer.postersearch.sites;

import afzkl.development.mVideoPlayer.imdb.IMDbConfig;
import afzkl.development.mVideoPlayer.imdb.IMDbLink;
import afzkl.development.mVideoPlayer.imdb.IMDbParser;
import afzkl.development.mVideoPlayer.imdb.IMDbSearchResult;
import afzkl.development.mVideoPlayer.imdb.IMDbTitle;
import afzkl.development.mVideoPlayer.postersearch.PosterImage;
import afzkl.development.mVideoPlayer.postersearch.PosterResult;

import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class IMDbPosterSearch extends AbstractSearchSite 
{
	private static final int MAX_RUNNING_THREADS = 3;
	
	/**
	 * Volatile because search() writes it on the caller's thread while worker threads read it.
	 */
	private volatile IMDbSearchThread mCurrentSearch;
	
	@Override
	public void search(String query) 
	{
		// Marked pending before the thread starts so the manager cannot report completion in
		// between.
		isDone = false;
		IMDbSearchThread t = new IMDbSearchThread(query);
		mCurrentSearch = t;
		t.start();
	}
	
	private class IMDbSearchThread extends Thread
	{
		String mQuery = "";
		IMDbParser mParser = new IMDbParser();
		IMDbSearchResult mResult = null;
			
		public IMDbSearchThread(String search)
		{
			mQuery = search;
		}
		
		@Override
		public void run() 
		{		
			try {
				// On IOException mResult stays null; unless the parser reports a title page, no
				// URLs are found and a count of 0 comes before done.
				mResult = mParser.search(mQuery);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Page type 1: the search led straight to a title page
			if (mParser.getPageType() == IMDbParser.PAGE_TYPE_MOVIE)
				handleRedirection(mParser);
			else 
				runThreads(extractInfoUrls(mResult));
	
			// A superseded thread leaves isDone to the newer search and sends no done message.
			if (mCurrentSearch != this)
				return;
			isDone = true;
			Message msg = Message.obtain(mHandler);
			msg.what = HANDLER_DONE;
			// arg1 reaches onSearchDone as the site value.
			msg.arg1 = 1;
			mHandler.sendMessage(msg);
		}		
		
		/**
		 * Collects title URLs in the order popular, exact, partial, approx, skipping links with a
		 * null or empty cover. For example, 4 popular and 8 exact links give 12 URLs, and the last
		 * two exact ones are dropped. Duplicates are left for the manager to merge.
		 */
		private ArrayList<String> extractInfoUrls(IMDbSearchResult r)
		{
			ArrayList<String> urls = new ArrayList<String>();
		
			if (r != null)
			{
				if (r.getPopular() != null){
					for (IMDbLink l: r.getPopular()){
						if (l.getCover() != null && !l.getCover().equals("")) 
							urls.add(IMDbConfig.getTitleUrl(l.getIMDbId()));
					}
				}				
				if (r.getExact() != null){
					for (IMDbLink l: r.getExact()){
						if (l.getCover() != null && !l.getCover().equals("")) 
							urls.add(IMDbConfig.getTitleUrl(l.getIMDbId()));
					}
				}
				if (r.getPartial() != null){
					for (IMDbLink l: r.getPartial()){
						if (l.getCover() != null && !l.getCover().equals("")) 
							urls.add(IMDbConfig.getTitleUrl(l.getIMDbId()));
					}
				}
				if (r.getApprox() != null){
					for (IMDbLink l: r.getApprox()){
						if (l.getCover() != null && !l.getCover().equals("")) 
							urls.add(IMDbConfig.getTitleUrl(l.getIMDbId()));
					}
				}	
			}
			
			// Limit to 10 results			
			if (urls.size() > 10){
				urls.subList(10, urls.size()).clear();
			}
			
			Message msg = Message.obtain(mHandler);
			msg.what = HANDLER_COUNT;
			msg.arg1 = urls.size();
			if (mCurrentSearch == this)
				mHandler.sendMessage(msg);
					
			return urls;
		}	

		/**
		 * Every 100 ms this drops finished threads, counts the live ones, and starts at most one
		 * new thread when fewer than three are alive. It returns only after all threads end, so
		 * done follows every result.
		 */
		private void runThreads(ArrayList<String> urls) 
		{
			ArrayList<IMDbInfoThread> mThreads = new ArrayList<IMDbPosterSearch.IMDbInfoThread>();
			
			for (String url:urls){
				IMDbInfoThread info = new IMDbInfoThread(url);
				info.mOwner = this;
				mThreads.add(info);
			}
			
			while (!mThreads.isEmpty()){
				int runningThreads = 0;	
				ArrayList<IMDbInfoThread> toRemove = new ArrayList<IMDbPosterSearch.IMDbInfoThread>();
				for (IMDbInfoThread t: mThreads){
					if (t.getState() == State.TERMINATED)	
						toRemove.add(t);	
				}
				mThreads.removeAll(toRemove);
				
				for (Thread t: mThreads){
					if (t.isAlive())
						runningThreads++;
				}
				if (runningThreads < MAX_RUNNING_THREADS){
					for (IMDbInfoThread t: mThreads){
						if (t.getState() == State.NEW){
							t.start();
							break;
						}
					}
				}
				SystemClock.sleep(100);
			}
		}
		
		/**
		 * Sends a count of 1, then one type 3 result on this path.
		 */
		private void handleRedirection(IMDbParser parser)
		{
			// Both ids come from the title link so the manager can merge by IMDb id, and type 3
			// makes it take this title and year.
			IMDbTitle title = parser.parseTitlePage();
			
			PosterResult r = new PosterResult();
			r.setId(IMDbConfig.getId(title.getLink()));
			r.setImdbId(r.getId());
			r.setTitle(title.getTitle());
			r.setType(3);
			r.setWeblink(title.getLink());		
			
			r.setYear(title.getYear());
			
			// A superseded search returns before the count, so it sends nothing.
			if (mCurrentSearch != this)
				return;
			Message msg = Message.obtain(mHandler);
			msg.what = HANDLER_COUNT;
			msg.arg1 = 1;
			mHandler.sendMessage(msg);
			
			PosterImage poster = new PosterImage(r.getId());
			// A malformed poster link is only logged, and the poster is still attached to the
			// result.
			try{
				poster.setImage(PosterImage.Size.COVER, new URL(title.getPosterLink()));		
			} catch (MalformedURLException e){
				Log.w("mVideoPlayer", "Malformed URL: " + title.getPosterLink() + " Title: " + r.getTitle());
			}			
			r.addPoster(poster);	
			
			sendResult(r);
		}
	}
	
	private class IMDbInfoThread extends Thread
	{
		private String mUrl;
		private IMDbSearchThread mOwner;
		
		public IMDbInfoThread(String url){
				mUrl = url;
		}
		
		@Override
		public void run() 
		{		
			IMDbParser p = new IMDbParser();
			try 
			{
				p.downloadPage(mUrl);	
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				return;
			}
			
			// Checked after the slow download so that a thread from a replaced search drops its
			// page without parsing or sending.
			if (mOwner != mCurrentSearch)
				return;
			IMDbTitle title = p.parseTitlePage();
			
			PosterResult r = new PosterResult();
			r.setId(IMDbConfig.getId(title.getLink()));
			r.setImdbId(r.getId());
			r.setTitle(title.getTitle());
			r.setType(3);
			r.setWeblink(title.getLink());		
			
			r.setYear(title.getYear());
			
			PosterImage poster = new PosterImage(r.getId());
			try{
				poster.setImage(PosterImage.Size.COVER, new URL(title.getPosterLink()));		
			} catch (MalformedURLException e){
				Log.w("mVideoPlayer", "Malformed URL: " + title.getPosterLink() + " Title: " + r.getTitle());
			}			
			r.addPoster(poster);	
			
			sendResult(r);
		}		
	}

	/**
	 * Used by both thread types, so onResultRetrieved runs on the handler's thread.
	 */
	private void sendResult(PosterResult r)
	{
		Message m = Message.obtain(mHandler);
		m.what  = HANDLER_RESULT;
		m.obj = r;
		mHandler.sendMessage(m);
	}
}
