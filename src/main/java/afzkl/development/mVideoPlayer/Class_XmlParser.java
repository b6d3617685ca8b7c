/*
 * Downloads an XML feed from the URL given to the constructor, decodes the HTML entities in it,
 * and parses it with an android.sax element tree rooted at subtitlesource/xmlsearch/sub. Text
 * listeners on each child element fill one shared row object, and the end of each <sub> adds a
 * copy of that row to the result list. Failures are not thrown. They set errorMessage, and parse
 * still returns whatever rows were collected up to that point.
 */
package afzkl.development.mVideoPlayer;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class Class_XmlParser {
    URL feedUrl = null;
    
    /**
     * Child element names under <sub>. Each one is mapped to a setter in parse.
     */
    static final String NAME 		= "title";
    static final String SHOW_ID		= "imdb";
    static final String SUB_ID		= "id";
    static final String LANGUAGE	= "language";
    static final String RELEASE_NAME= "releasename";
    static final String SEASON		= "season";
    static final String EPISODE		= "episode";
    
    /**
     * Stays null after a parse without errors, so callers check it to tell an empty result from a
     * failed one.
     */
    public String errorMessage = null;

    public Class_XmlParser(String feedUrl) {
	    try {
			this.feedUrl = new URL(feedUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	public ArrayList<Object_SubtitleSearchRow> parse() {
		final ArrayList<Object_SubtitleSearchRow> listObjects = new ArrayList<Object_SubtitleSearchRow>();
		// A single row is refilled for every <sub>, which is why the end listener stores Copy()
		// and not the row itself. A field absent from one <sub> keeps the value set by an earlier
		// one.
		final Object_SubtitleSearchRow currentXmlParserObject = new Object_SubtitleSearchRow();
		
		RootElement root = new RootElement("subtitlesource");	
        Element xmlSearch = root.getChild("xmlsearch");
        Element subEle = xmlSearch.getChild("sub");
        
        subEle.setEndElementListener(new EndElementListener(){
            public void end() {
            	listObjects.add(currentXmlParserObject.Copy());
            }
        });
        subEle.getChild(SHOW_ID).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
            	currentXmlParserObject.setShowId(body);
            }
        });
        subEle.getChild(SUB_ID).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
            	currentXmlParserObject.setSubId(body);
            }
        });        
        subEle.getChild(RELEASE_NAME).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
            	currentXmlParserObject.setReleaseName(body);
            }
        });
        subEle.getChild(NAME).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
            	currentXmlParserObject.setName(body);
            }
        });
        subEle.getChild(LANGUAGE).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {		
            	currentXmlParserObject.setLanguage(body);
            }
        });
        subEle.getChild(SEASON).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
            	currentXmlParserObject.setSeason(body);
            }
        });
        subEle.getChild(EPISODE).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
            	currentXmlParserObject.setEpisode(body);
            }
        });
        
        try {
            // HTML entities are decoded in the whole response before SAX sees it. XML's own escapes are
            // kept, apart from the "&amp;" of a twice-escaped entity such as "&amp;#39;".
            InputStream is = new ByteArrayInputStream(ReadXmlAndProcess().getBytes());
            // Parsed by javax.xml's SAX parser (android.util.Xml's parse needs the native expat
            // library, which a JVM host lacks), namespace-aware and as UTF-8 like Xml.parse.
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(root.getContentHandler());
            InputSource source = new InputSource(is);
            source.setEncoding("UTF-8");
            reader.parse(source);
        } catch (UnknownHostException e){
        	// This catch must come before the IOException one, because UnknownHostException is a
        	// subclass of it.
        	errorMessage = "Failed to Connect to Server, No Internet Access?"; 
        } catch (IOException e){
        	errorMessage = "Error While Fetching Data From Server"; 
        }catch (ParserConfigurationException e) {
        	errorMessage = "Error While Parsing Xml:\n\n" + e.toString();
        }catch (SAXException e) {
            e.printStackTrace();
        	errorMessage = "Error While Parsing Xml:\n\n" + e.toString();
        } 
    	// On an error the list holds the rows parsed before the failure, or none at all.
    	return listObjects;       
    }
    private String ReadXmlAndProcess() throws IOException, UnknownHostException{ 
    	URL url = feedUrl;
		URLConnection uc;
		uc = url.openConnection();
		InputStream in = uc.getInputStream();
		String html;
		try {
			html = IOUtils.toString(in);
		} finally {
			IOUtils.closeQuietly(in);
		}
		// Every "&lt;" and "&gt;", and every "&amp;" not followed by an entity, is escaped once
		// more so that unescapeHtml below gives back the original XML escape. For example, "a
		// &amp; b" becomes "a &amp;amp; b" and then "a &amp; b" again.
		html = html.replaceAll("&(amp;(?!#?\\w+;)|lt;|gt;)", "&amp;$1");
		
		return StringEscapeUtils.unescapeHtml(html.toString());
    }
}
