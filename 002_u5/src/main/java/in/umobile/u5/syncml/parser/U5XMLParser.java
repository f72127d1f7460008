/*
 * Parses an XML string into a kXMLElement tree and flattens it, depth first, into a list that
 * getNext reads one entry per call. An element gives its tag name; each childless child then gives
 * its tag name and contents; each child with children gives its own entries followed by a null end
 * marker.
 */
package in.umobile.u5.syncml.parser;

import in.umobile.u5.exception.SyncMLException;
import in.umobile.u5.utils.log.ULog;

import java.util.Enumeration;
import java.util.Vector;

import nanoxmlj2me.kXMLElement;

/**
 * Class U5XMLParser
 *
 * Desc:  parser class to parse xml data. It enumerates all the children of an XMLElement and traverses through all the Childrens.
 */
public class U5XMLParser {
    kXMLElement xmlElement;
    Vector list;

    U5XMLParser(String buffer) {
        try {
            this.xmlElement = new U5XMLElement();
            this.xmlElement.parseString(buffer);
            this.list = new Vector(0);
            constructList(this.xmlElement);
            // Closes the root the same way nested elements are closed, so a caller sees null once
            // the whole message has been read.
            list.addElement(null);
        } catch (Exception e) {
            ULog.log(ULog.ERROR_LEVEL, e.getMessage());
            throw new SyncMLException("Error parsing XML: " + e.getMessage());
        }
    }

    private void constructList(kXMLElement node) {
        list.addElement(node.getTagName());
        kXMLElement child = null;
        for (Enumeration e = node.enumerateChildren(); e.hasMoreElements(); ) {
            child = (kXMLElement) e.nextElement();
            if (child.countChildren() != 0) {
                constructList(child);
                list.addElement(null);
            } else {
                list.addElement(child.getTagName());
                list.addElement(child.getContents());
            }
        }
    }

    /**
     * Removes and returns the front entry; calling it on an empty list makes firstElement throw
     * NoSuchElementException.
     */
    public String getNext() {
        String nextTag = (String) list.firstElement();
        list.removeElementAt(0);
        return nextTag;
    }

}
