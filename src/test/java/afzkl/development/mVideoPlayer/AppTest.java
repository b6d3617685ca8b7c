package afzkl.development.mVideoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Test
	public void startLoadsFontsAndSortDefaults() {
		assertNotNull(App.museoSans700);
		assertNotNull(App.robotoLight);
		assertFalse(App.isProVersion());
		assertEquals(8, SortSettings.getInstance().getEpisodeSort());
	}
}
