/*
 * Binds a ListView or GridView from the subclass's inflated layout and switches between a progress
 * container and the list container until an adapter arrives. onViewCreated calls ensureListView,
 * which looks up the views, installs the click forwarder, and then either applies an adapter set
 * earlier or shows progress. setAdapter can be called before or after that point. On mobile
 * layouts the first visible row and its top offset are captured in onPause and onSaveInstanceState
 * and restored in onCreate; subclasses consume them once through takeSavedPosition. onDestroyView
 * drops every view reference so the next view is bound afresh.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.App;
import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.SortSettings;
import afzkl.development.mVideoPlayer.data_objects.Dimensions;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class BaseListFragment extends Fragment {

	/**
	 * Main-thread handler that posts the focus request after binding; onDestroyView removes its
	 * callback so it cannot run against a torn-down view.
	 */
	private final Handler handler = new Handler();

	private final Runnable focusRunnable = new FocusRunnable(this);

	private final AdapterView.OnItemClickListener itemClickListener = new ListItemClickListener(this);

	/**
	 * Holds the last adapter passed to setAdapter. When no view exists yet it waits here until
	 * ensureListView applies it, and getAdapter returns it.
	 */
	private ListAdapter pendingAdapter;

	AdapterView adapterView;

	private TextView emptyView;

	private View progressContainer;
	private View listContainer;

	/**
	 * True while the list container, rather than the progress container, is visible.
	 */
	private boolean contentShown;
	
	/**
	 * One-shot flag that callers set and takeFirstItemPending clears.
	 */
	private boolean firstItemPending;
	
	/**
	 * Saved scroll position: width holds the first visible row index and height holds that row's
	 * top offset in pixels.
	 */
	private Dimensions savedPosition;

	/**
	 * Binds views lazily, once per view lifetime, and does nothing once adapterView is set. It
	 * throws if called before the view exists, or if the adapterView id is absent or is not a
	 * ListView or GridView.
	 */
	private void ensureListView() {
		if (adapterView == null) {
			View root = getView();

			if (root == null) {
				throw new IllegalStateException("Content view not yet created");
			}
			
			emptyView = (TextView) root.findViewById(R.id.emptyView);
			if (emptyView != null)
				emptyView.setVisibility(View.GONE);

			progressContainer = root.findViewById(R.id.progressContainer);
			listContainer = root.findViewById(R.id.adapterViewContainer);			
			View r = root.findViewById(R.id.adapterView);
			if (r == null) {
				throw new RuntimeException("No data view found!");
			} else {
				if (r instanceof ListView || r instanceof GridView) {
					adapterView = (AdapterView) r;
				} else {
					throw new RuntimeException("No data view of correct type found!");
				}
			}			

			adapterView.setEmptyView(emptyView);
			// Setting this to true first lets the following setContentShown(false, false) actually
			// flip to the progress state instead of returning early. adapterView is already
			// assigned, so the nested ensureListView call returns at once.
			contentShown = true;
			
			if (adapterView != null) {
				adapterView.setOnItemClickListener(itemClickListener);
			}
			// The pending adapter is cleared before calling setAdapter, so hadAdapter is false
			// there and the content gets revealed.
			if (pendingAdapter != null) {
				ListAdapter adapter = pendingAdapter;
				pendingAdapter = null;
				setAdapter(adapter);
			} else {
				if (progressContainer != null) {
					setContentShown(false, false);
				}
			}
			handler.post(focusRunnable);
		}
	}

	/**
	 * Throws when the layout has no progressContainer. A call that requests the current state does
	 * nothing, so animations run only on a real change.
	 */
	private void setContentShown(boolean enable, boolean animate) {
		ensureListView();
		if (progressContainer == null) {
			throw new IllegalStateException(
					"Can't be used with a custom content view");
		}
		if (contentShown == enable) {
			return;
		}
		contentShown = enable;
		if (enable) {
			if (animate) {
				progressContainer.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), android.R.anim.fade_out));
				listContainer.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), android.R.anim.fade_in));
			} else {
				progressContainer.clearAnimation();
				listContainer.clearAnimation();
			}
			progressContainer.setVisibility(View.GONE);
			listContainer.setVisibility(View.VISIBLE);
		} else {
			if (animate) {
				progressContainer.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), android.R.anim.fade_in));
				listContainer.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), android.R.anim.fade_out));
			} else {
				progressContainer.clearAnimation();
				listContainer.clearAnimation();
			}
			progressContainer.setVisibility(View.VISIBLE);
			listContainer.setVisibility(View.GONE);
		}
	}

	public void onListItemClick(AdapterView l, View v, int position, long id) {
	}

	/**
	 * hadAdapter is true when an adapter was already set, so only the first adapter on a freshly
	 * bound view reveals the content. The reveal animates only when the view is attached to a
	 * window.
	 */
	public void setAdapter(ListAdapter adapter) {
		boolean hadAdapter = pendingAdapter != null;
		
		pendingAdapter = adapter;
		if (adapterView != null) {
			adapterView.setAdapter(adapter);

			App.logDebug("Had adapter: " + hadAdapter);
			
			if (!contentShown && !hadAdapter) {
				setContentShown(true, getView().getWindowToken() != null);
			}
		}
	}

	public void setContentShown(boolean shown) {
		setContentShown(shown, true);
	}
	
	public void setFirstItemPending(boolean p) {
		firstItemPending = p;
	}
	
	public boolean isMobileLayout() {
		return getResources().getBoolean(R.bool.is_mobile_layout);
	}

	public ListView getListView() {
		ensureListView();
		if (adapterView instanceof ListView) {
			return (ListView) adapterView;
		} else {
			throw new RuntimeException("No listview in layout!");
		}		
	}
	
	public ListAdapter getAdapter() {
		return pendingAdapter;
	}
	
	/**
	 * Returns the flag and resets it, so only the first caller after setFirstItemPending(true)
	 * sees true.
	 */
	public boolean takeFirstItemPending() {
		boolean pending = firstItemPending;
		
		firstItemPending = false;
		
		return pending;
	}
	
	 /**
	  * Hands over the saved position once; later calls return null until onPause or onCreate
	  * stores another.
	  */
	 public Dimensions takeSavedPosition() {
		Dimensions dim = savedPosition;
		
		savedPosition = null;
		
		return dim;
	}
	
	public SortSettings getMediaRegistry() {
		return SortSettings.getInstance();
	}

	/**
	 * Restores only on mobile layouts. getInt yields 0 for missing keys, so a bundle saved on a
	 * non-mobile layout restores position (0, 0).
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null && isMobileLayout()) {
			int index = savedInstanceState.getInt("list_index");
			int top = savedInstanceState.getInt("list_top");
			savedPosition = new Dimensions(index,top);
		}
	}

	/**
	 * Returns no view, so subclasses must inflate a layout containing the ids that ensureListView
	 * looks up.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return null;
	}

	public void onDestroyView() {
		handler.removeCallbacks(focusRunnable);
		adapterView = null;
		contentShown = false;
		listContainer = null;
		progressContainer = null;
		emptyView = null;
		super.onDestroyView();
	}

	/**
	 * Captures the position before pausing so a subclass can restore it when data reloads. An
	 * empty list has no child, so it records a top of 0.
	 */
	public void onPause() {
		if (isMobileLayout() && adapterView instanceof ListView) {
			int index = getListView().getFirstVisiblePosition();
			View v = getListView().getChildAt(0);
			int top = (v == null) ? 0 : v.getTop();
			this.savedPosition = new Dimensions(index, top);
		}
		
		super.onPause();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Reads the live list position when the fragment is added and has a ListView, and
		// otherwise falls back to the position stored by onPause. It writes nothing if neither
		// exists or the layout is not mobile.
		if (isMobileLayout()) {
			if (isAdded() && adapterView instanceof ListView) {
				final int index = getListView().getFirstVisiblePosition();
				final View v = getListView().getChildAt(0);
				final int top = (v == null) ? 0 : v.getTop();
				outState.putInt("list_index", index);
				outState.putInt("list_top", top);
			} else if (savedPosition != null) {
				outState.putInt("list_index", savedPosition.width);
				outState.putInt("list_top", savedPosition.height);
			}
		}
		super.onSaveInstanceState(outState);
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ensureListView();
	}
}
