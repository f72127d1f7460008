package in.umobile.u5.syncml.parser;

import nanoxmlj2me.kXMLElement;

/**
 * U5XMLElement class used for parsing the given xml string
 */
public class U5XMLElement extends kXMLElement {

}
