/*
 * Checks subtitle detection and parsing from start to finish. Each test writes files into a
 * temporary folder and lets SubtitleScanner turn them into SubtitleTrack objects. A track is then
 * given to SubtitleLoader through the static load helpers, which drive Robolectric's main looper
 * until the loader's listener reports the end. The cases are line-based text formats, SAMI, a
 * hand-built Matroska file with an embedded text track and a VobSub idx/sub pair, and the last
 * test round-trips tracks through a Parcel. The expected trackType codes go from 0 for .srt up to
 * 10 for the Matroska track.
 */
package afzkl.development.libmedia.subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Parcel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SubtitleFormatsTest {

	/**
	 * Gives each test its own folder, so files from one test never reach another; within a test,
	 * writing movie.avi again only overwrites it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Waits on the main looper until the loader reports the end, then returns its cues */
	static CueList load(SubtitleTrack track) throws Exception {
		return load(new SubtitleLoader(track));
	}

	/**
	 * The listener's results go into one-element arrays because an anonymous class can only
	 * capture effectively final locals. The wait lasts at most 500 rounds of 10 ms, and each round
	 * idles the main looper so callbacks queued there can run. Errors are swallowed, so a failing
	 * parse is caught either by the "parsing finished" assertion or by the caller, since the
	 * returned list stays null if onParsed never ran.
	 */
	static CueList load(SubtitleLoader loader) throws Exception {
		final CueList[] cues = new CueList[1];
		final boolean[] done = new boolean[1];
		loader.setListener(new LoadListener() {
			public void onParsed(CueList c) { cues[0] = c; }
			public void onError(Exception e) { }
			public void onFinished(boolean cancelled) { done[0] = true; }
		});
		loader.startParsing(null);
		for (int i = 0; i < 500 && !done[0]; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("parsing finished", done[0]);
		return cues[0];
	}

	private File write(String name, byte[] data) throws Exception {
		File f = new File(tmp.getRoot(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return f;
	}

	/**
	 * Shortcut for subtitle files written as UTF-8.
	 */
	private void assertFormat(String name, String content, int type, long start, long end,
			String text) throws Exception {
		assertFormat(name, content, "UTF-8", type, start, end, text);
	}

	/**
	 * Writes an empty movie.avi beside the subtitle so parseSubtitles has a video path to pair it
	 * with. It requires exactly one track of the given type, loads it and checks the start and end
	 * of a cue whose text contains the given text. Because matching uses contains, cues with extra
	 * text around it still count.
	 */
	private void assertFormat(String name, String content, String charset, int type, long start,
			long end, String text) throws Exception {
		File video = write("movie.avi", new byte[0]);
		File sub = write(name, content.getBytes(charset));
		ArrayList tracks = SubtitleScanner.parseSubtitles(sub.getPath(), video.getPath());
		assertEquals(name, 1, tracks.size());
		SubtitleTrack track = (SubtitleTrack) tracks.get(0);
		assertEquals(name, type, track.trackType);
		CueList cues = load(track);
		assertNotNull(name, cues);
		// Later matches overwrite earlier ones, so when several cues match, the last one is
		// checked.
		TimeRange cue = null;
		for (int i = 0; i < cues.size(); i++)
			if (cues.getCue(i).text.contains(text))
				cue = cues.getCue(i);
		assertNotNull(name + " cue", cue);
		assertEquals(name + " start", start, cue.startTime);
		assertEquals(name + " end", end, cue.endTime);
	}

	@Test
	public void textFormatsAreDetectedAndParsed() throws Exception {
		assertFormat("a.srt", "1\n00:00:01,000 --> 00:00:02,500\nHello\n\n", 0, 1000, 2500, "Hello");
		assertFormat("b.ssa", "[Script Info]\nScriptType: v4.00\n\n[V4 Styles]\n\n[Events]\n"
				+ "Dialogue: Marked=0,0:00:01.00,0:00:02.50,Default,,0000,0000,0000,,Hello\n",
				1, 1000, 2500, "Hello");
		assertFormat("c.ass", "[Script Info]\nScriptType: v4.00+\n\n[V4+ Styles]\n\n[Events]\n"
				+ "Dialogue: 0,0:00:01.00,0:00:02.50,Default,,0,0,0,,Hello\n", 2, 1000, 2500, "Hello");
		// The first line sets 25 frames per second, so frames 25 and 50 become 1000 and 2000 ms.
		assertFormat("d.sub", "{1}{1}25.000\n{25}{50}Hello\n", 3, 1000, 2000, "Hello");
		// MPL times count tenths of a second: 10 and 25 give 1000 and 2500 ms.
		assertFormat("e.mpl", "[10][25]Hello\n", 4, 1000, 2500, "Hello");
		// CRLF line endings here must parse the same as the LF endings of the other cases.
		assertFormat("f.sub", "[INFORMATION]\r\n[SUBTITLE]\r\n00:00:01.00,00:00:02.50\r\nHello\r\n\r\n",
				5, 1000, 2500, "Hello");
		assertFormat("g.psb", "{0:00:01}{0:00:02}Hello\n", 6, 1000, 2000, "Hello");
		// No end time is written, so Hello is expected to end at 2900 ms, 100 ms before World
		// starts at 3000 ms.
		assertFormat("h.txt", "00:00:01:Hello\n00:00:03:World\n", 7, 1000, 2900, "Hello");
	}

	@Test
	public void aLastCueWithoutABlankLineAfterItIsKept() throws Exception {
		// Each input stops right after the last cue's text, with no blank line after it, and for
		// the .ass case with no final newline at all.
		assertFormat("l.srt", "1\n00:00:01,000 --> 00:00:02,500\nHello\n", 0, 1000, 2500, "Hello");
		assertFormat("m.sub", "[INFORMATION]\n[SUBTITLE]\n00:00:01.00,00:00:02.50\nHello\n", 5, 1000, 2500,
				"Hello");
		// The override tags are expected to be dropped for {\an8} and turned into <i>…</i> for
		// {\i1}/{\i0}, giving "Hello <i>World</i>".
		assertFormat("n.ass", "[Script Info]\nScriptType: v4.00+\n\n[V4+ Styles]\n\n[Events]\n"
				+ "Dialogue: 0,0:00:01.00,0:00:02.50,Default,,0,0,0,,{\\an8}Hello {\\i1}World{\\i0}", 2, 1000,
				2500, "Hello <i>World</i>");
	}

	@Test
	public void withoutASetEncodingTheCharsetIsDetected() throws Exception {
		String text = "\u3053\u3093\u306b\u3061\u306f\u3001\u5143\u6c17\u3067\u3059\u304b\uff1f"
				+ "\u4eca\u65e5\u306f\u3044\u3044\u5929\u6c17\u3067\u3059\u306d\u3002";
		// The text is written as Shift_JIS while nothing on the track names an encoding, so the
		// expected text comes back only if the loader detects the charset.
		assertFormat("k.srt", "1\n00:00:01,000 --> 00:00:02,000\n" + text + "\n\n", "Shift_JIS", 0, 1000,
				2000, text);
	}

	@Test
	public void samiKeepsItsLastCue() throws Exception {
		// The last SYNC has no SYNC after it, yet it must be kept, ending 3000 ms after its 2500
		// ms start; Hello ends where World starts.
		String sami = "<SAMI><BODY><SYNC Start=1000><P Class=ENCC>Hello"
				+ "<SYNC Start=2500><P Class=ENCC>World</BODY></SAMI>";
		assertFormat("i.smi", sami, 8, 1000, 2500, "Hello");
		assertFormat("j.smi", sami, 8, 2500, 5500, "World");
	}

	// ---- a minimal Matroska file ----

	private static byte[] el(int[] id, byte[]... children) throws Exception {
		// Builds one EBML element: the id bytes, then the body length as a two-byte size whose
		// first byte carries the 0x40 length marker, then the children in order. For example, the
		// 8-byte "matroska" body gets the size bytes 0x40, 0x08. A body of 0x4000 bytes or more
		// would spill into the marker bit.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (byte[] c : children)
			body.write(c);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b : id)
			out.write(b);
		int n = body.size();
		out.write(0x40 | (n >> 8));
		out.write(n & 0xFF);
		body.writeTo(out);
		return out.toByteArray();
	}

	static byte[] b(int... v) {
		// Narrows each int to a byte, so tables can be written with values above 127 such as 0x98.
		byte[] r = new byte[v.length];
		for (int i = 0; i < v.length; i++)
			r[i] = (byte) v[i];
		return r;
	}

	/** A Matroska file with one S_TEXT/UTF8 track in German and one 1.5 s cue "Hello" at 1.1 s */
	static byte[] mkvWithATextTrack() throws Exception {
		// With the 10 ms tick, the 1.1 s start and 1.5 s length come out as 1100 ms and 1100 +
		// 1500 = 2600 ms, the values the next test checks.
		return concat(
				el(new int[] { 0x1A, 0x45, 0xDF, 0xA3 }, el(new int[] { 0x42, 0x82 }, "matroska".getBytes())),
				el(new int[] { 0x18, 0x53, 0x80, 0x67 },
						// 10 ms per tick
						el(new int[] { 0x15, 0x49, 0xA9, 0x66 }, el(new int[] { 0x2A, 0xD7, 0xB1 }, b(0x98, 0x96, 0x80))),
						el(new int[] { 0x16, 0x54, 0xAE, 0x6B }, el(new int[] { 0xAE },
								el(new int[] { 0xD7 }, b(1)), el(new int[] { 0x83 }, b(0x11)),
								el(new int[] { 0x86 }, "S_TEXT/UTF8".getBytes()),
								el(new int[] { 0x22, 0xB5, 0x9C }, "ger".getBytes()))),
						el(new int[] { 0x1F, 0x43, 0xB6, 0x75 }, el(new int[] { 0xE7 }, b(100)),
								el(new int[] { 0xA0 }, el(new int[] { 0xA1 }, b(0x81, 0, 10, 0), "Hello".getBytes()),
										el(new int[] { 0x9B }, b(150))))));
	}

	@Test
	public void mkvTextTrackIsFoundAndItsBlocksUseTheTimecodeScale() throws Exception {
		final File video = write("movie.mkv", mkvWithATextTrack());

		final ArrayList[] found = new ArrayList[1];
		// The scanner's answer is polled for up to 500 rounds of 10 ms while the main looper is
		// idled. onNoResults stores an empty list, so that case fails the size check instead of
		// leaving null.
		new SubtitleScanner(new SearchListener() {
			public void onNoResults() { found[0] = new ArrayList(); }
			public void onResults(ArrayList results) { found[0] = results; }
		}).scanAsync(video.getPath(), tmp.newFolder("ext").getPath());
		for (int i = 0; i < 500 && found[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, found[0].size());
		SubtitleTrack track = (SubtitleTrack) found[0].get(0);
		assertEquals(10, track.trackType);
		assertEquals("German", LanguageNames.getLanguageName(track.langCode));

		CueList cues = load(track);
		assertEquals(1, cues.size());
		assertEquals("Hello", cues.getCue(0).text);
		assertEquals(1100, cues.getCue(0).startTime);
		assertEquals(2600, cues.getCue(0).endTime);
	}

	static byte[] concat(byte[]... parts) throws Exception {
		// Joins the byte arrays in the order given.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts)
			out.write(p);
		return out.toByteArray();
	}

	@Test
	public void vobSubPictureIsReadFromIdxAndSub() throws Exception {
		File video = write("film.avi", new byte[0]);
		// The idx gives a 720x480 frame, a four-colour palette, one English track and one entry at
		// 1 s pointing at offset 0 of film.sub.
		write("film.idx", ("size: 720x480\npalette: 000000, ffffff, 808080, ff0000\n"
				+ "langidx: 0\nid: en, index: 0\ntimestamp: 00:00:01:000, filepos: 000000000\n").getBytes());
		byte[] spu = b(0, 36, 0, 6, 0x11, 0x11,
				0, 0, 0, 30, 0x01, 0x03, 0x32, 0x10, 0x04, 0xFF, 0xF0,
				0x05, 0, 0xA0, 0x0D, 0x01, 0x40, 0x15, 0x06, 0, 4, 0, 5, 0xFF,
				0, 180, 0, 30, 0x02, 0xFF);
		// Wraps the SPU in a private-stream PES packet. Its length field has a fixed high byte of
		// 0 and a low byte of 9 + spu.length = 45, so the SPU must stay at 246 bytes or fewer.
		byte[] pes = concat(b(0, 0, 1, 0xBD, 0, 9 + spu.length, 0x81, 0x80, 5, 0x21, 0, 1, 0, 1, 0x20), spu);
		// film.sub starts with an MPEG pack header followed by that packet, so the packet sits at
		// the file position 0 that the idx entry names.
		write("film.sub", concat(b(0, 0, 1, 0xBA, 0x44, 0, 4, 0, 4, 1, 1, 0x89, 0xC3, 0xF8), pes));

		// The idx file, not the .sub, is passed as the subtitle path.
		ArrayList tracks = SubtitleScanner.parseSubtitles(new File(tmp.getRoot(), "film.idx").getPath(),
				video.getPath());
		assertEquals(1, tracks.size());
		SubtitleTrack track = (SubtitleTrack) tracks.get(0);
		assertEquals(9, track.trackType);
		assertEquals("English", LanguageNames.getLanguageName(track.langCode));

		SubtitleLoader loader = new SubtitleLoader(track);
		CueList cues = load(loader);
		assertEquals(1, cues.size());
		assertEquals(1000, cues.getCue(0).startTime);
		assertEquals(3048, cues.getCue(0).endTime);
		// The loader's parser is cast to VobSubParser to render the cue as a Bitmap. The test
		// expects pixel (0,0) to be opaque white and the video width to come from the idx size
		// line.
		android.graphics.Bitmap picture = ((afzkl.development.libmedia.subtitle.format.VobSubParser) loader
				.getParser()).renderCue((afzkl.development.libmedia.subtitle.model.StyledCue) cues.getCue(0));
		assertEquals(0xFFFFFFFF, picture.getPixel(0, 0));
		assertEquals(720, ((afzkl.development.libmedia.subtitle.format.VobSubParser) loader
				.getParser()).getVideoWidth());
	}

	@Test
	public void tracksWithAndWithoutCodecDataSurviveAParcel() {
		SubtitleTrack external = new SubtitleTrack();
		external.path = "/v/a.srt";
		SubtitleTrack embedded = new SubtitleTrack();
		embedded.trackType = 10;
		embedded.codecPrivate = new byte[] { 1, 2, 3 };
		embedded.codecId = "S_TEXT/ASS";
		ArrayList<SubtitleTrack> list = new ArrayList<SubtitleTrack>();
		list.add(external);
		list.add(embedded);

		// The list mixes a track with only a path and a track with a codec id and private data, so
		// both shapes must write and read back. setDataPosition(0) rewinds before reading, and
		// recycle is called only after the read.
		Parcel p = Parcel.obtain();
		p.writeTypedList(list);
		p.setDataPosition(0);
		ArrayList<SubtitleTrack> back = p.createTypedArrayList(SubtitleTrack.CREATOR);
		p.recycle();

		assertEquals("/v/a.srt", back.get(0).path);
		assertEquals(10, back.get(1).trackType);
		assertEquals("S_TEXT/ASS", back.get(1).codecId);
		assertEquals(3, back.get(1).codecPrivate.length);
	}
}
