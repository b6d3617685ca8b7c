/*
 * Checks IMDbInfoActivity against pages served by the SiteServer from StandInSites, which each
 * test starts and stops. show() builds the activity and pumps the main looper until the title text
 * fills and the server has logged the expected number of requests; the tests then check the title,
 * the info text, the poster and the request log. In one test the activity downloads the title page
 * and then the poster it links to. In the other the page source is handed over in the intent, so
 * only the poster is fetched.
 */
package afzkl.development.mVideoPlayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import afzkl.development.mVideoPlayer.R;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import sites.SiteServer;

/**
 * A title page from the stand-in site (StandInSites), or handed over by the search.
 */
@RunWith(RobolectricTestRunner.class)
public class IMDbInfoActivityTest {

	/**
	 * A minimal title page with a poster link, two genre links and a director link. These become
	 * the title, genre list, director and poster request asserted below.
	 */
	static final String TITLE_PAGE = "<html><head><title>Heat (1995)</title></head><body>\n"
			+ "<a name=\"poster\" href=\"/rg/action-box-title/primary-photo/media/rm1/tt0113277\"><img border=\"0\" src=\"http://ia.media-imdb.com/images/heat.jpg\" /></a>\n"
			+ "<a href=\"/Sections/Genres/Action/\">Action</a> | <a href=\"/Sections/Genres/Crime/\">Crime</a> <a class=\"tn15more\" href=\"/title/tt0113277/keywords\">more</a>\n"
			+ "<a href=\"/name/nm0000520/\" onclick=\"(new Image()).src='/rg/directorlist/position-1/images/b.gif?link=name/nm0000520/';\">Michael Mann</a><br/>\n"
			+ "</body></html>";

	private SiteServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInSites.start();
	}

	@After
	public void tearDown() {
		StandInSites.stop(server);
	}

	/**
	 * Polls up to 100 times at 50 ms, about 5 s in all, idling the main looper each time so that
	 * results posted from the background get applied. It returns even if the wait runs out, and
	 * the assertions then fail.
	 */
	private IMDbInfoActivity show(Intent intent, int requests) throws InterruptedException {
		IMDbInfoActivity activity = Robolectric.buildActivity(IMDbInfoActivity.class, intent).setup().get();
		TextView title = (TextView) activity.findViewById(R.id.IMDbInfoActivity_Title_Text);
		// requests is how many server hits to wait for: 2 when both the page and the poster are
		// fetched, 1 when the page is handed over.
		for (int i = 0; i < 100 && (title.getText().length() == 0 || server.requests().size() < requests); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		return activity;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void showsTheFieldsAndPosterOfTheTitlePage() throws Exception {
		server.put("akas.imdb.com/title/tt0113277", TITLE_PAGE);
		// Serves a solid red 100x150 bitmap, encoded as PNG despite the .jpg name, under the
		// poster path. NATIVE graphics mode makes bitmaps hold real pixels, so getPixel can be
		// checked.
		Bitmap red = Bitmap.createBitmap(100, 150, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		server.put("ia.media-imdb.com/images/heat.jpg", png.toByteArray());
		IMDbInfoActivity activity = show(new Intent().putExtra(IMDbInfoActivity.INTENT_IMDB_ID, "tt0113277"), 2);
		ImageView poster = (ImageView) activity.findViewById(R.id.IMDbInfoActivity_IMDbViewPoster);
		// Waits a second time because the poster arrives after the title text. The loop stops once
		// the pixel at (70,100), inside the framed area, is red.
		for (int i = 0; i < 100 && ((BitmapDrawable) poster.getDrawable()).getBitmap().getPixel(70, 100) != Color.RED; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		// the served poster shows inside the frame, whose border stays on top
		Bitmap shown = ((BitmapDrawable) poster.getDrawable()).getBitmap();
		assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
		assertEquals(0xFF4A4A4A, shown.getPixel(1, 1));

		assertEquals("Heat", ((TextView) activity.findViewById(R.id.IMDbInfoActivity_Title_Text)).getText().toString());
		String info = ((TextView) activity.findViewById(R.id.IMDbInfoActivity_IMDbViewText)).getText().toString();
		// Each field shows as a label, a newline and its value, and the genre links are joined
		// with ", ".
		assertTrue(info, info.contains("Title: \nHeat (1995)"));
		assertTrue(info, info.contains("Genre: \nAction, Crime"));
		assertTrue(info, info.contains("Director: \nMichael Mann"));
		assertTrue(info, info.contains("http://akas.imdb.com/title/tt0113277"));
		// The information screen is hidden once the data is shown.
		assertEquals(View.GONE, activity.findViewById(R.id.IMDbInfoActivity_InformationScreen).getVisibility());
		// The request order shows the page is fetched first, and then the poster URL found in it.
		assertEquals("GET akas.imdb.com/title/tt0113277", server.requests().get(0));
		assertEquals("GET ia.media-imdb.com/images/heat.jpg", server.requests().get(1));
	}

	@Test
	public void aPageHandedOverByTheSearchIsNotDownloadedAgain() throws Exception {
		// INTENT_IMDB_PAGE_SOURCE carries the page itself, so show waits for one request only.
		IMDbInfoActivity activity = show(new Intent().putExtra(IMDbInfoActivity.INTENT_IMDB_ID, "tt0113277")
				.putExtra(IMDbInfoActivity.INTENT_IMDB_PAGE_SOURCE, TITLE_PAGE), 1);

		assertEquals("Heat", ((TextView) activity.findViewById(R.id.IMDbInfoActivity_Title_Text)).getText().toString());
		// The first logged request is the poster, so the handed-over source was parsed without
		// downloading the page.
		assertEquals("GET ia.media-imdb.com/images/heat.jpg", server.requests().get(0));
	}
}
