/*
 * Stand-in for the nanoxml J2ME XML parser's kXMLElement (third-party, not served by any
 * registry). Only the members that U5XMLElement and U5XMLParser call; the parsing is handed on
 * to the JDK's DOM parser. Runs on the JVM beside MicroEmulator, not on a phone.
 */
package nanoxmlj2me;

import java.io.StringReader;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class kXMLElement {
    private String tagName;
    private String contents = "";
    private final Vector children = new Vector();

    /** Parses a whole document into this element; malformed text throws an unchecked exception. */
    public void parseString(String text) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setCoalescing(true);
            // a SyncML DOCTYPE names a DTD on the web: never fetch it
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Element root = factory.newDocumentBuilder()
                    .parse(new InputSource(new StringReader(text))).getDocumentElement();
            fill(this, root);
        } catch (Exception e) {
            throw new IllegalArgumentException("XML parse error: " + e.getMessage());
        }
    }

    private static void fill(kXMLElement target, Element element) {
        target.tagName = element.getTagName();
        StringBuffer text = new StringBuffer();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                kXMLElement child = new kXMLElement();
                fill(child, (Element) n);
                target.children.addElement(child);
            } else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(n.getNodeValue());
            }
        }
        target.contents = text.toString();
    }

    public String getTagName() {
        return tagName;
    }

    /** The element's text; "" for an empty element. */
    public String getContents() {
        return contents;
    }

    public int countChildren() {
        return children.size();
    }

    /** The child elements, in document order. */
    public Enumeration enumerateChildren() {
        return children.elements();
    }
}
