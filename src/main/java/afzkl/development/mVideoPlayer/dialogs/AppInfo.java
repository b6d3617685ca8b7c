/*
 * Holds one resolved activity as a label, a resized icon and its package and class names, and
 * builds an explicit intent from them. Every instance shares one static DrawableScaler, created on
 * first use from the platform app icon size.
 */
package afzkl.development.mVideoPlayer.dialogs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

public class AppInfo {

	protected static DrawableScaler iconScaler;
	String packageName;
	String activityName;
	Drawable icon;
	CharSequence label;
	Bundle extras;

	AppInfo(Context context, PackageManager pm, ResolveInfo info) {
		label = info.loadLabel(pm);
		// If no label loads, the activity class name is shown instead.
		if (label == null && info.activityInfo != null) {
			label = info.activityInfo.name;
		}
		icon = this.getIconScaler(context).scale(info.loadIcon(pm));
		packageName = info.activityInfo.applicationInfo.packageName;
		activityName = info.activityInfo.name;
	}

	protected DrawableScaler getIconScaler(final Context context) {
		// Created once; the first caller's resources fix the icon box size for every later
		// instance.
		if (iconScaler == null) {
			final Resources r = context.getResources();

			final int height, width;

			// The scaler's box is square, so width equals this height.
			height = (int) r.getDimension(android.R.dimen.app_icon_size);
			width = height;

			iconScaler = new DrawableScaler(width, height, r.getDisplayMetrics());
		}
		return iconScaler;
	}

	Intent buildIntent(final Intent forIntent) {
		// Works on a copy, so the caller's base intent is left unchanged.
		final Intent intent = new Intent(forIntent);

		// With a package, the copy targets that exact component; with none, it becomes a
		// create-shortcut request that carries the label.
		if (packageName != null) {
			intent.setPackage(packageName);
			intent.setClassName(packageName, activityName);
			if (extras != null) {
				intent.putExtras(extras);
			}
		} else {
			intent.setAction(Intent.ACTION_CREATE_SHORTCUT);
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
		}

		return intent;
	}
}
