package afzkl.development.mVideoPlayer.postersearch;

import java.net.URL;
import java.util.EnumMap;

/**
 * One poster of a search result, with an image URL per size.
 */
public class PosterImage {

	public enum Size {
		COVER
	}

	private final String mId;
	private final EnumMap<Size, URL> mImages = new EnumMap<Size, URL>(Size.class);

	public PosterImage(String id) {
		mId = id;
	}

	public void setImage(Size size, URL url) {
		mImages.put(size, url);
	}
}
