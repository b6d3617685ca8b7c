/*
 * Finds subtitle tracks for a video on a worker thread and reports them back through a Handler.
 * detectTracks resets the shared track list and starts a DetectorThread. That thread checks
 * sibling files named like the video with each extension in SUB_EXTENSIONS, then, for .mkv videos,
 * adds the tracks MKVParser reports, and finally posts the result to the Handler's thread. The
 * static fileToSubtitleTracks reads the first bytes of one file and picks a format from the
 * extension and the content, and it can also be called on its own. Each is* helper tests a byte
 * sample against the text signature of one format.
 */
package afzkl.development.libsubtitle;

import afzkl.development.libmedia.FrameRateRetriever;
import afzkl.development.libsubtitle.SubtitleParser.SubtitleFormat;
import afzkl.development.libsubtitle.parser.MKVParser;
import afzkl.development.libsubtitle.parser.VobSubParser;
import afzkl.development.libsubtitle.vobsub.SubUtils;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.ArrayUtils;

public class SubtitleDetector
{
	/**
	 * Receives the result of a detection run on the thread that created the detector; when a
	 * listener is set, exactly one of these two methods is called per run.
	 */
	public interface SubtitleDetectorListener
	{
		public void onTracksDetected(ArrayList<SubtitleTrack> tracks);

		public void onNoTracksDetected();
	}

	/**
	 * Does all file access off the caller's thread and appends into the outer mTracks field, which
	 * detectTracks replaced just before starting it.
	 */
	private class DetectorThread extends Thread
	{
		private String videoPath;

		public DetectorThread(String videoPath)
		{
			this.videoPath = videoPath;
		}

		@Override
		public void run()
		{
			// Run the detections
			File video = new File(videoPath);

			// A missing video still posts a result, so the listener gets onNoTracksDetected rather
			// than no call at all.
			if (video.exists())
			{
				// External files are added before internal MKV tracks, so they come first in the
				// reported list.
				detectExternalSubtitles(video);

				if (videoPath.toLowerCase().endsWith(".mkv"))
				{
					// Internal MKV subtitles
					detectMkvSubtitles(video);
				}
			}

			postResult();
		}

		private void detectExternalSubtitles(File video)
		{
			String path = video.getParent();
			// Sibling names come from the video name without its last extension, e.g. movie.mkv is
			// checked as movie.srt, movie.ssa and so on in the video's directory.
			String fileName = stripExtension(video.getName());

			for (String ext : SUB_EXTENSIONS)
			{
				File subtitleFile = new File(path, fileName + "." + ext);

				// Ignore idx files, we'll handle them from the sub
				// file. VobSub will require both .sub and .idx
				if (!ext.equals("idx"))
					mTracks.addAll(fileToSubtitleTracks(subtitleFile.getPath(),
							video.getPath()));
			}
		}

		private void detectMkvSubtitles(File video)
		{
			MKVParser parser = new MKVParser(video.getPath());

			ArrayList<SubtitleTrack> tracks = parser.getSubtitleTracks();

			// MKVParser is built from the path and its tracks get the video path here, which later
			// parsing of these tracks uses.
			for (SubtitleTrack t : tracks)
				t.videoPath = video.getPath();

			mTracks.addAll(tracks);
		}

		private void postResult()
		{
			// mHandler belongs to the thread that constructed the detector, so the listener runs
			// there and not on this worker thread.
			mHandler.post(new Runnable() {

				@Override
				public void run()
				{
					if (mListener != null)
					{
						// The list passed to onTracksDetected is the mTracks field itself, not a
						// copy taken at this point.
						if (mTracks == null || mTracks.isEmpty())
							mListener.onNoTracksDetected();
						else
							mListener.onTracksDetected(mTracks);
					}
				}
			});
		}
	}

	/**
	 * Order in which external files are checked; idx is listed but skipped by
	 * detectExternalSubtitles, because the sub file's branch finds its idx partner.
	 */
	public static final String[] SUB_EXTENSIONS = { "srt", "ssa", "ass", "sub",
			"txt", "mpl", "psb", "smi", "sami", "idx" };

	private SubtitleDetectorListener mListener;
	private ArrayList<SubtitleTrack> mTracks;
	private Handler mHandler;

	/**
	 * new Handler() binds to the Looper of the calling thread, so the detector has to be created
	 * on a thread that has one, such as the main thread.
	 */
	public SubtitleDetector(SubtitleDetectorListener listener)
	{
		this.mListener = listener;
		this.mHandler = new Handler();
	}

	public void detectTracks(String videoPath)
	{
		// Each call replaces mTracks; a running DetectorThread reads the field rather than holding
		// its own list, so it adds to whichever list is current.
		mTracks = new ArrayList<SubtitleTrack>();

		new DetectorThread(videoPath).start();
	}

	/**
	 * Returns zero or one track for most formats, or one track per usable id line for VobSub; a
	 * missing file or unmatched content gives an empty list. The extension only selects which
	 * checks run, the content sample decides the format, and every non-VobSub match is marked
	 * defaultTrack.
	 */
	public static ArrayList<SubtitleTrack> fileToSubtitleTracks(
			String subtitlePath, String videoPath)
	{
		File subtitleFile = new File(subtitlePath);
		String ext = getExtension(subtitlePath);
		ArrayList<SubtitleTrack> tracks = new ArrayList<SubtitleTrack>();

		if (subtitleFile.exists())
		{
			// Only the first 500 bytes, or the whole file if it is shorter, are checked, so a
			// signature has to appear near the start.
			byte[] data = readChunk(subtitleFile.getPath(), 500);

			SubtitleTrack track = new SubtitleTrack();
			track.videoPath = videoPath;
			track.subtitlePath = subtitlePath;

			// SubRip
			if (ext.equalsIgnoreCase("srt"))
			{
				if (isSubRip(data))
				{
					track.defaultTrack = true;
					track.subtitleFormat = SubtitleFormat.SubRip;
					tracks.add(track);
				}
			}
			// SubStationAlpha | AdvancedSubStationAlpha
			else if (ext.equalsIgnoreCase("ssa") || ext.equalsIgnoreCase("ass"))
			{
				// The v4.00+ check runs first because ASS text also passes the plain check:
				// ScriptType: v4.00+ contains ScriptType: v4.00.
				if (isAdvancedSubStationAlpha(data))
				{
					track.defaultTrack = true;
					track.subtitleFormat = SubtitleFormat.AdvancedSubStationAlpha;
					tracks.add(track);
				}
				else if (isSubStationAlpha(data))
				{
					track.defaultTrack = true;
					track.subtitleFormat = SubtitleFormat.SubStationAlpha;
					tracks.add(track);
				}
			}
			// MPL2
			else if (ext.equalsIgnoreCase("mpl"))
			{
				if (isMPL2(data))
				{
					track.defaultTrack = true;
					track.subtitleFormat = SubtitleFormat.MPL2;
					tracks.add(track);
				}
			}
			// PowerDivX
			else if (ext.equalsIgnoreCase("psb"))
			{
				if (isPowerDivX(data))
				{
					track.defaultTrack = true;
					track.subtitleFormat = SubtitleFormat.PowerDivX;
					tracks.add(track);
				}
			}
			// SAMI
			else if (ext.equalsIgnoreCase("smi")
					|| ext.equalsIgnoreCase("sami"))
			{
				if (isSAMI(data))
				{
					track.defaultTrack = true;
					track.subtitleFormat = SubtitleFormat.SAMI;
					tracks.add(track);
				}
			}
			// VobSub
			else if (ext.equalsIgnoreCase("idx")
					|| (ext.equalsIgnoreCase("sub") && new File(
							subtitleFile.getParent(), stripExtension(subtitleFile
											.getName()) + ".idx").exists()))
			{
				// Both extensions lead here, and both names are rebuilt so that idxFile and
				// subFile always form a matching pair, e.g. film.idx gives film.sub and film.sub
				// gives film.idx. A .sub with an idx partner is taken as VobSub here and never
				// reaches the MicroDVD or SubViewer checks below.
				File idxFile = new File(subtitleFile.getParent(),
						stripExtension(subtitleFile.getName()) + ".idx");
				File subFile = new File(idxFile.getParent(),
						stripExtension(idxFile.getName()) + ".sub");

				if (subFile.exists())
				{
					// The binary .sub file is matched on its first four bytes against
					// VobSubParser's pack header; the 500-byte text sample is not used for VobSub.
					byte[] data1 = readChunk(subFile.getPath(), 50);

					// Check we actually have a vobsub file
					if (isSUBIDX(data1))
					{
						// Make a track for each id entry of the idx file
						try
						{
							// Stays 0 unless a non-negative langidx line appears before the id
							// lines.
							int defaultLangIdx = 0;

							BufferedReader in = new BufferedReader(
									new FileReader(idxFile.getPath()));
							try
							{

							int width = 0;
							int height = 0;

							String s;
							// Keys take effect in file order: each id track gets the size and
							// langidx seen so far, so values that appear later in the file do not
							// reach earlier tracks.
							while ((s = in.readLine()) != null)
							{
								s = s.trim();

								if (s.length() < 1 || s.charAt(0) == '#')
									continue;

								int pos = s.indexOf(':');

								// A line needs a colon with at least one character after it; other
								// lines are skipped.
								if (pos != -1 && s.length() - pos > 1)
								{
									String key = s.substring(0, pos).trim();
									String val = s.substring(pos + 1).trim();

									if (key.equalsIgnoreCase("size"))
									{
										// e.g. size: 720x576 gives width 720 and height 576.
										pos = val.indexOf('x');
										width = SubUtils.getInt(val.substring(
												0, pos));
										height = SubUtils.getInt(val
												.substring(pos + 1));
									}
									else if (key.equalsIgnoreCase("langidx"))
									{
										int index = SubUtils.getInt(val);
										if (index >= 0)
											defaultLangIdx = index;
									}
									else if (key.equalsIgnoreCase("id"))
									{
										SubtitleTrack idxTrack = new SubtitleTrack();
										idxTrack.videoPath = videoPath;
										idxTrack.subtitlePath = idxFile.getPath();
										idxTrack.subtitleFormat = SubtitleFormat.VobSub;

										// e.g. the line id: en, index: 0 gives val en, index: 0
										// and lang en; only two-letter codes produce a track.
										String lang = val;

										pos = val.indexOf(',');
										if (pos > 0)
											lang = val.substring(0, pos).trim();

										if (lang.length() == 2)
										{
											idxTrack.languageCode = lang;
											idxTrack.originalWidth = width;
											idxTrack.originalHeight = height;

											// In that example the last colon splits val into key
											// en, index and val 0, so trackNr is 0 and the track
											// is the default when langidx is 0.
											pos = val.lastIndexOf(':');
											if (pos != -1
													&& s.length() - pos > 1)
											{
												key = val.substring(0, pos)
														.trim();
												val = val.substring(pos + 1)
														.trim();

												if (key.equalsIgnoreCase("index"))
													continue;

												idxTrack.trackNr = (short) SubUtils
														.getInt(val);
												idxTrack.defaultTrack = idxTrack.trackNr == defaultLangIdx;

												tracks.add(idxTrack);
											}
										}
									}
								}
							}
							}
							finally
							{
								// Closing in finally releases the reader even when a line fails;
								// any exception ends the loop and keeps the tracks already added.
								in.close();
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}
			// Micro DVD | SubViewer
			else if (ext.equalsIgnoreCase("sub"))
			{
				// Reached only for .sub files without an idx partner; MicroDVD is tested before
				// SubViewer.
				if (isMicroDVD(data))
				{
					track.defaultTrack = true;
					track.subtitleFormat = SubtitleFormat.MicroDVD;

					// Attempt to parse a frame rate from the beginning line
					// if available
					double fps = tryParseMicroDVDFramerate(data);

					// No success, retrieve from video file
					if (fps == -1)
						fps = FrameRateRetriever.retrieveFrameRate(new File(
								videoPath));

					// -1 means neither the first subtitle line nor the video gave a rate, so
					// track.fps keeps its initial value.
					if (fps != -1)
						track.fps = fps;

					tracks.add(track);
				}
				else if (isSubViewer(data))
				{
					track.defaultTrack = true;
					track.subtitleFormat = SubtitleFormat.SubViewer;
					tracks.add(track);
				}
			}
			// Micro DVD | MPL2 | TMPlayer | PowerDivX
			else if (ext.equalsIgnoreCase("txt"))
			{
				// The first check that matches wins, in the order MicroDVD, MPL2, TMPlayer,
				// PowerDivX.
				if (isMicroDVD(data))
				{
					track.defaultTrack = true;
					track.subtitleFormat = SubtitleFormat.MicroDVD;

					// Attempt to parse a frame rate from the beginning line
					// if available
					double fps = tryParseMicroDVDFramerate(data);

					// No success, retrieve from video file
					if (fps == -1)
						fps = FrameRateRetriever.retrieveFrameRate(new File(
								videoPath));

					if (fps != -1)
						track.fps = fps;

					tracks.add(track);
				}
				else if (isMPL2(data))
				{
					track.defaultTrack = true;
					track.subtitleFormat = SubtitleFormat.MPL2;
					tracks.add(track);
				}
				else if (isSimpleTime(data))
				{
					track.defaultTrack = true;
					track.subtitleFormat = SubtitleFormat.TMPlayer;
					tracks.add(track);
				}
				else if (isPowerDivX(data))
				{
					track.defaultTrack = true;
					track.subtitleFormat = SubtitleFormat.PowerDivX;
					tracks.add(track);
				}
			}
		}

		return tracks;
	}

	/**
	 * Looks for one SRT timing line, such as 00:00:01,500 --> 00:00:04,000, anywhere in the
	 * sample.
	 */
	private static boolean isSubRip(byte[] data)
	{
		Pattern p = Pattern
				.compile("(\\d+):(\\d+):(\\d+)(,|.)(\\d+) +--> +(\\d+):(\\d+):(\\d+)(,|.)(\\d+)");
		Matcher m = p.matcher(new String(data));
		return m.find();
	}

	private static boolean isSubStationAlpha(byte[] data)
	{
		String sub = new String(data);
		return sub.contains("ScriptType: v4.00")
				|| sub.contains("[V4 Styles]");
	}

	private static boolean isAdvancedSubStationAlpha(byte[] data)
	{
		String sub = new String(data);
		return sub.contains("ScriptType: v4.00+")
				|| sub.contains("[V4+ Styles]");
	}

	/**
	 * Matches a {start}{end}text line such as {10}{50}Hello.
	 */
	private static boolean isMicroDVD(byte[] data)
	{
		String sub = new String(data);
		Pattern p = Pattern.compile("\\{(\\d+)\\}\\{(\\d+)\\}(.*)");

		Matcher m = p.matcher(sub);
		return m.find();
	}

	/**
	 * DOTALL lets the match run from the [SUBTITLE] tag across line breaks to the first start,end
	 * time pair.
	 */
	private static boolean isSubViewer(byte[] data)
	{
		String sub = new String(data);
		Pattern p = Pattern
				.compile(
						"\\[SUBTITLE\\](.*?)(\\d+:\\d+:\\d+\\.\\d+),(\\d+:\\d+:\\d+\\.\\d+)",
						Pattern.DOTALL);

		Matcher m = p.matcher(sub);
		return m.find();
	}

	/**
	 * Same shape as MicroDVD but with square brackets, e.g. [10][50]Hello.
	 */
	private static boolean isMPL2(byte[] data)
	{
		String sub = new String(data);
		Pattern p = Pattern.compile("\\[(\\d+)\\]\\[(\\d+)\\](.*)");

		Matcher m = p.matcher(sub);
		return m.find();
	}

	/**
	 * Matches {h:mm:ss}{h:mm:ss}text with a single-digit hour.
	 */
	private static boolean isPowerDivX(byte[] data)
	{
		String sub = new String(data);
		Pattern p = Pattern.compile("\\{\\d:\\d+:\\d+\\}\\{\\d:\\d+:\\d+\\}(.*)");

		Matcher m = p.matcher(sub);
		return m.find();
	}

	/**
	 * Leading whitespace and letter case are ignored, but <SAMI> has to open the sample.
	 */
	private static boolean isSAMI(byte[] data)
	{
		String sub = new String(data);
		return sub.trim().toUpperCase().startsWith("<SAMI>");
	}

	/**
	 * Matches any h:m:s time followed by the rest of the line, e.g. 0:01:02:Hello.
	 */
	private static boolean isSimpleTime(byte[] data)
	{
		String sub = new String(data);
		Pattern p = Pattern.compile("(\\d+:\\d+:\\d+)(.*)");

		Matcher m = p.matcher(sub);
		return m.find();
	}
	
	/**
	 * A sample shorter than four bytes gives a shorter subarray, so it never equals the header.
	 */
	private static boolean isSUBIDX(byte[] data)
	{
		byte[] header = ArrayUtils.subarray(data, 0, 4);
		return Arrays.equals(ArrayUtils.subarray(VobSubParser.packHeader, 0,
				4), header);
	}

	private static byte[] readChunk(String file, int numBytes)
	{
		// Read at most numBytes, or the whole file if it is smaller
		long length = new File(file).length();

		// The buffer size is min(length, numBytes): a 120-byte file gives 120 bytes, and a
		// 2000-byte file gives numBytes.
		byte[] data = new byte[length < numBytes ? (int) length : numBytes];

		try
		{
			FileInputStream fstream = new FileInputStream(file);
			// A single read may fill less than the whole buffer; any bytes not read, or the whole
			// buffer on failure, stay zero.
			fstream.read(data);
			fstream.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * Reads a rate from the text of the first {a}{b} line, e.g. {1}{1}23.976 gives 23.976; no
	 * match or non-numeric text throws inside the try and leaves -1.
	 */
	private static float tryParseMicroDVDFramerate(byte[] data)
	{
		float rate = -1.0f;
		String sub = new String(data);
		Pattern p = Pattern.compile("\\{(\\d+)\\}\\{(\\d+)\\}(.*)");
		Matcher m = p.matcher(sub);

		try
		{
			m.find();

			String frame = m.group(3);
			rate = Float.parseFloat(frame.trim());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return rate;
	}

	/**
	 * Only the last extension is removed, e.g. film.en.srt becomes film.en.
	 */
	private static String stripExtension(String fileName)
	{
		if (fileName.contains("."))
			return fileName.substring(0, fileName.lastIndexOf("."));
		return fileName;
	}

	/**
	 * Returns the text after the last dot, or an empty string when there is no dot, which matches
	 * no branch in fileToSubtitleTracks.
	 */
	private static String getExtension(String fileName)
	{
		if (fileName.contains("."))
			return fileName.substring(fileName.lastIndexOf(".") + 1);
		return "";
	}
}
