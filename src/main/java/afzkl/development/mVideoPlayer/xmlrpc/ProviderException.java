package afzkl.development.mVideoPlayer.xmlrpc;

/**
 * Thrown by XmlRpcClient (a fault reply, an unreadable reply, a failed connection) and declared by
 * SubtitleApi and the providers. It extends the ProviderException that SubtitleManager declares,
 * so SubtitleManager's callers catch both as one.
 */
public class ProviderException extends
		afzkl.development.mVideoPlayer.exceptions.ProviderException {

	private static final long serialVersionUID = 1L;

	public ProviderException(String message) {
		super(message);
	}

	public ProviderException(String message, Throwable cause) {
		super(message, cause);
	}
}
