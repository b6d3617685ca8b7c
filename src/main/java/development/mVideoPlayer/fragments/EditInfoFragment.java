/*
 * Shows an editable form of a video's stored metadata and writes the edits back. The video type
 * passed to newInstance drives every step: onCreateView inflates the episode or the movie layout,
 * populateFields fills the matching fields from EpisodeDatabase or MovieInfoStore, and save reads
 * those same fields back. Choosing a new poster goes through the host activity, which must
 * implement OnFindPosterListener; setPosterChanged then makes loadPoster and save use the cached
 * poster. Saving also updates the VideoDatabase entry for the file path, notifies SortSettings and
 * finishes the activity.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.App;
import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.SortSettings;
import afzkl.development.mVideoPlayer.imageloader.ImageCache;
import afzkl.development.mVideoPlayer.database.EpisodeDatabase;
import afzkl.development.mVideoPlayer.database.MovieInfoStore;
import afzkl.development.mVideoPlayer.database.VideoDatabase;
import afzkl.development.mVideoPlayer.libraryscanner.VideoItem;
import afzkl.development.mVideoPlayer.imdb.EpisodeInfo;
import afzkl.development.mVideoPlayer.imdb.MovieInfo;
import afzkl.development.mVideoPlayer.util.Directories;
import afzkl.development.mVideoPlayer.util.DisplayUtils;
import afzkl.development.mVideoPlayer.util.PosterUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class EditInfoFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Shared by populateFields and save, so air dates are shown and parsed in one "yyyy-MM-dd"
	 * form in GMT, without a local time-zone shift.
	 */
	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat dateFormat = new SimpleDateFormat();
	
	static
	{
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		dateFormat.applyPattern("yyyy-MM-dd");
	}
	
	// 2 is a TV episode; any other type is edited with the movie layout
	private int videoType;
	private String imdbId;
	private String imdbEpId;
	private String filePath;
	
	private ImageView posterView;
	private EditText titleEdit;
	private EditText yearEdit;
	private EditText ratingEdit;
	private EditText genresEdit;
	private EditText directorEdit;
	private EditText plotEdit;
	private EditText seasonEdit;
	private EditText episodeEdit;
	private EditText airDateEdit;
	private TextView directorTitle;
	
	private Button cancelButton;
	private Button saveButton;
	
	/**
	 * Set in onAttach from the host activity and cleared in onDestroy.
	 */
	private OnFindPosterListener listener;
	
	/**
	 * True once a new poster has been picked, which then lives in the cache directory until save
	 * moves it.
	 */
	private boolean posterChanged = false;
	
    /**
     * Arguments go in a Bundle, so onCreate can read them back when the fragment is recreated.
     */
    public static EditInfoFragment newInstance(int videoType, String imdbId, String imdbEpId, String filePath) {
    	EditInfoFragment fragment = new EditInfoFragment();
    	
    	Bundle arguments = new Bundle();
        arguments.putInt("video_type", videoType);
        arguments.putString("imdb_id", imdbId);
        arguments.putString("imdb_ep_id", imdbEpId);
        arguments.putString("path", filePath);
        fragment.setArguments(arguments);
    	
        return fragment;
    }
    
    /**
     * Runs from onActivityCreated, after onCreateView has bound the views, so only the fields of
     * the inflated layout are touched. A missing record still loads the poster but leaves the
     * fields empty.
     */
    private void populateFields()
    {
    	if (videoType == 2) {
    		EpisodeInfo episode = EpisodeDatabase.getInstance(getActivity().getApplicationContext()).getEpisode(imdbEpId);
    		loadPoster();
    		if (episode!=null) {
	    		titleEdit.setText(episode.getTitle());
	    		seasonEdit.setText(String.valueOf(episode.getSeason()));
	    		episodeEdit.setText(String.valueOf(episode.getEpisode()));
	    		airDateEdit.setText(dateFormat.format(episode.getAirDate().getTime()));
	    		ratingEdit.setText(DisplayUtils.formatDecimal(Double.valueOf(episode.getRating())));
	    		plotEdit.setText(episode.getSummary());
    		}
    	}
    	else {
    		MovieInfo movie = MovieInfoStore.getInstance(getActivity().getApplicationContext()).getMovieInfo(imdbId);
    		loadPoster();
    		if (movie != null) {
	    		titleEdit.setText(movie.getTitle());
	    		yearEdit.setText(movie.getYear());
	    		ratingEdit.setText(DisplayUtils.formatDecimal(Double.valueOf(movie.getRating())));
	    		genresEdit.setText(movie.getGenres());
	    		// Type 1 shows the writers under a "creator" heading; any other non-episode type
	    		// shows the director.
	    		if (videoType == 1) {
	    			directorTitle.setText(R.string.edit_info_fragment_creator);
	    			directorEdit.setText(movie.getWriters());
	    		}
	    		else {
	    			directorTitle.setText(R.string.edit_info_fragment_director);
	    			directorEdit.setText(movie.getDirector());
	    		}
	    		plotEdit.setText(movie.getPlot());
    		}
    	}
    }
    
    /**
     * Reads only the fields of the layout that onCreateView inflated for the same videoType.
     */
    private void save()
    {
    	if (videoType == 2) {
    		EpisodeDatabase edb = EpisodeDatabase.getInstance(getActivity().getApplicationContext());
    		String title = titleEdit.getText().toString().trim();
    		// Season and episode are parsed with no catch, so empty or non-numeric text throws
    		// NumberFormatException out of save, before anything is written.
    		int season = Integer.parseInt(seasonEdit.getText().toString().trim());
    		int episode = Integer.parseInt(episodeEdit.getText().toString().trim());
    		Date airDate = null;
    		// An air date that does not parse stays null.
    		try { airDate = dateFormat.parse(airDateEdit.getText().toString().trim()); } catch (Exception e) {}
    		double rating = 0.0;
    		// A decimal comma is turned into a point, so "7,5" parses as 7.5; text that still does
    		// not parse leaves the rating at 0.0.
    		try { rating =  Double.parseDouble(ratingEdit.getText().toString().trim().replaceAll(",", ".")); } catch (Exception e) {}
    		String plot = plotEdit.getText().toString().trim();
    		edb.updateEpisode(imdbEpId, title, season, episode, airDate, rating, plot);
    		if (filePath != null) {
    			VideoItem vi = new VideoItem(filePath);
    			vi.setSeason(season);
    			vi.setEpisode(episode);
    			VideoDatabase vdb = VideoDatabase.getInstance(getActivity().getApplicationContext());
                vdb.saveVideo(vi, filePath);
    		}
    	}
    	else {
    		MovieInfoStore db = MovieInfoStore.getInstance(getActivity().getApplicationContext());
    		String title = titleEdit.getText().toString().trim();
    		String year = yearEdit.getText().toString().trim();
    		double rating = 0.0;
    		try { rating = Double.parseDouble(ratingEdit.getText().toString().trim().replaceAll(",", ".")); } catch (Exception e) {}
    		String genres = genresEdit.getText().toString().trim();
    		String director = null;
    		String creator = null;
    		// Only type 0 saves the field as director; any other movie type saves it as creator,
    		// leaving the other value null.
    		if (videoType == 0) director = directorEdit.getText().toString().trim();
    		else creator = directorEdit.getText().toString().trim();
    		String plot = plotEdit.getText().toString().trim();
    		db.updateMovieInfo(imdbId, title, year, rating, genres, director, creator, plot);
    		
    		// The entry for this file is re-saved with the edited title, so the library shows the
    		// new name.
    		if (filePath != null) {
    			VideoItem vi = new VideoItem(filePath);
    			vi.setTitle(title);
    			VideoDatabase vdb = VideoDatabase.getInstance(getActivity());
                vdb.saveVideo(vi, filePath);
    		}
    	}
    	
    	// The new poster is moved from the cache into the poster directory under imdbId, and the
    	// image cache is cleared so the old bitmap is not shown again.
    	if (posterChanged) {
    		PosterUtils.movePoster(getActivity().getApplicationContext(), Directories.cacheDir, Directories.posterDir, imdbId);
    		if (SortSettings.getInstance().getActivity() != null)
    			ImageCache.getInstance(SortSettings.getInstance().getActivity(), (String) null).clear();
    	}
    	
    	// Lets listeners refresh their lists before the activity closes.
    	SortSettings.getInstance().notifyChanged(false, new String[0]);
    	getActivity().finish();
    }
    
    /**
     * A newly picked poster is decoded from the cache directory; otherwise the stored poster for
     * imdbId is loaded. If none is found, the view keeps whatever image it already has.
     */
    private void loadPoster()
    {
    	Bitmap poster;
    	if (posterChanged)
    		poster = PosterUtils.decodePoster(getActivity(), Directories.cacheDir, imdbId, 300);
    	else
    		poster = PosterUtils.loadPoster(getActivity(), imdbId, 300);
    	
    	if (poster != null) posterView.setImageBitmap(poster);
    }
    
    /**
     * Type 0 is passed as 0 and every other type as 1.
     */
    public void findPoster()
    {
    	if (listener != null)
            listener.onPosterSelected(imdbId, videoType == 0 ? 0 : 1);
    }
    
    public void setPosterChanged(boolean changed)
    {
    	posterChanged = changed;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		App.logDebug("EditInfoFragment: onActivityCreated()");
		getActivity().setTitle(R.string.edit_info_activity_label);
		populateFields();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host activity that does not implement the interface fails here, when the fragment
			// attaches.
			listener = (OnFindPosterListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFindPosterListener");
        }
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_save:
				save();
				break;
			case R.id.btn_cancel:
				getActivity().finish();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu would not be called for this fragment.
		setHasOptionsMenu(true);
		Bundle arguments = getArguments();
        if (arguments != null) {
            videoType = arguments.getInt("video_type");
            imdbId = arguments.getString("imdb_id");
            imdbEpId = arguments.getString("imdb_ep_id");
            filePath = arguments.getString("path");
        }
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Item id 0 is the id that onOptionsItemSelected checks for.
		MenuItem findPoster = menu.add(0, 0, 0, R.string.action_change_poster);
		findPoster.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_edit_info, container, false);
		ScrollView sv = (ScrollView)layout.findViewById(R.id.scrollview);
		View infoLayout;
		// Only the views of the inflated layout are bound; the other type's fields stay null,
		// which is why populateFields and save branch on videoType the same way.
		if (videoType == 2) {
			infoLayout = inflater.inflate(R.layout.layout_edit_info_tv_episode, sv, true);
			seasonEdit = (EditText)infoLayout.findViewById(R.id.edit_season);
			episodeEdit = (EditText)infoLayout.findViewById(R.id.edit_episode);
			airDateEdit = (EditText)infoLayout.findViewById(R.id.edit_air_date);
		}
		else {
			infoLayout = inflater.inflate(R.layout.layout_edit_info_movie, sv, true);
			yearEdit = (EditText)infoLayout.findViewById(R.id.edit_year);
			genresEdit = (EditText)infoLayout.findViewById(R.id.edit_genres);
			directorTitle = (TextView)infoLayout.findViewById(R.id.edit_director_title);
			directorEdit = (EditText)infoLayout.findViewById(R.id.edit_director);
		}
		posterView = (ImageView)infoLayout.findViewById(R.id.image);
		titleEdit = (EditText)infoLayout.findViewById(R.id.edit_title);
		ratingEdit = (EditText)infoLayout.findViewById(R.id.edit_rating);
		plotEdit = (EditText)infoLayout.findViewById(R.id.edit_plot);
		cancelButton = (Button)layout.findViewById(R.id.btn_cancel);
		saveButton = (Button)layout.findViewById(R.id.btn_save);
		cancelButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		// Tapping the poster opens the same poster chooser as the menu item.
		posterView.setOnClickListener(new EditInfoPosterClickListener(this));
		return layout;
	}
	
	@Override
	public void onDestroy() {
		listener = null;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		if (item.getItemId() == 0) {
			findPoster();
			handled = true;
		}
		else
			handled = super.onOptionsItemSelected(item);
		return handled;
	}

}
