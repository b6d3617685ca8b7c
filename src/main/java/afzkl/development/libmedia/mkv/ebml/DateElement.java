package afzkl.development.libmedia.mkv.ebml;

import java.util.Date;

/**
 * A signed count of nanoseconds since 2001-01-01T00:00:00 UTC.
 */
public class DateElement extends Element {

	/** 2001-01-01T00:00:00 UTC in milliseconds since 1970 */
	private static final long EPOCH_2001 = 978307200000L;

	public DateElement(long id) {
		super(id);
	}

	public Date getDate() {
		return new Date(EPOCH_2001 + readUnsigned() / 1000000L);
	}
}
