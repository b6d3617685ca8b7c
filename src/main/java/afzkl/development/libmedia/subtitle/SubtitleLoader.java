/*
 * Picks a parser by the track's type code, starts it, and collects the cues it passes back through
 * addCue into one CueList. The listener gets that same list object once through onParsed, either
 * early after more than ten cues or when onParsingDone runs, and then gets onFinished. Because the
 * object is shared, cues added after the early hand-off still show up in the listener's list.
 * setListener has to come before startParsing, or the early hand-off and any errors reach no one.
 */
package afzkl.development.libmedia.subtitle;

import afzkl.development.libmedia.subtitle.format.AssParser;
import afzkl.development.libmedia.subtitle.format.SsaParser;
import afzkl.development.libmedia.subtitle.format.VobSubParser;
import afzkl.development.libmedia.subtitle.format.MicroDvdParser;
import afzkl.development.libmedia.subtitle.format.MkvParser;
import afzkl.development.libmedia.subtitle.format.MplParser;
import afzkl.development.libmedia.subtitle.format.TmPlayerParser;
import afzkl.development.libmedia.subtitle.format.SamiParser;
import afzkl.development.libmedia.subtitle.format.SrtParser;
import afzkl.development.libmedia.subtitle.format.SubViewerParser;
import afzkl.development.libmedia.subtitle.format.SubtitleParser;
import afzkl.development.libmedia.subtitle.format.PowerDivXParser;

import android.util.Log;

public class SubtitleLoader
{
    protected CueList cues;

    protected SubtitleParser parser;

    protected SubtitleTrack track;

    private LoadListener listener;

    /**
     * Makes onParsed fire only once, whether from addCue or from onParsingDone.
     */
    private boolean notified = false;

    public SubtitleLoader(SubtitleTrack track)
    {
        this.track = track;
        this.cues = new CueList();
    }

    public SubtitleTrack getTrack()
    {
        return track;
    }

    public void addCue(TimeRange cue)
    {
        cues.add(cue);

        // Hand the cues to the listener early, once enough of them are loaded
        if (!notified && listener != null && cues.size() > 10)
        {
            listener.onParsed(cues);
            notified = true;
        }
    }

    public void setListener(LoadListener listener)
    {
        this.listener = listener;
    }

    public void notifyError(Exception e)
    {
        if (listener != null)
            listener.onError(e);
    }

    /**
     * rootDir only goes to parser.setCharset here. A trackType with no case leaves parser as it
     * was, which is null on a first call, so nothing starts and the listener is never told.
     */
    public void startParsing(String rootDir)
    {
        switch (track.trackType)
        {
            case 0:

                parser = new SrtParser(this);
                break;

            case 1:

                parser = new SsaParser(this);
                break;

            case 2:

                parser = new AssParser(this);
                break;

            case 3:

                parser = new MicroDvdParser(this);
                break;

            case 4:

                parser = new MplParser(this);
                break;

            case 5:
                
                parser = new SubViewerParser(this);
                break;

            case 6:

                parser = new PowerDivXParser(this);
                break;

            case 7:

                parser = new TmPlayerParser(this);
                break;

            case 8:

                parser = new SamiParser(this);
                break;

            case 9:
                
                parser = new VobSubParser(this);
                break;

            case 10:

                parser = new MkvParser(this);
                break;
        }

        if (parser != null)
        {
            parser.setCharset(rootDir);
            parser.start();
        }
    }

    public void onParsingDone(boolean aborted)
    {
        // Sorting here gives CueList.seek ascending start times for its binary search; a list
        // handed over early from addCue is only sorted at this point.
        cues.sort();
        
        Log.d("libsubtitle", "Subtitle parser is done. Cancelled: " + aborted);

        if (listener != null)
        {
        	// With eleven or fewer cues the list is handed over here, and it may be empty.
        	if(!notified)
            {
            	listener.onParsed(cues);
            	notified = true;
            }
            listener.onFinished(aborted);
        }
    }

    /**
     * Does nothing until startParsing has chosen a parser.
     */
    public void cancel()
    {
        if (parser != null)
            parser.cancel();
    }

	public SubtitleParser getParser() {
		return parser;
	}
}
