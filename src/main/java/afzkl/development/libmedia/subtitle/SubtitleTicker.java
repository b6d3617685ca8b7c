package afzkl.development.libmedia.subtitle;

import afzkl.development.libmedia.subtitle.format.VobSubParser;
import afzkl.development.libmedia.subtitle.model.StyledCue;

import android.text.Editable;
import android.text.Html;

/**
 * Reschedules itself on view.handler. Each run compares playback time with the displayer cursor,
 * then redraws, moves the cursor one cue, or waits.
 */
class SubtitleTicker implements Runnable
{
    final SubtitleView view;
    private int lastIndex;

    SubtitleTicker(SubtitleView view)
    {
        this.view = view;
        lastIndex = -1;
    }

    public void run()
    {
        if (view.displayer == null)
            return;

        int time = view.mediaPlayer.getCurrentPosition();

        if (view.displayer.contains(time))
        {
            // Redraws when the cursor changed, when nothing is shown (after a seek, a new track or
            // an offset change the cursor may be back on the last drawn index), and on every tick
            // during an overlap so the next cue appears once its start is reached.
            if (lastIndex != view.displayer.getIndex() || view.displayer.hasOverlap()
                    || (view.text == null && view.bitmap == null))
            {
                lastIndex = view.displayer.getIndex();
                TimeRange cue = view.displayer.current();

                if (cue instanceof StyledCue)
                {
                    // StyledCue is drawn as a bitmap by the loader's parser, which the cast
                    // requires to be a VobSubParser. If rendering fails, the previous bitmap
                    // stays.
                    VobSubParser parser = (VobSubParser) view.subtitleLoader.getParser();

                    try
                    {
                        view.bitmap = parser.renderCue((StyledCue) cue);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else if (view.displayer.hasOverlap() && time >= view.displayer.nextStart())
                {
                    TimeRange current = view.displayer.current();
                    TimeRange next = view.displayer.getCue(view.displayer.getIndex() + 1);
                    if (next != null)
                        view.text = (Editable) Html.fromHtml(current.text + "<br>" + next.text);
                    else
                        view.text = (Editable) Html.fromHtml(current.text);
                }
                else
                    view.text = (Editable) Html.fromHtml(view.displayer.current().text);

                view.invalidate();
            }

            // Polls every 100 ms during an overlap and every 1 s while over a second remains.
            // Otherwise it waits half the remaining time, e.g. 600 ms left gives 300 ms, and at
            // least 1 ms, so the last millisecond of a cue is not polled without a pause.
            if (view.displayer.hasOverlap())
                view.handler.postDelayed(this, 100);
            else if (view.displayer.currentEnd() - time > 1000)
                view.handler.postDelayed(this, 1000);
            else
                view.handler.postDelayed(this, Math.max(1, (view.displayer.currentEnd() - time) / 2));

            return;
        }
        else if (view.displayer.isAfter(time))
        {
            view.clearText();

            // At the last cue there is nothing further, so it checks again once a second.
            if (!view.displayer.next())
            {
                view.handler.postDelayed(this, 1000);
                return;
            }
        }
        else if (view.displayer.isBefore(time))
        {
            view.clearText();
            view.displayer.previous();
        }
        else
        {
            // Inside a gap between cues nothing is shown (an offset change can move the shown cue
            // ahead), and it polls every 40 ms.
            if (view.text != null || view.bitmap != null)
                view.clearText();
            view.handler.postDelayed(this, 40);
            return;
        }

        // After a cursor move, it runs again at once, walking one cue per post until the cursor
        // matches playback time.
        view.handler.post(this);
        return;
    }
}
