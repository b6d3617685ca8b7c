package afzkl.development.mVideoPlayer.activity;

import java.io.IOException;
import java.net.ServerSocket;

import sites.SiteServer;

/**
 * The stand-in web sites for a test: this machine's SiteServer, set as the HTTP proxy, so the URLs
 * the code builds stay as written and no request leaves the machine.
 */
final class StandInSites {

	static SiteServer start() throws IOException {
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		SiteServer server = SiteServer.start(null, port);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return server;
	}

	static void stop(SiteServer server) {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}
}
