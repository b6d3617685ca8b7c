/*
 * Turns a subtitle track into SubtitleBlock entries appended to a caller's list. For local or
 * online tracks, parseSubtitle gets decoded text from readSubtitleToString. detectSubtitleFormat
 * then picks a format from the file extension plus a content sample, and a matching BaseParser
 * subclass fills the list. MKV-embedded tracks go straight to MkvSubtitleParser. The active parser
 * is kept in mParser so cancel can stop it from another thread. MicroDVD needs a framerate, taken
 * from setFramerate, from the first cue, or from a listener callback followed by polling.
 */
package afzkl.development.mVideoPlayer.subtitle;

import afzkl.development.mVideoPlayer.ebml.io.FileDataSource;
import afzkl.development.mVideoPlayer.ebml.matroska.SubtitleTrack;
import afzkl.development.mVideoPlayer.subtitle.parsers.AdvancedSubStationAlphaParser;
import afzkl.development.mVideoPlayer.subtitle.parsers.MPL2Parser;
import afzkl.development.mVideoPlayer.subtitle.parsers.MicroDVDParser;
import afzkl.development.mVideoPlayer.subtitle.parsers.MkvSubtitleParser;
import afzkl.development.mVideoPlayer.subtitle.parsers.PowerDivXParser;
import afzkl.development.mVideoPlayer.subtitle.parsers.SAMIParser;
import afzkl.development.mVideoPlayer.subtitle.parsers.SubRipParser;
import afzkl.development.mVideoPlayer.subtitle.parsers.SubStationAlphaParser;
import afzkl.development.mVideoPlayer.subtitle.parsers.SubViewerParser;
import afzkl.development.mVideoPlayer.subtitle.parsers.TMPlayerParser;

import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.mozilla.universalchardet.UniversalDetector;

public class SubtitleParser {
	private static final String TAG = "mVideoPlayer";
	/**
	 * SubtitleDetector probes these extensions in this order next to a video URL and keeps the
	 * first one that answers.
	 */
	public static final String[] SUB_EXTENSIONS = new String[]{"srt", "ssa", "ass", "sub", "txt", "mpl", "psb", "smi", "sami"};
	private BaseParser mParser;
	/**
	 * Zero means unknown. It is volatile because setFramerate may run on another thread while
	 * parseSubtitle polls it in the MicroDVD wait loop.
	 */
	private volatile float mFramerate = 0.0f;
	private OnEventListener mEventListener;
	/**
	 * Read by the MicroDVD wait loop, so cancel from another thread ends that wait.
	 */
	private volatile boolean isCancelled = false;
	private static enum SubtitleFormat {
		SubRip,
		SubStationAlpha,
		AdvancedSubStationAlpha,
		MicroDVD,
		MPL2,
		SubViewer,
		PowerDivX,
		TMPlayer,
		SAMI
	}
	
	public interface OnEventListener {
		void onGetFramerate();
	}
	
	/**
	 * mParser is null until a format has been chosen, so only the flag is set then.
	 */
	public void cancel() {
		if (mParser != null) 
			mParser.cancel();
		isCancelled = true;
	}
	
	public void setFramerate(float framerate) {
		mFramerate = framerate;
	}
	
	public void setEventListener(OnEventListener listener) {
		mEventListener = listener;
	}
	
	/**
	 * Returns the chosen parser's result. It returns false when no format is detected, the track
	 * type is unknown, a MicroDVD framerate cannot be obtained without a listener, or the wait is
	 * cancelled.
	 */
	public boolean parseSubtitle(SubtitleTrack mTrack, ArrayList<SubtitleBlock> mList, String encoding) {
		String mSubtitle = null;
		SubtitleFormat mFormat = null;
		// 0: local file, 1: online file, 2: track embedded in an MKV container
		if (mTrack.mSubtitleType == 0 || mTrack.mSubtitleType == 1) {
			mSubtitle = readSubtitleToString(mTrack, encoding);
			String mExt = FilenameUtils.getExtension(mTrack.mSubtitlePath);
			if (mSubtitle != null) {
				// Only the first 1000 characters are checked, so format markers appearing later
				// are not seen.
				mFormat = detectSubtitleFormat((mSubtitle.length() > 1000 ? mSubtitle.substring(0, 1000) : mSubtitle), mExt);
			}
		} else if (mTrack.mSubtitleType == 2) {
			FileDataSource iFS = null;
			try {
				iFS = new FileDataSource( mTrack.mVideoPath );
			}
			catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}

			// For type 2, no text decoding or format detection runs; parseMkv reads the embedded
			// track itself.
			mParser = new MkvSubtitleParser( iFS );
			return ((MkvSubtitleParser)mParser).parseMkv( mTrack, mList );
		}

		// Reached when the subtitle type is neither 0 nor 1 or when no test matched the sample;
		// control falls to the final return false.
		if (mFormat == null) {
			android.util.Log.w(TAG, "Could not detect subtitle format.\n\n" + mSubtitle);
		} else switch (mFormat) {
		case SubRip: {
			android.util.Log.d(TAG, "SubtitleParser: Detected format is SubRip");
			mParser = new SubRipParser();
			return mParser.parse(mSubtitle, mList);
		}
		case SubStationAlpha: {
			android.util.Log.d(TAG, "SubtitleParser: Detected format is Sub Station Alpha");
			mParser = new SubStationAlphaParser();
			return mParser.parse(mSubtitle, mList);
		}
		case AdvancedSubStationAlpha: {
			android.util.Log.d(TAG, "SubtitleParser: Detected format is Advanced Sub Station Alpha");
			mParser = new AdvancedSubStationAlphaParser();
			return mParser.parse(mSubtitle, mList);
		}
		case MicroDVD: {
			android.util.Log.d(TAG, "SubtitleParser: Detected format is MicroDVD");
			// A framerate already set through setFramerate takes precedence. Otherwise only the
			// first 100 characters are searched for a rate in the first cue.
			if (mFramerate == 0)
				mFramerate = tryParseMicroDVDFramerate(mSubtitle.length() > 100 ? mSubtitle.substring(0, 100) : mSubtitle);
			if (mFramerate == 0) {
				// Without a listener, the break leads to the final return false.
				if (mEventListener == null)
					break;
				// Ask the listener for a framerate and wait until one is set or parsing is cancelled.
				mEventListener.onGetFramerate();
				// The calling thread blocks here, polling every 500 ms. setFramerate or cancel
				// must therefore come from another thread, or this loop never ends.
				while (mFramerate == 0) {
					if (isCancelled)
						return false;
					SystemClock.sleep(500);
				}
			}
			// The parser receives the framerate as fixed at this point.
			mParser = new MicroDVDParser(mFramerate);
			return mParser.parse(mSubtitle, mList);
		}
		case MPL2: {
			android.util.Log.d(TAG, "SubtitleParser: Detected format is MPL2");
			mParser = new MPL2Parser();
			return mParser.parse(mSubtitle, mList);
		}
		case SubViewer: {
			android.util.Log.d(TAG, "SubtitleParser: Detected format is SubViewer");
			mParser = new SubViewerParser();
			return mParser.parse(mSubtitle, mList);
		}
		case PowerDivX: {
			android.util.Log.d(TAG, "SubtitleParser: Detected format is PowerDivX");
			mParser = new PowerDivXParser();
			return mParser.parse(mSubtitle, mList);
		}
		case TMPlayer: {
			android.util.Log.d(TAG, "SubtitleParser: Detected format is TMPlayer");
			mParser = new TMPlayerParser();
			return mParser.parse(mSubtitle, mList);
		}
		case SAMI:
			android.util.Log.d(TAG, "SubtitleParser: Detected format is SAMI");
			mParser = new SAMIParser();
			return mParser.parse(mSubtitle, mList);
		}
		return false;
	}
	
	/**
	 * Returns the decoded text, or an empty string when reading fails. With null bytes, new String
	 * throws, and the catch below leaves mSubtitle empty. encoding must be non-null: either a
	 * charset name or "Auto Detect".
	 */
	public String readSubtitleToString(SubtitleTrack mTrack, String encoding) {
		byte[] subAsBinary = null;
		android.util.Log.d(TAG, "SubtitleParser: Sub Path: " + mTrack.mSubtitlePath);

		if (mTrack.mSubtitleType == 0) {
			try {
				subAsBinary = FileUtils.readFileToByteArray(new File(mTrack.mSubtitlePath));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} else if (mTrack.mSubtitleType == 1) {
			InputStream in = null;
			try {
				in = new URL(mTrack.mSubtitlePath).openStream();
				subAsBinary = IOUtils.toByteArray(in);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// closeQuietly also copes with in still being null when openStream failed.
				IOUtils.closeQuietly(in);
			}
		}
		String mSubtitle = "";

		// Detect encoding
		if (encoding.equals("Auto Detect")) encoding = detectEncoding(subAsBinary);
		// A null result from detection and an unsupported charset both end up decoded with the
		// platform default charset.
		if (encoding != null && !Charset.isSupported(encoding)) {
			android.util.Log.i(TAG, "The detected charset is not supported: " + encoding);
			encoding = null;
		}

		// Read to string
		try {
			if (encoding == null) mSubtitle = new String(subAsBinary);
			else mSubtitle = new String(subAsBinary, encoding);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mSubtitle;
	}
	
	private String detectEncoding(byte[] data) {
		// Null data yields null, which the caller treats as "use the default charset".
		if (data == null) return null;
		UniversalDetector detector = new UniversalDetector(null);

	    detector.handleData(data, 0, data.length);

	    // dataEnd must come before getDetectedCharset. The result stays null if the detector could
	    // not decide.
	    detector.dataEnd();

	    String charset = detector.getDetectedCharset();
	    android.util.Log.d(TAG, "Detected Charset: " + charset);
	    return detector.getDetectedCharset();
	}


	// Detects the format from the file extension and a sample of the content.
	private static SubtitleFormat detectSubtitleFormat(String mSubtitle, String mExt)
	{
		// The extension selects which content tests run, and an unlisted extension returns null.
		// Within a branch, the first test that passes wins.
		if (mExt.equalsIgnoreCase("srt")) {
			if (isSubRip(mSubtitle)) return SubtitleFormat.SubRip;
		} else if (mExt.equalsIgnoreCase("ssa") || mExt.equalsIgnoreCase("ass")) {
			// The advanced test runs first because "ScriptType: v4.00+" also contains "ScriptType:
			// v4.00", so isSubStationAlpha alone would accept advanced files too.
			if (isAdvancedSubStationAlpha(mSubtitle)) return SubtitleFormat.AdvancedSubStationAlpha;
			if (isSubStationAlpha(mSubtitle)) return SubtitleFormat.SubStationAlpha;
		} else if (mExt.equalsIgnoreCase("sub")) {
			if (isMicroDVD(mSubtitle)) return SubtitleFormat.MicroDVD;
			if (isSubViewer(mSubtitle)) return SubtitleFormat.SubViewer;
		} else if (mExt.equalsIgnoreCase("mpl")) {
			if (isMPL2(mSubtitle)) return SubtitleFormat.MPL2;
		} else if (mExt.equalsIgnoreCase("psb")) {
			if (isPowerDivX(mSubtitle)) return SubtitleFormat.PowerDivX;
		} else if (mExt.equalsIgnoreCase("smi") || mExt.equalsIgnoreCase("sami")) {
			if (isSAMI(mSubtitle)) return SubtitleFormat.SAMI;
		} else if (mExt.equalsIgnoreCase("txt")) {
			if (isMicroDVD(mSubtitle)) return SubtitleFormat.MicroDVD;
			if (isMPL2(mSubtitle)) return SubtitleFormat.MPL2;
			if (isSimpleTime(mSubtitle)) return SubtitleFormat.TMPlayer;
			if (isPowerDivX(mSubtitle)) return SubtitleFormat.PowerDivX;
		}
		return null;
	}
	
	public static boolean isSubRip(String sub) {
		// Matches, for example, "00:00:01,500 --> 00:00:04,000". The unescaped dot in (,|.) lets
		// any single character separate seconds from fractions.
		Pattern pattern = Pattern.compile("(\\d+):(\\d+):(\\d+)(,|.)(\\d+) +--> +(\\d+):(\\d+):(\\d+)(,|.)(\\d+)");
		Matcher matcher = pattern.matcher(sub);
		
		return matcher.find();
	}

	public static boolean isSubStationAlpha(String sub) {		
		return sub.contains("ScriptType: v4.00") || sub.contains("[V4 Styles]");
	}

	public static boolean isAdvancedSubStationAlpha(String sub) {		
		return sub.contains("ScriptType: v4.00+") || sub.contains("[V4+ Styles]");
	}

	public static boolean isMicroDVD(String sub) {
		// Matches frame-numbered lines such as "{10}{50}Hello".
		Pattern pattern = Pattern.compile("\\{(\\d+)\\}\\{(\\d+)\\}(.*)");
		Matcher matcher = pattern.matcher(sub);
		
		return matcher.find();
	}

	public static boolean isSubViewer(String sub) {
		// DOTALL lets the [SUBTITLE] header and the first "00:00:01.00,00:00:04.00" timing pair be
		// separated by line breaks.
		Pattern pattern = Pattern.compile("\\[SUBTITLE\\](.*?)(\\d+:\\d+:\\d+\\.\\d+),(\\d+:\\d+:\\d+\\.\\d+)", Pattern.DOTALL);
		Matcher matcher = pattern.matcher(sub);
		
		return matcher.find();
	}
	
	public static boolean isMPL2(String sub) {
		// Matches lines such as "[10][50]Hello".
		Pattern pattern = Pattern.compile("\\[(\\d+)\\]\\[(\\d+)\\](.*)");
		Matcher matcher = pattern.matcher(sub);
		
		return matcher.find();		
	}

	public static boolean isPowerDivX(String sub) {
		// Matches lines such as "{0:00:10}{0:00:15}Hello", with a single-digit hour field.
		Pattern pattern = Pattern.compile("\\{\\d:\\d+:\\d+\\}\\{\\d:\\d+:\\d+\\}(.*)");
		Matcher matcher = pattern.matcher(sub);
		
		return matcher.find();	
	}

	public static boolean isSimpleTime(String sub) {
		// Any h:m:s run anywhere in the sample passes, for example "00:01:02:Hello".
		Pattern pattern = Pattern.compile("(\\d+:\\d+:\\d+)(.*)");
		Matcher matcher = pattern.matcher(sub);
		
		return matcher.find();		
	}
	
	public static boolean isSAMI(String sub) {
		// Leading whitespace is trimmed and case ignored, so "  <sami>" also passes.
		return sub.trim().toUpperCase().startsWith("<SAMI>");
	}

	//Attempt to parse the framerate from a MicroDVD subtitle.
	public static float tryParseMicroDVDFramerate(String sub) {
		// The framerate is read from the text of the first MicroDVD cue.
		Pattern pattern = Pattern.compile("\\{(\\d+)\\}\\{(\\d+)\\}(.*)");
		Matcher matcher = pattern.matcher(sub);
		float rate = 0.0f;
		try {
			matcher.find();
			String frame = matcher.group(3);
			// For example, "{1}{1}23.976" gives 23.976. Non-numeric text such as "{1}{1}Hello"
			// throws NumberFormatException, and no match at all makes group throw. Both exceptions
			// are caught, leaving the rate at 0.
			rate = Float.parseFloat(frame.trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rate;
	}
}
