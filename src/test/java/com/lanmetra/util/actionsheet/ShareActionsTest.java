/*
 * Checks that share actions from an action sheet fill a ShareItem's body, URL and HTML body. The
 * actions come either from XML, parsed by ActionSheetParser through Android SAX element callbacks,
 * or from JSON, parsed by Gson with ShareItemAdapter's factory. Both paths are expected to apply
 * actions in document order, so a later valid action overwrites an earlier one.
 */
package com.lanmetra.util.actionsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.sax.RootElement;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanmetra.util.ShareItem;
import java.io.StringReader;
import javax.xml.parsers.SAXParserFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@RunWith(RobolectricTestRunner.class)
public class ShareActionsTest {
    /**
     * Builds one action element and leaves out each child whose value is null, so tests can make
     * actions that lack a handler, body or URL. Values are pasted in unescaped, so callers must
     * escape any markup themselves.
     */
    private static String action(String handler, String body, String url) {
        return "<action>" + (handler != null ? "<handler>" + handler + "</handler>" : "")
                + (body != null ? "<body>" + body + "</body>" : "")
                + (url != null ? "<raw_url>" + url + "</raw_url>" : "") + "</action>";
    }

    private static ShareItem parseXml(String... actions) throws Exception {
        ShareItem item = new ShareItem();
        RootElement root = new RootElement("item");
        // The parser's element handlers must be registered on root before root.getContentHandler()
        // is handed to the reader. Root's name "item" matches the outer element built below.
        ActionSheetParser.parseActionSheet(root, item);
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // The android.sax elements match on namespace URI and local name, which the SAX reader
        // reports only in namespace-aware mode.
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(root.getContentHandler());
        reader.parse(new InputSource(new StringReader("<item><actionsheet>" + String.join("", actions) + "</actionsheet></item>")));
        return item;
    }

    private static ShareItem parseJson(String json) {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(ShareItemAdapter.FACTORY).create();
        return gson.fromJson(json, ShareItem.class);
    }

    @Test
    public void xmlActionsFillTheShareItem() throws Exception {
        // Escaping "<" as "&lt;" makes the htmlShare body reach the parser as text, not as child
        // elements. The test expects it back as the markup "<b>Look</b>".
        ShareItem item = parseXml(action("defaultShare", "Look", "http://a/1"), action("htmlShare", "<b>Look</b>".replace("<", "&lt;"), null));
        assertEquals("Look", item.getBody());
        assertEquals("http://a/1", item.getUrl());
        assertEquals("<b>Look</b>", item.getHtmlBody());
    }

    @Test
    public void xmlSkipsInvalidActionsAndLaterOnesOverwrite() throws Exception {
        // Trace: the first action sets First and a/1. The action with no handler is skipped. The
        // third overwrites with Second and a/2. The htmlShare action with no body leaves the HTML
        // body null.
        ShareItem item = parseXml(action("defaultShare", "First", "http://a/1"), action(null, "No handler", null),
                action("defaultShare", "Second", "http://a/2"), action("htmlShare", null, null));
        assertEquals("Second", item.getBody());
        assertEquals("http://a/2", item.getUrl());
        assertNull(item.getHtmlBody());
    }

    @Test
    public void jsonItemsFillTheShareItemInOrder() {
        // Trace: item one sets First and a/1, and item two sets the HTML body. Item three's
        // explicit null URL clears a/1 while its body replaces First. The empty actions list
        // changes nothing.
        ShareItem item = parseJson("{\"items\":[{\"actions\":[{\"handler\":\"defaultShare\",\"body\":\"First\",\"url\":\"http://a/1\"}]},"
                + "{\"actions\":[{\"handler\":\"htmlShare\",\"body\":\"<i>x</i>\"}]},"
                + "{\"actions\":[{\"handler\":\"defaultShare\",\"body\":\"Second\",\"url\":null}]},{\"actions\":[]}]}");
        assertEquals("Second", item.getBody());
        assertNull(item.getUrl());
        assertEquals("<i>x</i>", item.getHtmlBody());
        // A JSON null yields a null ShareItem, not an empty one.
        assertNull(parseJson("null"));
    }
}
