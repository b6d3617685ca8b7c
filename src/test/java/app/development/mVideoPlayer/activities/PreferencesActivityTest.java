/*
 * Drives the settings screen under Robolectric and checks what clicking single preferences does.
 * Each test opens PreferencesActivity on one fragment through click, runs a preference's click
 * listener directly, and then checks the resulting dialog, toast, started intent, database rows,
 * file or shared preference. Work posted to the main looper runs only when the shadow looper is
 * idled, so the helpers idle after each step. The backup test also polls, because its result
 * arrives after the click returns.
 */
package app.development.mVideoPlayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import afzkl.development.mVideoPlayer.database.DatabaseHelper;
import afzkl.development.mVideoPlayer.database.Singletons;
import afzkl.development.mVideoPlayer.dialogs.AppChooserDialog;
import afzkl.development.mVideoPlayer.database.VideoDatabase;
import afzkl.development.mVideoPlayer.dialogs.ConfirmDialog;
import afzkl.development.mVideoPlayer.dialogs.GetProDialog;
import afzkl.development.mVideoPlayer.libraryscanner.VideoItem;
import afzkl.development.mVideoPlayer.util.Directories;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

	/**
	 * Runs before every test and passes both database classes to Singletons.reset, so the
	 * VideoDatabase.getInstance calls in the tests come after that reset.
	 */
	@Before
	public void freshDatabase() throws Exception {
		Singletons.reset(DatabaseHelper.class, VideoDatabase.class);
	}

	/** Opens the settings screen of the given fragment and clicks the preference under key. */
	private boolean click(Class fragment, String key) {
		// EXTRA_SHOW_FRAGMENT with EXTRA_NO_HEADERS makes PreferenceActivity open straight on the
		// named fragment instead of a header list, which is the fragment get(0) below expects to
		// find.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreferencesActivity.class)
				.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName())
				.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
		PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
		// Idling runs the fragment transaction that setup posted; without it the fragment
		// manager's list can still be empty.
		shadowOf(Looper.getMainLooper()).idle();
		PreferenceFragment screen = (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
		Preference preference = screen.findPreference(key);
		// Calls the listener directly rather than clicking a view, so the result is whatever
		// onPreferenceClick returns. A key with no preference or no listener throws
		// NullPointerException here.
		return preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}

	/**
	 * Takes the most recent dialog, fails unless it is a ConfirmDialog, and presses its positive
	 * button. It then idles so the confirmed action posted to the main looper has run before the
	 * caller asserts.
	 */
	private void confirm() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ConfirmDialog);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void proFeaturesShowTheGetProDialog() {
		assertTrue(click(PreferencesActivity.PrefsBrowserFragment.class, "media_browser_visible_tabs_v2"));
		assertTrue(ShadowDialog.getLatestDialog() instanceof GetProDialog);
		// Clearing the shadow's dialog record keeps the next assertion from passing on the dialog
		// left by the previous click.
		ShadowDialog.reset();
		assertTrue(click(PreferencesActivity.PrefsPlayerFragment.class, "video_player_font_folder"));
		assertTrue(ShadowDialog.getLatestDialog() instanceof GetProDialog);
		ShadowDialog.reset();
		assertTrue(click(PreferencesActivity.PrefsAdvancedFragment.class, "advanced_restore_library"));
		assertTrue(ShadowDialog.getLatestDialog() instanceof GetProDialog);

		// "get pro" opens the pro version's store page
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The application shadow records started intents. Only the action and the id query
		// parameter of the data URI are checked.
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("afzkl.development.mVideoPlayer.pro", store.getData().getQueryParameter("id"));
	}

	/**
	 * Builds the same unsaved library entry each time. The clear and wipe tests save it, check
	 * that it is gone, then save it again to show the table still accepts rows.
	 */
	private static VideoItem heat() {
		VideoItem item = new VideoItem("/sdcard/Movies/Heat.avi");
		item.setFilename("Heat.avi");
		item.setTitle("Heat");
		item.setFolder("/sdcard/Movies");
		item.setFolderName("Movies");
		item.setVideoType(0);
		return item;
	}

	@Test
	public void backupThenWipeVideoDataEmptiesTheLibraryAfterConfirming() throws Exception {
		VideoDatabase db = VideoDatabase.getInstance(RuntimeEnvironment.getApplication());
		VideoItem item = heat();
		assertTrue(db.saveVideo(item, "/sdcard/Movies/Heat.avi") > 0);

		// the backup runs in the background, then a toast names the zip, which holds the database
		assertTrue(click(PreferencesActivity.PrefsAdvancedFragment.class, "advanced_backup_library"));
		String success = RuntimeEnvironment.getApplication().getString(afzkl.development.mVideoPlayer.R.string.preferences_backup_success);
		// Polls at most 200 times with 10 ms sleeps, about 2 seconds, idling the main looper each
		// round so a toast posted once the background backup ends can appear.
		for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.startsWith(success));
		// The toast text is the success string followed directly by the zip's path, so cutting off
		// the prefix leaves a path that ZipFile can open.
		ZipFile zip = new ZipFile(toast.substring(success.length()));
		assertTrue(zip.getEntry("database/mvp_database.db").getSize() > 0);
		zip.close();

		click(PreferencesActivity.PrefsAdvancedFragment.class, "advanced_wipe_video_data");
		// The video is still present here because the wipe waits for the confirmation dialog
		// rather than deleting on click.
		assertTrue(db.hasVideo("/sdcard/Movies/Heat.avi"));
		confirm();

		assertFalse(db.hasVideo("/sdcard/Movies/Heat.avi"));
		assertTrue(db.saveVideo(item, "/sdcard/Movies/Heat.avi") > 0);
	}

	@Test
	public void clearDatabaseEmptiesTheLibraryAfterConfirming() {
		VideoDatabase db = VideoDatabase.getInstance(RuntimeEnvironment.getApplication());
		VideoItem item = heat();
		assertTrue(db.saveVideo(item, "/sdcard/Movies/Heat.avi") > 0);

		click(PreferencesActivity.PrefsAdvancedFragment.class, "advanced_clear_database");
		confirm();

		assertFalse(db.hasVideo("/sdcard/Movies/Heat.avi"));
		assertTrue(db.saveVideo(item, "/sdcard/Movies/Heat.avi") > 0);
	}

	@Test
	public void clearThumbnailCacheDeletesTheThumbnails() throws Exception {
		File thumb = new File(Directories.getExternalDir(RuntimeEnvironment.getApplication(), Directories.thumbsDir), "heat.jpg");
		assertTrue(thumb.createNewFile());

		click(PreferencesActivity.PrefsAdvancedFragment.class, "advanced_clear_thumb_cache");
		confirm();

		assertFalse(thumb.exists());
	}

	/**
	 * Depth-first search for the first ListView in a view tree. It returns null when the tree has
	 * none, and a view that is not a group ends the loop at once.
	 */
	private static ListView listIn(View view) {
		if (view instanceof ListView)
			return (ListView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView list = listIn(((ViewGroup) view).getChildAt(i));
			if (list != null)
				return list;
		}
		return null;
	}

	@Test
	public void chosenOtherPlayerIsStored() {
		ResolveInfo player = new ResolveInfo();
		player.activityInfo = new ActivityInfo();
		player.activityInfo.name = "org.other.player.Play";
		player.activityInfo.packageName = "org.other.player";
		player.activityInfo.applicationInfo = new ApplicationInfo();
		player.activityInfo.applicationInfo.packageName = "org.other.player";
		player.nonLocalizedLabel = "Other player";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file://"), "video/*"), player);

		assertTrue(click(PreferencesActivity.PrefsBrowserFragment.class, "media_browser_other_player"));
		AppChooserDialog chooser = (AppChooserDialog) ShadowDialog.getLatestDialog();
		// Clicking position 0 picks the one registered app. The assertions then expect its package
		// name stored under the preference key and the chooser dismissed.
		listIn(chooser.getWindow().getDecorView()).performItemClick(null, 0, 0);

		assertEquals("org.other.player", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString("media_browser_other_player", null));
		assertFalse(chooser.isShowing());
	}
}
