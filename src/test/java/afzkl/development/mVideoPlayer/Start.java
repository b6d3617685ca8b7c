package afzkl.development.mVideoPlayer;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import app.development.mVideoPlayer.activities.MediaBrowserActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start (README): launches MediaBrowserActivity in Robolectric as a launcher would and prints what the
 * screen shows: the title, the visible texts, then each dialog that is open, then the screen with the sliding menu
 * opened by the home button. Not part of the test run (pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void launcher() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity activity = Robolectric.buildActivity(MediaBrowserActivity.class, launch).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		System.out.println("=== " + activity.getTitle() + " ===");
		print(activity.getWindow().getDecorView(), "");
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				System.out.println("--- dialog ---");
				print(dialog.getWindow().getDecorView(), "");
			}
		}
		shadowOf(activity).clickMenuItem(android.R.id.home);
		ShadowLooper.idleMainLooper();
		System.out.println("--- home button: the sliding menu ---");
		print(activity.getWindow().getDecorView(), "");
		Intent next = shadowOf(activity).peekNextStartedActivity();
		if (next != null)
			System.out.println("started: " + next.getComponent());
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + ((TextView) view).getText());
		if (view instanceof WebView) {
			ShadowWebView.LoadData page = shadowOf((WebView) view).getLastLoadData();
			if (page != null)
				System.out.println(indent + page.data.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				print(group.getChildAt(i), indent + "  ");
		}
	}
}
