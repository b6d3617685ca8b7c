/*
 * Receives a loader's cue list once, its errors, and the end of loading.
 */
package afzkl.development.libmedia.subtitle;

public interface LoadListener
{
    public void onParsed(CueList cues);

    public void onError(Exception e);

    public void onFinished(boolean cancelled);
}
