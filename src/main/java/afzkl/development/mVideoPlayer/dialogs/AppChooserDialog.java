/*
 * Lists the activities of other apps that can handle a given intent, sorted by display name, and
 * turns a picked row into an intent aimed at that activity. The constructor queries matches for
 * the base intent, wraps them in AppListAdapter and shows them in a bare ListView. The caller
 * attaches a row listener with setOnItemClickListener and converts the clicked position with
 * intentAt.
 */
package afzkl.development.mVideoPlayer.dialogs;

import afzkl.development.mVideoPlayer.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppChooserDialog extends AlertDialog {

	private ListView listView;
	private AppListAdapter adapter;
	private Intent intent;

	public AppChooserDialog(Context context, Intent baseIntent) {
		super(context);
		// Must be stored before queryApps runs, since the query matches against this intent.
		this.intent = baseIntent;
		
		listView = new ListView(context);
		List data = queryApps();
		adapter = new AppListAdapter(getContext(), data);
		listView.setAdapter(adapter);
		
        final Drawable divider = getContext().getResources().getDrawable(R.drawable.divider_horizontal);
        listView.setDivider(divider);
        // Below API 11 the list gets a white background and a cache color hint of 0 so the rows
        // draw on white.
        if (Build.VERSION.SDK_INT < 11)
        {
        	listView.setBackgroundColor(Color.WHITE);
        	listView.setCacheColorHint(0);
        }
		// Zero spacing on all four sides lets the list fill the dialog body.
		setView(listView, 0, 0, 0, 0);
		setTitle(R.string.action_open_with);
		setIcon(0);
	}

	/**
	 * The list has no header, so a click position is also the adapter index.
	 */
	public Intent intentAt(final int position) {
		return ((AppInfo) adapter.getItem(position)).buildIntent(intent);
	}

	protected List queryApps() {
		final PackageManager pm = getContext().getPackageManager();
		final List list = new ArrayList();
		
		final List launchables = pm.queryIntentActivities(intent, 0);
		// Sorts the returned list in place by each activity's display label.
		Collections.sort(launchables, new ResolveInfo.DisplayNameComparator(pm));

		final int count = launchables.size();
		
		// Exclude this application's own activities
		String skipPackage = getContext().getPackageName();
		for (int i = 0; i < count; i++) {
			final ResolveInfo info = (ResolveInfo) launchables.get(i);
			// Matches whose package equals this app's package are skipped, so the rows may be
			// fewer than the matches.
			if (skipPackage.equals(info.activityInfo.applicationInfo.packageName))
				continue;
			list.add(new AppInfo(getContext(), pm, info));
		}

		return list;
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
	{
		listView.setOnItemClickListener(listener);
	}
}
