package afzkl.development.mVideoPlayer.util;

import android.os.SystemClock;

/**
 * Makes a piece of work last at least a given time: the clock starts when the timer is created,
 * and waitForInterval sleeps for whatever part of the interval is left.
 */
public class DelayTimer {

	/** The interval of createDefault, in milliseconds */
	public static final int DEFAULT_INTERVAL = 500;

	private final long start;
	private final int interval;

	private DelayTimer(int interval) {
		this.interval = interval;
		this.start = SystemClock.uptimeMillis();
	}

	public static DelayTimer createDefault() {
		return new DelayTimer(DEFAULT_INTERVAL);
	}

	public static DelayTimer createWithInterval(int intervalMillis) {
		return new DelayTimer(intervalMillis);
	}

	public void waitForInterval() {
		long left = interval - (SystemClock.uptimeMillis() - start);
		if (left > 0) {
			try {
				Thread.sleep(left);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
