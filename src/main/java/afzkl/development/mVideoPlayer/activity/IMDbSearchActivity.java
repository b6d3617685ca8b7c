/*
 * Searches IMDb for a query and lists the results grouped into titled sections. The query arrives
 * in the "query" extra, through restoreState on first launch or through onNewIntent later, and is
 * kept in the static mQuery. SearchTask downloads the search page in the background and builds a
 * SeparatedListAdapter with one SectionAdapter per non-empty result category. If the site answers
 * with a title page instead, SearchTask opens IMDbInfoActivity and passes that page along. Across
 * configuration changes, buildListDump saves the sections into an ordered map and restoreState
 * rebuilds the adapters from it.
 */
package afzkl.development.mVideoPlayer.activity;

import afzkl.development.mVideoPlayer.GlobalApplication;
import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.imdb.IMDbConfig;
import afzkl.development.mVideoPlayer.imdb.IMDbLink;
import afzkl.development.mVideoPlayer.imdb.IMDbParser;
import afzkl.development.mVideoPlayer.imdb.IMDbSearchResult;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class IMDbSearchActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Static, so the query outlives a single activity instance; restoreState relies on it to
	 * restore the heading after a rotation.
	 */
	private static String mQuery = null;
	
	ListView mResultList;
	private SeparatedListAdapter mAdapter;
	
	TextView mInfoText;
	TextView mEmptyHeader;
	
	ImageButton mHomeButton;
	ImageButton mRefreshButton;
	ImageButton mSearchButton;
	ProgressBar mProgress;
	TextView mTitle;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		getWindow().setFormat(PixelFormat.RGBA_8888);
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imdb_search);
        init();
        restoreState();
	}
	
	@Override
	protected void onNewIntent(final Intent intent) {
		// restoreState also calls this on first launch, so the initial query and any later query
		// share one path.
		mQuery = intent.getStringExtra("query");
		new SearchTask().execute(mQuery);
	}
	
	@Override
	public boolean onSearchRequested() {
		// Opens the search UI prefilled with the current query, with the text selected, as a local
		// rather than global search.
		startSearch(mQuery, true, null, false);
		return true;
	}
	
	private void init() {
		GlobalApplication.enableAds(this);

		mResultList = (ListView)findViewById(R.id.IMDbActivity_ListView);
		mInfoText = (TextView)findViewById(R.id.IMDbActivity_InfoText);	
		mEmptyHeader = (TextView)findViewById(R.id.IMDbActivity_ListHeader);
		
		mProgress = (ProgressBar)findViewById(R.id.IMDbSearchActivity_Title_Progress);
		mHomeButton = (ImageButton)findViewById(R.id.IMDbSearchActivity_Title_Home);
		mRefreshButton = (ImageButton)findViewById(R.id.IMDbSearchActivity_Title_Refresh);
		mSearchButton = (ImageButton)findViewById(R.id.IMDbSearchActivity_Title_Search);
		mTitle = (TextView)findViewById(R.id.IMDbSearchActivity_Title_Text);
		
		mResultList.setEmptyView(findViewById(R.id.IMDbSearchActivity_EmptyView));
		mResultList.setOnItemClickListener(mItemClickListener);
		
		mHomeButton.setOnClickListener(this);
		mRefreshButton.setOnClickListener(this);
		mSearchButton.setOnClickListener(this);
	}
	
	private void setProgressVisible(final boolean visible) {
		if(visible) {
			mRefreshButton.setVisibility(View.GONE);
			mProgress.setVisibility(View.VISIBLE);
		} else {
			mRefreshButton.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.GONE);
		}
	}
	
	/**
	 * With retained data, rebuilds one SectionAdapter per map entry in the map's insertion order
	 * and skips the network. Without it, searches only if the launching intent carries a query.
	 */
	private void restoreState() {
		@SuppressWarnings("unchecked")
		final LinkedHashMap<String, ArrayList<IMDbLink>> mData = (LinkedHashMap<String, ArrayList<IMDbLink>>)getLastNonConfigurationInstance();
		if(mData != null) {
			mAdapter = new SeparatedListAdapter(this);
			final Set<?> mKeySet = mData.entrySet();
			final Iterator<?> mIter = mKeySet.iterator();
			while (mIter.hasNext()) {
				@SuppressWarnings("unchecked")
				final Map.Entry<String, ArrayList<IMDbLink>> mEntry = (Map.Entry<String, ArrayList<IMDbLink>>)mIter.next();
				// This local shadows the field, which is why the field is reached through
				// this.mAdapter. Resource id 0 is passed because SectionAdapter.getView inflates
				// its own row layout.
				final SectionAdapter mAdapter = new SectionAdapter(this, 0, mEntry.getValue());
				this.mAdapter.addSection(mEntry.getKey(), mAdapter);
			}
			mResultList.setAdapter(this.mAdapter);
			
			if(mQuery != null) {
				mTitle.setText(getString(R.string.IMDbSearchActivity_SearchFor, mQuery));
			}
		} else {
			if(getIntent().getStringExtra("query") != null) {
				onNewIntent(getIntent());
			}
		}
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		return buildListDump();
	}
	
	@SuppressWarnings("unchecked")
	private LinkedHashMap<String, ArrayList<IMDbLink>> buildListDump() {
		final LinkedHashMap<String, ArrayList<IMDbLink>> mData = new LinkedHashMap<String, ArrayList<IMDbLink>>();
		// Returning null when there is nothing to keep sends the next instance down restoreState's
		// fresh-launch path.
		if(mAdapter == null || mAdapter.Headers == null) return null;
		for(int i = 0; i < mAdapter.Headers.getCount(); i++) {
			final String mSection = (String)mAdapter.Headers.getItem(i);
			// The section's own list is stored by reference, not copied, and becomes that
			// section's backing list after restore.
			final ArrayList<IMDbLink> mSectionData = (ArrayList<IMDbLink>)mAdapter.Sections.get(mSection).mData;
			mData.put(mSection, mSectionData);
		}
		return mData;
	}
	
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			// position counts header rows too. Headers are disabled by isEnabled, so a click
			// always lands on an item row and getItem returns an IMDbLink rather than a header
			// string.
			final IMDbLink mLink = (IMDbLink)mAdapter.getItem(position);
			final Intent viewIMDB = new Intent(IMDbSearchActivity.this, IMDbInfoActivity.class);
			viewIMDB.putExtra(IMDbInfoActivity.INTENT_IMDB_ID, mLink.getIMDbId());
			startActivity(viewIMDB);
		};
	};
	
	@Override
	public void onClick(final View v) {
		switch(v.getId()) {
		case R.id.IMDbSearchActivity_Title_Home:
			finish();
			break;
		case R.id.IMDbSearchActivity_Title_Refresh:
			new SearchTask().execute(mQuery);
			break;
		case R.id.IMDbSearchActivity_Title_Search:
			onSearchRequested();
			break;
		}
	}
	
	private class SearchTask extends AsyncTask<String, String, SeparatedListAdapter> {
		@Override
		protected void onPostExecute(final SeparatedListAdapter result) {
			mInfoText.setText(R.string.Global_Information_NoResults);
			if(result != null) {
				mAdapter = result;
				mResultList.setAdapter(mAdapter);
			}
			setProgressVisible(false);
		}
		@Override
		protected void onPreExecute() {
			setProgressVisible(true);
			// Clears the old results at once, so stale rows do not stay visible while the new
			// search runs.
			if(mAdapter != null) {
				mAdapter.clear();
			}
			mInfoText.setText(R.string.Global_Information_Searching);
			mTitle.setText(getString(R.string.IMDbSearchActivity_SearchFor, mQuery));
		}
		
		@Override
		protected SeparatedListAdapter doInBackground(final String... params) {
			// A null query yields null, and onPostExecute then keeps the current adapter.
			if(params[0] == null) return null;
			
			final String mQuery = params[0];
			final IMDbParser mParser = new IMDbParser();
			
			IMDbSearchResult mResult = null;
			
			try {
				mParser.downloadPage(IMDbConfig.getSearchUrl(mQuery));
			} catch (final IOException e) {
				showErrorMessage(getString(R.string.Global_Error_NoNetworkConnection));
			}
			// 0 = search result page, 1 = title page
			if(mParser.getPageType() == IMDbParser.PAGE_TYPE_SEARCH) {
				mResult = mParser.parseTitleLinks();
			} else if(mParser.getPageType() == IMDbParser.PAGE_TYPE_MOVIE) {
				// The title page's URL and content are handed to IMDbInfoActivity, which then
				// parses them without downloading again. An empty adapter is still returned, so
				// this list ends up empty.
				redirectToTitle(IMDbConfig.getId(mParser.getURL()), mParser.getContent());
			}

			// Sections are always added in the order Popular, Exact, Partial, Approximated; a null
			// or empty category gets no section and no header.
			final SeparatedListAdapter mAdapter = new SeparatedListAdapter(IMDbSearchActivity.this);
			if(mResult != null) {
				if(mResult.getPopular() != null && mResult.getPopular().size() > 0) {
					final SectionAdapter a = new SectionAdapter(IMDbSearchActivity.this, R.layout.list_item_imdb, mResult.getPopular());
					mAdapter.addSection("Popular Titles", a);
				}
				if(mResult.getExact() != null && mResult.getExact().size() > 0) {
					final SectionAdapter a = new SectionAdapter(IMDbSearchActivity.this, R.layout.list_item_imdb, mResult.getExact());
					mAdapter.addSection("Exact Matches", a);
				}
				if(mResult.getPartial() != null && mResult.getPartial().size() > 0) {
					final SectionAdapter a = new SectionAdapter(IMDbSearchActivity.this, R.layout.list_item_imdb, mResult.getPartial());
					mAdapter.addSection("Partial Matches", a);
				}
				if(mResult.getApprox() != null && mResult.getApprox().size() > 0) {
					final SectionAdapter a = new SectionAdapter(IMDbSearchActivity.this, R.layout.list_item_imdb, mResult.getApprox());
					mAdapter.addSection("Approximated Matches", a);
				}
			}
			return mAdapter;
		}
		
		private void showErrorMessage(final String s) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(IMDbSearchActivity.this, s, Toast.LENGTH_LONG).show();
				}
			});
		}
		
		private void redirectToTitle(final String id, final String pageContent) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final Intent i = new Intent(IMDbSearchActivity.this, IMDbInfoActivity.class);
					i.putExtra(IMDbInfoActivity.INTENT_IMDB_ID, id);
					i.putExtra(IMDbInfoActivity.INTENT_IMDB_PAGE_SOURCE, pageContent);
					startActivity(i);
				}
			});
		}
	}
	
	/**
	 * Keeps its own reference to the backing list in mData so that buildListDump can read the
	 * items back. Rows are recycled through convertView.
	 */
	public class SectionAdapter extends ArrayAdapter<IMDbLink> {
		
		ArrayList<IMDbLink> mData;
		LayoutInflater mInflater = getLayoutInflater();
		public SectionAdapter(final Context context, final int textViewResourceId, final ArrayList<IMDbLink> objects) {
			super(context, textViewResourceId, objects);
			mData = objects;
		}
		
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			View row = convertView;
			if(row == null) {
				row =  (View)mInflater.inflate(R.layout.list_item_imdb, null);
			}
			final IMDbLink obj = (IMDbLink)getItem(position);
			final TextView title = (TextView)row.findViewById(R.id.IMDbActivity_RowTitle);
			final TextView caption = (TextView)row.findViewById(R.id.IMDbActivity_RowCaption);
			
			// Renders as "title (year)", for example "Alien (1979)", with the title's URL as the
			// caption.
			title.setText(obj.getTitle() + " (" + obj.getYear() + ")");
			caption.setText(IMDbConfig.getTitleUrl(obj.getIMDbId()));
			
			return row;
		}
	}
	
	/**
	 * Flattens the sections into one list in which each section takes one header row plus its
	 * items. Headers and Sections must stay in step; addSection updates both, and adding a name
	 * twice gives two header entries but only one map entry.
	 */
	public class SeparatedListAdapter extends BaseAdapter {
		public final ArrayAdapter<String> Headers;
		public final Map<String, SectionAdapter> Sections = new LinkedHashMap<String, SectionAdapter>();
		public static final int TYPE_SECTION_HEADER = 0;
		
		public SeparatedListAdapter(final Context context) {
			Headers = new ArrayAdapter<String>(context, R.layout.list_item_imdbheader);
		}
		
		public void clear() {
			Sections.clear();
			Headers.clear();
			notifyDataSetChanged();
		}
		
		public void addSection(final String section, final SectionAdapter adapter) {
			Headers.add(section);
			Sections.put(section, adapter);
		}
		
		@Override
		public Object getItem(int position) {
			// Walks the sections and subtracts each section's size, header included. Example, with
			// sections A (2 items) and B (3 items): position 0 gives "A", 2 gives A's second item,
			// 3 gives "B" (3−3=0), and 5 gives B's second item (5−3=2). Positions from 7 on give
			// null.
			for(final Object section : Sections.keySet()) {
				final Adapter adapter = Sections.get(section);
				final int size = adapter.getCount() + 1;
				
				if(position == 0) return section;
				if(position < size) return adapter.getItem(position - 1);
				
				position -= size;
			}
			return null;
		}
		
		@Override
		public int getCount() {
			// Each section contributes its item count plus one for its header.
			int total = 0;
			for(final Adapter adapter : Sections.values())
				total += adapter.getCount() + 1;
			return total;
		}
		
		@Override
		public int getViewTypeCount() {
			// One type for headers plus each section's own type count, so two single-type sections
			// give 3.
			int total = 1;
			for(final Adapter adapter : Sections.values())
				total += adapter.getViewTypeCount();
			return total;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Header rows are type 0. Item types start at 1 and are offset by the type counts of
			// earlier sections, so each section's types fall in their own range. Out-of-range
			// positions give -1.
			int type = 1;
			for(final Object section : Sections.keySet()) {
				final Adapter adapter = Sections.get(section);
				final int size = adapter.getCount() + 1;
				
				if(position == 0)
					return TYPE_SECTION_HEADER;
				if(position < size)
					return type + adapter.getItemViewType(position - 1);
				
				position -= size;
				type += adapter.getViewTypeCount();
			}
			
			return -1;
		}
		
		public boolean areAllItemsSelectable() {
			return false;
		}
		
		@Override
		public boolean isEnabled(final int position) {
			// Disables header rows, so they cannot be clicked or selected.
			return (getItemViewType(position) != TYPE_SECTION_HEADER);
		}
		
		@Override
		public View getView(int position, final View convertView, final ViewGroup parent) {
			// sectionnum indexes Headers in step with the iteration over Sections, which depends
			// on both holding the same names in the same insertion order.
			int sectionnum = 0;
			for(final Object section : Sections.keySet()) {
				final Adapter adapter = Sections.get(section);
				final int size = adapter.getCount() + 1;
				
				if(position == 0)
					return (TextView)Headers.getView(sectionnum, convertView, parent);
				if(position < size)
					return adapter.getView(position - 1, convertView, parent);
				
				position -= size;
				sectionnum++;
			}
			return null;
		}
		
		@Override
		public long getItemId(final int position) {
			// The flattened position doubles as the id, so ids are not stable across a change of
			// data.
			return position;
		}
	}
}
