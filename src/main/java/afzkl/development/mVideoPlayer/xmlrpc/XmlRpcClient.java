/*
 * Encodes a method and its arguments as XML with buildRequest and the recursive writeValue,
 * escaping text with escape. It posts that body in one HTTP request and reads the whole reply into
 * memory. Only then does parseResponse turn the bytes into Java values through child, children and
 * the recursive readValue. buildRequest and parseResponse are static and hold no connection state,
 * so they work without the network. The only instance state is the endpoint URI.
 */
package afzkl.development.mVideoPlayer.xmlrpc;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Minimal XML-RPC client: call() posts a methodCall to the endpoint and returns the decoded
 * value of the reply. Parameters: String, Integer/Short/Byte (i4), Long (i8), Double/Float,
 * Boolean, Date, byte[] (base64), Map (struct), List/Collection/Object[] (array), null (nil).
 * Replies decode to the same kinds, a struct to HashMap and an array to Object[]. A fault
 * reply, a failed connection or an unreadable reply throws ProviderException.
 */
public class XmlRpcClient {

	/**
	 * No time zone is written or read. SimpleDateFormat uses the device's default zone both when
	 * sending and when decoding dates.
	 */
	private static final String DATE_FORMAT = "yyyyMMdd'T'HH:mm:ss";

	private final URI uri;

	public XmlRpcClient(URI uri) {
		this.uri = uri;
	}

	public Object call(String method, Object... params) throws ProviderException {
		// The bytes are made before connecting because fixed-length streaming needs the byte
		// count, not the character count. UTF-8 matches both the XML prolog and the Content-Type
		// header.
		byte[] request = buildRequest(method, params).getBytes(
				java.nio.charset.Charset.forName("UTF-8"));

		byte[] reply;
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) uri.toURL().openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			// 15 seconds each for connecting and for waiting on data; a timeout surfaces as an
			// IOException and is rethrown below.
			con.setConnectTimeout(15000);
			con.setReadTimeout(15000);
			con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			con.setFixedLengthStreamingMode(request.length);

			OutputStream os = con.getOutputStream();
			os.write(request);
			os.close();

			int code = con.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new ProviderException("HTTP " + code + " from " + uri);
			}

			InputStream is = con.getInputStream();
			// The body is read completely here so that the connection can be closed in finally
			// before parsing starts.
			reply = IOUtils.toByteArray(is);
			is.close();
		} catch (IOException e) {
			// I/O errors become a ProviderException that names the method and keeps the original
			// cause.
			throw new ProviderException("Calling " + method + " failed: "
					+ e.getMessage(), e);
		} finally {
			if (con != null) {
				// Runs on success and on every failure path, including the non-200 reply.
				con.disconnect();
			}
		}

		return parseResponse(reply);
	}

	/**
	 * A null params array gives an empty params element. Each argument becomes one param holding
	 * one value.
	 */
	static String buildRequest(String method, Object... params) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<methodCall><methodName>").append(escape(method))
				.append("</methodName><params>");
		if (params != null) {
			for (Object param : params) {
				sb.append("<param>");
				writeValue(sb, param);
				sb.append("</param>");
			}
		}
		sb.append("</params></methodCall>");
		return sb.toString();
	}

	private static void writeValue(StringBuilder sb, Object value) {
		sb.append("<value>");
		if (value == null) {
			sb.append("<nil/>");
		} else if (value instanceof String) {
			sb.append("<string>").append(escape((String) value)).append("</string>");
		} else if (value instanceof Integer || value instanceof Short
				|| value instanceof Byte) {
			// Short and Byte are sent under the same int tag as Integer.
			sb.append("<int>").append(value).append("</int>");
		} else if (value instanceof Long) {
			sb.append("<i8>").append(value).append("</i8>");
		} else if (value instanceof Double || value instanceof Float) {
			sb.append("<double>").append(value).append("</double>");
		} else if (value instanceof Boolean) {
			// Booleans are written as 1 or 0; readValue also accepts "true".
			sb.append("<boolean>").append(((Boolean) value) ? "1" : "0")
					.append("</boolean>");
		} else if (value instanceof Date) {
			sb.append("<dateTime.iso8601>")
					.append(new SimpleDateFormat(DATE_FORMAT, Locale.US)
							.format((Date) value)).append("</dateTime.iso8601>");
		} else if (value instanceof byte[]) {
			sb.append("<base64>")
					.append(Base64.encodeToString((byte[]) value, Base64.NO_WRAP))
					.append("</base64>");
		} else if (value instanceof Map) {
			sb.append("<struct>");
			for (Object o : ((Map<?, ?>) value).entrySet()) {
				Map.Entry<?, ?> entry = (Map.Entry<?, ?>) o;
				// Keys are turned into text with String.valueOf, so a null key is sent as the name
				// "null".
				sb.append("<member><name>").append(escape(String.valueOf(entry.getKey())))
						.append("</name>");
				writeValue(sb, entry.getValue());
				sb.append("</member>");
			}
			sb.append("</struct>");
		} else if (value instanceof Collection || value instanceof Object[]) {
			// An Object[] is wrapped as a list view. Arrays of primitives other than byte[] are
			// not Object[] and reach the final branch.
			Collection<?> items = value instanceof Collection ? (Collection<?>) value
					: java.util.Arrays.asList((Object[]) value);
			sb.append("<array><data>");
			for (Object item : items) {
				writeValue(sb, item);
			}
			sb.append("</data></array>");
		} else {
			// Any other type is sent as the escaped text of its toString.
			sb.append("<string>").append(escape(value.toString())).append("</string>");
		}
		sb.append("</value>");
	}

	/**
	 * Only the three characters that matter in element text are replaced. Quotes are kept because
	 * nothing is written into attributes.
	 */
	private static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	static Object parseResponse(byte[] xml) throws ProviderException {
		Document doc;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				// External entities are switched off where the parser supports these features. A
				// parser that rejects them still parses with its defaults.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// Parser does not support these features
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.parse(new ByteArrayInputStream(xml));
		} catch (Exception e) {
			throw new ProviderException("Unreadable XML-RPC reply: " + e.getMessage(), e);
		}

		Element root = doc.getDocumentElement();
		// A fault is checked before params. Its value is normally a struct carrying faultString;
		// any other value goes into the message as it is.
		Element fault = child(root, "fault");
		if (fault != null) {
			Object faultValue = readValue(child(fault, "value"));
			Object faultString = faultValue instanceof Map ? ((Map<?, ?>) faultValue)
					.get("faultString") : faultValue;
			throw new ProviderException("XML-RPC fault: " + faultString);
		}

		// child returns null for a null parent, so a missing params, param or value element
		// anywhere in the chain ends in this one null check.
		Element value = child(child(child(root, "params"), "param"), "value");
		if (value == null) {
			throw new ProviderException("XML-RPC reply holds no value");
		}
		return readValue(value);
	}

	/**
	 * Skips text and whitespace nodes and returns the first element child with the given name. A
	 * null name matches any element.
	 */
	private static Element child(Element parent, String name) {
		if (parent == null) {
			return null;
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE
					&& (name == null || name.equals(n.getNodeName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static Element child(Element parent) {
		return child(parent, null);
	}

	/**
	 * Unlike child, this expects a non-null parent. Its callers pass the type element or a data
	 * element they have already checked.
	 */
	private static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName())) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private static Object readValue(Element value) throws ProviderException {
		if (value == null) {
			return null;
		}
		// The first element child is the type tag, such as int or struct.
		Element typed = child(value);
		if (typed == null) {
			// A value without a type element is a string.
			return value.getTextContent();
		}

		String type = typed.getNodeName();
		// Trimmed for numbers, booleans, dates and base64. The string case reads the untrimmed
		// text, so spaces in strings are kept.
		String text = typed.getTextContent().trim();
		try {
			if (type.equals("string")) {
				return typed.getTextContent();
			} else if (type.equals("int") || type.equals("i4")) {
				return Integer.valueOf(text);
			} else if (type.equals("i8")) {
				return Long.valueOf(text);
			} else if (type.equals("boolean")) {
				// "1" or "true" in any case gives true; any other text gives false.
				return Boolean.valueOf(text.equals("1") || text.equalsIgnoreCase("true"));
			} else if (type.equals("double")) {
				return Double.valueOf(text);
			} else if (type.equals("dateTime.iso8601")) {
				return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(text);
			} else if (type.equals("base64")) {
				return Base64.decode(text, Base64.DEFAULT);
			} else if (type.equals("nil")) {
				return null;
			} else if (type.equals("struct")) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				for (Element member : children(typed, "member")) {
					Element name = child(member, "name");
					// A member without a name is stored under the empty string. When names repeat,
					// the last value wins, as each put replaces the previous one.
					map.put(name != null ? name.getTextContent() : "",
							readValue(child(member, "value")));
				}
				return map;
			} else if (type.equals("array")) {
				Element data = child(typed, "data");
				List<Object> items = new ArrayList<Object>();
				if (data != null) {
					for (Element item : children(data, "value")) {
						items.add(readValue(item));
					}
				}
				// Items keep their reply order. An array without data decodes to an empty
				// Object[].
				return items.toArray();
			}
		} catch (NumberFormatException e) {
			throw new ProviderException("Bad " + type + " value: " + text, e);
		} catch (ParseException e) {
			throw new ProviderException("Bad " + type + " value: " + text, e);
		}
		// Reached only by a type tag not matched above; nil already returned null.
		throw new ProviderException("Unknown XML-RPC type: " + type);
	}
}
