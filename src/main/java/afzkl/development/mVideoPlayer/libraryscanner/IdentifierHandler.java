/*
 * Relays the codes posted by the scan thread and the lookup tasks to whichever listeners the
 * identifier holds when each message is handled, on the handler's looper thread. Each case checks
 * its listener for null at delivery time, so a message that arrives while no listener is set is
 * dropped.
 */
package afzkl.development.mVideoPlayer.libraryscanner;

import android.os.Handler;
import android.os.Message;

class IdentifierHandler extends Handler {

    final MediaIdentifier identifier;

    IdentifierHandler(MediaIdentifier mediaIdentifier) {
        identifier = mediaIdentifier;
    }

    // 0-2 report the library scan, 3-5 a single lookup
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (identifier.identifyListener != null)
                    identifier.identifyListener.onIdentifyStarted();
                break;
            case 2:
                if (identifier.identifyListener != null)
                    identifier.identifyListener.onIdentifyFinished();
                break;
            case 1:
                // arg1 is the 1-based index of the file just handled and arg2 the total file
                // count.
                if (identifier.identifyListener != null)
                    identifier.identifyListener.onIdentifyProgress(msg.arg1, msg.arg2);
                break;
            case 3:
                if (identifier.resultListener != null)
                    identifier.resultListener.onStarted();
                break;
            case 5:
                // A no-match code 5 carries no object, so onError gets null; otherwise msg.obj is
                // the exception from the failing fetch.
                if (identifier.resultListener != null)
                    identifier.resultListener.onError(
                            msg.obj != null ? (Exception) msg.obj : null);
                break;
            case 4:
                if (identifier.resultListener != null)
                    identifier.resultListener.onResult((VideoItem) msg.obj);
                break;
        }
    }
}
