/*
 * Shows the details of one IMDb title. onCreate reads the title id, and optionally a page source
 * that was already fetched, from the intent extras. It reuses a title retained across a
 * configuration change, or else starts LoadTask. LoadTask parses the supplied source or a freshly
 * downloaded page off the UI thread; onPostExecute then stores the result in mTitle, renders it as
 * HTML and starts the poster download. mTitle is the shared state:
 * onRetainNonConfigurationInstance hands it to the next instance, so a rotation redisplays it
 * without going back to the network.
 */
package afzkl.development.mVideoPlayer.activity;

import afzkl.development.mVideoPlayer.GlobalApplication;
import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.imageloader.ImageDownloader;
import afzkl.development.mVideoPlayer.imageloader.bitmapprocessor.BitmapProcessor;
import afzkl.development.mVideoPlayer.imageloader.bitmapprocessor.LargePosterProcessor;
import afzkl.development.mVideoPlayer.imdb.IMDbConfig;
import afzkl.development.mVideoPlayer.imdb.IMDbParser;
import afzkl.development.mVideoPlayer.imdb.IMDbTitle;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

public class IMDbInfoActivity extends Activity implements View.OnClickListener {
	
	public static final String INTENT_IMDB_ID = "imdb_id";
	public static final String INTENT_IMDB_PAGE_SOURCE = "imdb_page_source";
	
	String mLink = "";
	String mPage = null;
	IMDbTitle mTitle;
	
	ImageDownloader mImageDownloader;
	BitmapProcessor mBitmapProcessor;
	Bitmap mDefaultPoster;
	
	ScrollView mIMDbView;
	TextView mIMDbViewText;
	ImageView mIMDbViewPoster;
	
	RelativeLayout mInformationScreen;
	TextView mInformationText;
	
	ImageButton mTitleHomeButton;
	ImageButton mTitleRefreshButton;
	ImageButton mTitleSearchButton;
	ProgressBar mTitleProgress;
	TextView mTitleText;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		getWindow().setFormat(PixelFormat.RGBA_8888);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imdb_info);
		// init must run before setUpViews, because setUpViews puts mDefaultPoster into the poster
		// view and init is what creates that bitmap.
		init();
		setUpViews();

		final Bundle mExtras = getIntent().getExtras();
		
		if(mExtras != null) {
			// The URL is built from the id alone; mPage stays null when the caller supplied only
			// the id, as a tap on a search result row does.
			mLink = IMDbConfig.getTitleUrl(mExtras.getString(INTENT_IMDB_ID));
			mPage = mExtras.getString(INTENT_IMDB_PAGE_SOURCE);
		} else {
			finish();
		}
		
		// Non-null only when a previous instance returned its mTitle from
		// onRetainNonConfigurationInstance.
		final Object mData = getLastNonConfigurationInstance();
		if(mData != null) {
			mTitle = (IMDbTitle)mData;
		}
		
		if(mTitle == null) {
			new LoadTask().execute(mLink);
		} else {
			formatForUi();
			// A null or empty poster link leaves the default poster from setUpViews in place.
			if(mTitle.getPosterLink() != null && mTitle.getPosterLink().length() > 0) {
				mImageDownloader.loadImage(mTitle.getPosterLink(), mIMDbViewPoster);
			}
		}
	}
	
	/**
	 * Set up the UI views.
	 */
	private void setUpViews() {
		GlobalApplication.enableAds(this);
		
		mIMDbView = (ScrollView)findViewById(R.id.IMDbInfoActivity_IMDbView);
		mIMDbViewText = (TextView)findViewById(R.id.IMDbInfoActivity_IMDbViewText);
		mIMDbViewPoster = (ImageView)findViewById(R.id.IMDbInfoActivity_IMDbViewPoster);
		
		mInformationText = (TextView)findViewById(R.id.IMDbInfoActivity_InformationScreenText);
		mInformationScreen = (RelativeLayout)findViewById(R.id.IMDbInfoActivity_InformationScreen);
		
		mTitleProgress = (ProgressBar)findViewById(R.id.IMDbInfoActivity_Title_Progress);
		mTitleHomeButton = (ImageButton)findViewById(R.id.IMDbInfoActivity_Title_Home);
		mTitleRefreshButton = (ImageButton)findViewById(R.id.IMDbInfoActivity_Title_Refresh);
		mTitleSearchButton = (ImageButton)findViewById(R.id.IMDbInfoActivity_Title_Search);
		mTitleText = (TextView)findViewById(R.id.IMDbInfoActivity_Title_Text);
		
		mTitleHomeButton.setOnClickListener(this);
		mTitleRefreshButton.setOnClickListener(this);
		mTitleSearchButton.setOnClickListener(this);
		
		mIMDbViewPoster.setImageBitmap(mDefaultPoster);
	}
	
	/**
	 * Initialize ImageDownloader and BitmapProcessors.
	 */
	private void init() {
		mImageDownloader = new ImageDownloader();
		mBitmapProcessor = new LargePosterProcessor(getResources());
		// The placeholder goes through the same processor as downloaded posters before it is
		// registered with the downloader.
		mDefaultPoster = mBitmapProcessor.processBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.no_poster_available));
		
		mImageDownloader.setBitmapProcessor(mBitmapProcessor);
		mImageDownloader.setTemporaryBitmap(mDefaultPoster);
	}
	
	/**
	 * Format IMDbTitle for UI display.
	 */
	private void formatForUi() {
		// Each labelled block is appended only when its field is non-empty, so missing data leaves
		// no empty heading. Every getter is assumed to return a non-null string, since length() is
		// called on each. Example: title "Alien" with year "1979" gives "Alien (1979)"; with an
		// empty year it gives just "Alien".
		if(mTitle != null) {
			final StringBuilder mImdbInfo = new StringBuilder();
			
			final String color = "#DCDCDC";
			
			if(mTitle.getTitle().length() > 0) {
				mImdbInfo.append("<b><font color=\"" + color + "\">Title: </font></b><br>" +
						mTitle.getTitle() +
						(mTitle.getYear().length() > 0 ? " (" + mTitle.getYear() + ")" : "") + 
						"<br>");
			}
			
			if(mTitle.getGenre().length() > 0) {
				mImdbInfo.append("<b><font color=\"" + color + "\">Genre: </font></b><br>" +
						mTitle.getGenre() + "<br>");
			}

			if(mTitle.getDirector().length() > 0) {
				mImdbInfo.append("<b><font color=\"" + color + "\">Director: </font></b><br>" +
						mTitle.getDirector() + "<br>");
			}
			
			if(mTitle.getRatings().length() > 0) {
				mImdbInfo.append("<b><font color=\"" + color + "\">User Ratings: </font></b><br>" +
						mTitle.getRatings() + "<br>");
			}
			
			if(mTitle.getLanguage().length() > 0) {
				mImdbInfo.append("<b><font color=\"" + color + "\">Language: </font></b><br>" +
						mTitle.getLanguage() + "<br>");
			}
			
			if(mTitle.getTagline().length() > 0) {
				mImdbInfo.append("<b><font color=\"" + color + "\">Tagline:</font></b><br>" +
						mTitle.getTagline() + "<br>");
			}
			
			if(mTitle.getRuntime().length() > 0) {
				mImdbInfo.append("<b><font color=\"" + color + "\">Runtime: </font></b><br>" +
						mTitle.getRuntime() + "<br>");
			}
			
			if(mTitle.getPlot().length() > 0) {
				mImdbInfo.append("<br><b><font color=\"" + color + "\">Plot: </font></b><br>" +
						mTitle.getPlot() + "<br>");
			}
			
			if(mTitle.getPlotKeywords().length() > 0) {
				mImdbInfo.append("<b><font color=\"" + color + "\">Plot Keywords: </font></b><br>" +
						mTitle.getPlotKeywords() + "<br>");
			}
			
			// The check uses the parsed link, but the text shown is mLink, the URL built from the
			// intent id.
			if(mTitle.getLink().length() > 0) {
				mImdbInfo.append("<br><b><font color=\"" + color + "\">Link: </font></b><br>" +
						mLink + "<br>");
			}
			
			// Html.fromHtml turns the bold and font tags into styled spans, so the labels show
			// bold in #DCDCDC.
			mIMDbViewText.setText(Html.fromHtml(mImdbInfo.toString()));
			mTitleText.setText(mTitle.getTitle());
		}
	}
	
	/**
	 * Swaps the content area for a message screen; hideInformation reverses this and clears the
	 * message.
	 */
	private void showInformation(final String info) {
		mInformationScreen.setVisibility(View.VISIBLE);
		mInformationText.setText(info);
		mIMDbView.setVisibility(View.GONE);
		mIMDbViewPoster.setVisibility(View.GONE);
	}
	
	private void hideInformation() {
		mInformationScreen.setVisibility(View.GONE);
		mInformationText.setText("");
		mIMDbView.setVisibility(View.VISIBLE);
		mIMDbViewPoster.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Takes the title URL as params[0]. doInBackground returns the parsed title, or null when
	 * nothing was parsed.
	 */
	class LoadTask extends AsyncTask<String, Void, IMDbTitle> {
		
		@Override
		protected void onPostExecute(final IMDbTitle result) {
			setProgressVisible(false);
			if(result != null) {
				mTitle = result;
				formatForUi();
				if(mTitle.getPosterLink() != null && mTitle.getPosterLink().length() > 0) {
					mImageDownloader.loadImage(mTitle.getPosterLink(), mIMDbViewPoster);
				}
			}
			// Runs even when result is null, so the content area reappears with whatever it showed
			// before, such as the default poster.
			hideInformation();
		}
		@Override
		protected void onPreExecute() {
			setProgressVisible(true);
			showInformation(getString(R.string.Global_Information_Loading));
		}
		
		@Override
		protected IMDbTitle doInBackground(final String... params) {
			final IMDbParser mParser = new IMDbParser();
			// This local shadows the field; the field itself is written only in onPostExecute, on
			// the UI thread.
			IMDbTitle mTitle = null;
			
			// A non-empty prefetched page is parsed directly, which avoids a second download.
			// Refresh sets mPage to "" so that it takes the download branch.
			if(mPage != null && mPage.length() > 0) {
				mParser.setUrl(params[0]);
				mParser.setContent(mPage);
				// 1 = title page
				if(mParser.getPageType() == IMDbParser.PAGE_TYPE_MOVIE) {
					mTitle = mParser.parseTitlePage();
				}
			} else {
				try {
					mParser.downloadPage(params[0]);
				} catch (final IOException e) {
					// The toast has to be posted to the UI thread. Parsing is still attempted
					// afterwards if getPageType reports a title page.
					showErrorMessage(getString(R.string.Global_Error_NoNetworkConnection));
				}
				if(mParser.getPageType() == IMDbParser.PAGE_TYPE_MOVIE) {
					mTitle = mParser.parseTitlePage();
				}
			}
			return mTitle;
		}
		
		private void showErrorMessage(final String s) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(IMDbInfoActivity.this, s, Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		return mTitle;
	}

	@Override
	public void onClick(final View v) {
		switch(v.getId()) {
		case R.id.IMDbInfoActivity_Title_Home:
			finish();
			break;
		case R.id.IMDbInfoActivity_Title_Refresh:
			// Emptying mPage makes LoadTask download the page again instead of re-parsing the
			// prefetched source.
			mPage = "";
			new LoadTask().execute(mLink);
			break;
		case R.id.IMDbInfoActivity_Title_Search:
			onSearchRequested();
			break;
		}
	}
	
	/**
	 * While a task runs, the spinner takes the refresh button's place, so the button cannot be
	 * tapped again until onPostExecute restores it.
	 */
	private void setProgressVisible(final boolean visible) {
		if(visible) {
			mTitleRefreshButton.setVisibility(View.GONE);
			mTitleProgress.setVisibility(View.VISIBLE);
		} else {
			mTitleRefreshButton.setVisibility(View.VISIBLE);
			mTitleProgress.setVisibility(View.GONE);
		}
	}
}
