package afzkl.development.libmedia.mkv.ebml;

import java.io.UnsupportedEncodingException;

/**
 * An ASCII or UTF-8 string; trailing zero bytes are padding and are dropped.
 */
public class StringElement extends Element {

	public StringElement(long id) {
		super(id);
	}

	public String getValue() {
		if (data == null)
			return null;
		int len = data.length;
		while (len > 0 && data[len - 1] == 0)
			len--;
		try {
			return new String(data, 0, len, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(data, 0, len);
		}
	}
}
