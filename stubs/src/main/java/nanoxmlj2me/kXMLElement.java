/*
 * Stand-in for the nanoxml J2ME XML parser's kXMLElement (third-party, not served by any
 * registry). Only the members that U5XMLElement and U5XMLParser call; the parsing is handed on
 * to the JDK's StAX parser. Runs on the JVM beside MicroEmulator, not on a phone.
 */
package nanoxmlj2me;

import java.io.StringReader;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

public class kXMLElement {
    private String tagName;
    private String contents = "";
    private final Vector children = new Vector();

    /** Parses a whole document into this element; malformed text throws an unchecked exception. */
    public void parseString(String text) {
        try {
            // StAX, all in javax.xml: MicroEmulator's MIDlet class loader hands javax.* to the
            // JDK, but not the org.w3c.dom and org.xml.sax types of the DOM parser
            XMLInputFactory factory = XMLInputFactory.newInstance();
            // a SyncML DOCTYPE names a DTD on the web: never fetch it
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
            factory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
            XMLStreamReader reader = factory.createXMLStreamReader(new StringReader(keepCarriageReturns(text)));
            reader.nextTag();
            fill(this, reader);
        } catch (Exception e) {
            throw new IllegalArgumentException("XML parse error: " + e.getMessage());
        }
    }

    /**
     * An XML parser turns CR LF into LF, but nanoxml hands text on as it stands, and the vCard
     * and vCalendar readers split lines at CR LF. So every CR in text and CDATA is written as
     * the character reference that the parser keeps.
     */
    private static String keepCarriageReturns(String xml) {
        StringBuffer out = new StringBuffer(xml.length());
        int i = 0;
        while (i < xml.length()) {
            if (xml.startsWith("<![CDATA[", i)) {
                int end = xml.indexOf("]]>", i);
                String data = end < 0 ? xml.substring(i + 9) : xml.substring(i + 9, end);
                for (int j = 0; j < data.length(); j++) {
                    char c = data.charAt(j);
                    out.append(c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '>' ? "&gt;" : c == '\r' ? "&#13;" : String.valueOf(c));
                }
                i = end < 0 ? xml.length() : end + 3;
            } else if (xml.charAt(i) == '<') {
                int end = xml.indexOf('>', i);
                end = end < 0 ? xml.length() : end + 1;
                out.append(xml.substring(i, end));
                i = end;
            } else {
                out.append(xml.charAt(i) == '\r' ? "&#13;" : String.valueOf(xml.charAt(i)));
                i++;
            }
        }
        return out.toString();
    }

    /** Reads the element the reader stands on, up to its end tag. */
    private static void fill(kXMLElement target, XMLStreamReader reader) throws Exception {
        String prefix = reader.getPrefix();
        target.tagName = prefix == null || prefix.isEmpty() ? reader.getLocalName() : prefix + ":" + reader.getLocalName();
        StringBuffer text = new StringBuffer();
        while (reader.next() != XMLStreamConstants.END_ELEMENT) {
            if (reader.getEventType() == XMLStreamConstants.START_ELEMENT) {
                kXMLElement child = new kXMLElement();
                fill(child, reader);
                target.children.addElement(child);
            } else if (reader.isCharacters()) {
                text.append(reader.getText());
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
