/*
 * Runs one subtitle track through the parser for its format and collects the parsed lines in a
 * SubtitleQueue. start builds that parser, passing this object to it, then sets the charset and
 * starts it; onLineParsed, onFinished and onError are the methods through which results come back.
 * Once the queue holds more than DISPLAYER_THRESHOLD lines, the listener receives the queue so
 * display can begin while parsing goes on. onFinished sorts the queue before reporting completion.
 */
package afzkl.development.libsubtitle;

import afzkl.development.libsubtitle.parser.ASSParser;
import afzkl.development.libsubtitle.parser.BaseParser;
import afzkl.development.libsubtitle.parser.MKVParser;
import afzkl.development.libsubtitle.parser.MPL2Parser;
import afzkl.development.libsubtitle.parser.MicroDVDParser;
import afzkl.development.libsubtitle.parser.PowerDivXParser;
import afzkl.development.libsubtitle.parser.SAMIParser;
import afzkl.development.libsubtitle.parser.SSAParser;
import afzkl.development.libsubtitle.parser.SubRipParser;
import afzkl.development.libsubtitle.parser.SubViewerParser;
import afzkl.development.libsubtitle.parser.TMPlayerParser;
import afzkl.development.libsubtitle.parser.VobSubParser;

import android.util.Log;

public class SubtitleParser
{
	public static interface ParserEventListener
	{
		public void onParserFinished(boolean cancelled);

		public void onErrorOccured(Exception e);

		public void onStartDisplayer(SubtitleQueue queue);
	}

	public enum SubtitleFormat
	{
		SubRip, // srt files
		SubStationAlpha, // ssa files
		AdvancedSubStationAlpha, // ass files
		MicroDVD, // sub files
		MPL2, // mpl files
		SubViewer, // SubViewer files
		PowerDivX, // PowerDivX files
		TMPlayer, // TMPlayer
		SAMI, // SAMI
		VobSub, // .sub|.idx VobSub
		InternalMKV, // Internal MKV subtitle
	}

	/**
	 * onStartDisplayer fires once the queue size goes above this value, i.e. when the 11th line is
	 * added.
	 */
	private static final int DISPLAYER_THRESHOLD = 10;

	private ParserEventListener mListener;
	/**
	 * Makes sure onStartDisplayer is sent at most once per SubtitleParser, however many lines
	 * follow.
	 */
	private boolean startDisplayerCalled;

	protected SubtitleTrack mTrack;
	protected SubtitleQueue mQueue;
	protected BaseParser mParser;

	public SubtitleParser(SubtitleTrack track)
	{
		mTrack = track;
		mQueue = new SubtitleQueue();

		startDisplayerCalled = false;
	}

	public void setParserEventListener(ParserEventListener listener)
	{
		mListener = listener;
	}

	public SubtitleTrack getTrack()
	{
		return mTrack;
	}

	public void start(String useCharset)
	{
		switch (mTrack.subtitleFormat)
		{
			case SubRip:
				mParser = new SubRipParser(this);
				break;

			case SubStationAlpha:
				mParser = new SSAParser(this);
				break;

			case AdvancedSubStationAlpha:
				mParser = new ASSParser(this);
				break;

			case MicroDVD:
				mParser = new MicroDVDParser(this);
				break;

			case MPL2:
				mParser = new MPL2Parser(this);
				break;

			case SubViewer:
				mParser = new SubViewerParser(this);
				break;

			case PowerDivX:
				mParser = new PowerDivXParser(this);
				break;

			case TMPlayer:
				mParser = new TMPlayerParser(this);
				break;

			case SAMI:
				mParser = new SAMIParser(this);
				break;

			case VobSub:
				mParser = new VobSubParser(this);
				break;

			case InternalMKV:
				mParser = new MKVParser(this);
				break;
		}

		if (mParser != null)
		{
			// The encoding is set before start so the parser uses the requested charset from the
			// beginning.
			mParser.setEncoding(useCharset);
			mParser.start();
		}
	}

	public void cancel()
	{
		if (mParser != null)
			mParser.cancel();
	}

	public BaseParser getSubParser()
	{
		return mParser;
	}

	public void onLineParsed(SubtitleLine line)
	{
		mQueue.addLine(line);

		// We can start displaying our preview at this point.
		if (!startDisplayerCalled && mListener != null
				&& mQueue.size() > DISPLAYER_THRESHOLD)
		{
			// The same queue keeps growing after this call, so the displayer sees lines added
			// later.
			mListener.onStartDisplayer(mQueue);
			startDisplayerCalled = true;
		}
	}

	/**
	 * Sorting by start time happens even after a cancel, since SubtitleQueue.seekTo scans on the
	 * assumption of ascending start times.
	 */
	public void onFinished(boolean cancelled)
	{
		// Make sure we have all subtitles sorted
		mQueue.sort();

		Log.d("libsubtitle", "Subtitle parser is done. Cancelled: "
				+ cancelled);

		// Notify our listener
		if (mListener != null)
			mListener.onParserFinished(cancelled);
	}

	/**
	 * Errors go only to the listener; without one they are dropped.
	 */
	public void onError(Exception e)
	{
		if (mListener != null)
			mListener.onErrorOccured(e);
	}
}
