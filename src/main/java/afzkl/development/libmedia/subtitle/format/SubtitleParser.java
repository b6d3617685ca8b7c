package afzkl.development.libmedia.subtitle.format;

import afzkl.development.libmedia.subtitle.SubtitleLoader;
import afzkl.development.libmedia.subtitle.TimeRange;

import android.os.Handler;
import android.util.Log;

import org.apache.commons.io.FileUtils;
import org.mozilla.universalchardet.UniversalDetector;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Base for the format parsers. A subclass implements parse(), which runs on a ParseThread, and
 * reports through postCue, postError and postCompletion. All reports are delivered on the thread
 * that called start.
 */
public abstract class SubtitleParser {

	/** Receives the parsed cues, errors and the completion notice */
	protected SubtitleLoader source;

	/** Posts the notifications to the thread that started the parsing */
	protected Handler handler;

	/**
	 * Set by cancel(), possibly from another thread. Parsers check it before each cue, and the
	 * completion notice passes it on to the loader.
	 */
	protected volatile boolean cancelled = false;

	/**
	 * null or "Auto Detect" means the charset is detected from the file bytes. After readFile it
	 * holds a name the platform supports, or null for the platform default.
	 */
	protected String charsetName = null;

	public SubtitleParser(SubtitleLoader source) {
		this.source = source;
	}

	/**
	 * Returns null when rawBytes is null or the detector reaches no result.
	 */
	private static String detectCharset(byte[] rawBytes) {
		String charset = null;
		if(rawBytes != null) {
			UniversalDetector detector = new UniversalDetector(null);
			detector.handleData(rawBytes, 0, rawBytes.length);
			detector.dataEnd();
			Log.d("libsubtitle", "Detected Charset: " + detector.getDetectedCharset());
			charset = detector.getDetectedCharset();
		}
		return charset;
	}

	protected abstract void parse();

	protected void postCue(TimeRange cue) {
		handler.post(new CueNotifier(this, cue));
	}

	protected void postError(Exception e) {
		handler.post(new ErrorNotifier(this, e));
	}

	public void setCharset(String charset) {
		charsetName = charset;
	}
	
    /**
     * Has a side effect: it may replace charsetName with the detected name, or clear it to null.
     */
    protected byte[] readFile(File file) throws IOException {
        // Read the raw bytes
    	byte[] data = FileUtils.readFileToByteArray(file);

        // Attempt to detect encoding if not specified
        if(charsetName == null || charsetName.equals("Auto Detect")) {
            charsetName = detectCharset(data);
        }

        // Ensure that the charset is supported
        if(charsetName != null && !Charset.isSupported(charsetName)) {
            Log.i("libsubtitle", "The detected charset is not supported: " + charsetName);
            charsetName = null;
        }
        return data;
    }


	/**
	 * The Handler binds to the calling thread, so that thread needs a Looper. The post methods use
	 * handler, so this must run before parsing starts.
	 */
	public void start() {
		handler = new Handler();
		new ParseThread(this).start();
	}
	
	public void cancel() {
		cancelled = true;
	}

	protected void postCompletion() {
		handler.post(new CompletionNotifier(this));
	}
}
