package afzkl.development.mVideoPlayer.imdb;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The https scheme of the IMDb clients: TLS sockets from the platform's default factory, so
 * certificates are checked against the system's trusted authorities.
 */
class SslSocketFactory implements SocketFactory {

	private final SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();

	@Override
	public Socket createSocket() throws IOException {
		return factory.createSocket();
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress,
			int localPort, HttpParams params) throws IOException {
		Socket socket = sock != null ? sock : createSocket();
		if (localAddress != null || localPort > 0)
			socket.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
		socket.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
		socket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
		SSLSocket ssl = (SSLSocket) (socket instanceof SSLSocket ? socket
				: factory.createSocket(socket, host, port, true));
		try {
			// Handshakes, then throws an SSLException when the certificate does not name host.
			new StrictHostnameVerifier().verify(host, ssl);
		} catch (IOException e) {
			ssl.close();
			throw e;
		}
		return ssl;
	}

	@Override
	public boolean isSecure(Socket sock) {
		return sock instanceof SSLSocket;
	}
}
