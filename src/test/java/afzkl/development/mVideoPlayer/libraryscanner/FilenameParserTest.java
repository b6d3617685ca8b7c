/*
 * Checks how release-style file names are reduced to a searchable title and, when they carry a
 * season and episode marker, split into show, season and episode numbers. The three static parser
 * methods are called independently, and only their return values are compared.
 */
package afzkl.development.mVideoPlayer.libraryscanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FilenameParserTest {

	@Test
	public void sceneNamesLoseTagsGroupAndYear() {
		// The year 1999, the quality and codec tags and the "-GRP" group are all dropped, and the
		// dots become spaces.
		assertEquals("The Matrix", FilenameParser.extractTitle("The.Matrix.1999.720p.BluRay.x264-GRP"));
		assertEquals("Heat", FilenameParser.extractTitle("Heat.DVDRip.XviD-GRP"));
		// a tag inside a word stays
		assertEquals("Camp Rock", FilenameParser.extractTitle("Camp.Rock.2008.DVDRip.XviD-GRP"));
		// without a trailing group the name is searched as it is
		assertEquals("Home Movie 2009", FilenameParser.extractTitle("Home Movie 2009"));
	}

	@Test
	public void episodeMarkersGiveShowSeasonAndEpisode() {
		assertTrue(FilenameParser.isEpisodeName("Lost.S01E04.HDTV"));
		assertEquals("Lost", FilenameParser.extractTitle("Lost.S01E04.HDTV"));
		// The array is {season, episode}, read from the "S01E04" marker.
		assertArrayEquals(new int[] { 1, 4 }, FilenameParser.parseSeasonEpisode("Lost.S01E04.HDTV"));
		assertEquals("The Office", FilenameParser.extractTitle("The Office 2x105"));
		// The "2x105" form gives season 2 and episode 105, so an episode number longer than two
		// digits is accepted.
		assertArrayEquals(new int[] { 2, 105 }, FilenameParser.parseSeasonEpisode("The Office 2x105"));
	}

	@Test
	public void namesWithoutMarkerAreNoEpisodes() {
		// A marker with no show name in front of it does not count as an episode name.
		assertFalse(FilenameParser.isEpisodeName("S01E04"));
		assertFalse(FilenameParser.isEpisodeName("Heat.1995"));
		// With no marker the result is null, not an empty array.
		assertNull(FilenameParser.parseSeasonEpisode("Heat.1995"));
	}
}
