/*
 * Checks that XmlRpcClient turns a refused connection into a ProviderException whose cause is the
 * IOException.
 */
package afzkl.development.mVideoPlayer.xmlrpc;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;

import org.junit.Test;

public class XmlRpcClientTest {

	@Test
	public void unreachableHostThrowsProviderException() throws Exception {
		// Binds a free loopback port and then closes it, so the URL names a port with nothing
		// listening.
		ServerSocket closed = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
		URI uri = URI.create("http://127.0.0.1:" + closed.getLocalPort() + "/xml-rpc");
		closed.close();
		try {
			new XmlRpcClient(uri).call("LogIn");
			fail();
		} catch (ProviderException e) {
			assertTrue(e.getCause() instanceof java.io.IOException);
		}
	}
}
