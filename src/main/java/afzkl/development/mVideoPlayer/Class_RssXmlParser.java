package afzkl.development.mVideoPlayer;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Downloads the latest-subtitles RSS feed and turns each rss/channel/item element into a row:
 * "title" ("Language - Title"), "link" (the subtitle page, holding "subs/<id>/") and
 * "description" (HTML with the poster image and the IMDb id after "poster/").
 */
public class Class_RssXmlParser {
	URL feedUrl = null;

	static final String TITLE		= "title";
	static final String LINK		= "link";
	static final String DESCRIPTION	= "description";

	public Class_RssXmlParser(String feedUrl) throws MalformedURLException {
		this.feedUrl = new URL(feedUrl);
	}

	public List<Object_LatestSubtitlesRow> Parse() throws IOException, SAXException {
		final List<Object_LatestSubtitlesRow> listObjects = new ArrayList<Object_LatestSubtitlesRow>();
		// One instance is filled in by the child listeners and copied at the end of every item,
		// as in Class_XmlParser.
		final Object_LatestSubtitlesRow currentItem = new Object_LatestSubtitlesRow();

		RootElement root = new RootElement("rss");
		Element item = root.getChild("channel").getChild("item");

		item.setEndElementListener(new EndElementListener() {
			public void end() {
				listObjects.add(currentItem.Copy());
			}
		});
		item.getChild(TITLE).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				// Titles without the "Language - " part keep the whole text as the title.
				if (body.contains("-")) {
					currentItem.setTitle(body);
				} else {
					currentItem.setTitle(" - " + body);
				}
			}
		});
		item.getChild(LINK).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentItem.setLink(body.trim());
			}
		});
		item.getChild(DESCRIPTION).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentItem.setDescription(body);
			}
		});

		InputStream is = feedUrl.openConnection().getInputStream();
		try {
			// The platform's SAX parser of javax.xml (android.util.Xml's parse needs the native
			// expat library, which a JVM host lacks).
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(root.getContentHandler());
			InputSource source = new InputSource(is);
			source.setEncoding("UTF-8");
			reader.parse(source);
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		} finally {
			is.close();
		}
		return listObjects;
	}
}
