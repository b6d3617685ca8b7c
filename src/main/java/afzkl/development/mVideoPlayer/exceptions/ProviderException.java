package afzkl.development.mVideoPlayer.exceptions;

/**
 * A subtitle provider could not answer a search: the site replied with an error or could not
 * be reached.
 */
public class ProviderException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProviderException(String message) {
		super(message);
	}

	public ProviderException(String message, Throwable cause) {
		super(message, cause);
	}
}
