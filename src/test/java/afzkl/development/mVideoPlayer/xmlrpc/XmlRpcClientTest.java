package afzkl.development.mVideoPlayer.xmlrpc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Test;

public class XmlRpcClientTest {

	private HttpServer server;
	private String received;

	private URI serve(final String reply) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			received = IOUtils.toString(exchange.getRequestBody(), "UTF-8");
			byte[] body = reply.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream os = exchange.getResponseBody();
			os.write(body);
			os.close();
		});
		server.start();
		return URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/xml-rpc");
	}

	@After
	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void callEncodesParamsAndDecodesStructsAndArrays() throws Exception {
		URI uri = serve("<?xml version=\"1.0\"?><methodResponse><params><param><value><struct>"
				+ "<member><name>status</name><value><string>200 OK</string></value></member>"
				+ "<member><name>count</name><value><int>2</int></value></member>"
				+ "<member><name>data</name><value><array><data>"
				+ "<value><struct><member><name>id</name><value>a &amp; b</value></member></struct></value>"
				+ "<value><boolean>1</boolean></value>"
				+ "</data></array></value></member>"
				+ "</struct></value></param></params></methodResponse>");

		Map<String, String> query = new HashMap<String, String>();
		query.put("query", "The<Movie>");
		Object reply = new XmlRpcClient(uri).call("SearchSubtitles", "tok", 7,
				Arrays.asList(query));

		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><methodCall>"
				+ "<methodName>SearchSubtitles</methodName><params>"
				+ "<param><value><string>tok</string></value></param>"
				+ "<param><value><int>7</int></value></param>"
				+ "<param><value><array><data><value><struct><member><name>query</name>"
				+ "<value><string>The&lt;Movie&gt;</string></value></member></struct></value>"
				+ "</data></array></value></param></params></methodCall>", received);

		Map<?, ?> map = (Map<?, ?>) reply;
		assertEquals("200 OK", map.get("status"));
		assertEquals(2, map.get("count"));
		Object[] data = (Object[]) map.get("data");
		assertEquals("a & b", ((Map<?, ?>) data[0]).get("id"));
		assertArrayEquals(new Object[] { Boolean.TRUE }, Arrays.copyOfRange(data, 1, 2));
	}

	@Test
	public void faultAndUnreachableHostThrowProviderException() throws Exception {
		URI uri = serve("<methodResponse><fault><value><struct>"
				+ "<member><name>faultCode</name><value><int>401</int></value></member>"
				+ "<member><name>faultString</name><value><string>Unauthorized</string></value></member>"
				+ "</struct></value></fault></methodResponse>");
		try {
			new XmlRpcClient(uri).call("LogIn", "", "");
			fail();
		} catch (ProviderException e) {
			assertTrue(e.getMessage().contains("Unauthorized"));
		}

		server.stop(0);
		server = null;
		try {
			new XmlRpcClient(uri).call("LogIn");
			fail();
		} catch (ProviderException e) {
			assertTrue(e.getCause() instanceof java.io.IOException);
		}
	}
}
