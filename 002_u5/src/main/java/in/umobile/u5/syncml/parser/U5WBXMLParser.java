/*
 * Turns a WBXML-encoded SyncML message into XML text in one pass over its bytes. convertToStrXml
 * drops everything before the first 0x6D byte. It then handles opaque data (0xC3), inline strings
 * (0x03), END (0x01) and code-page switches (0x00), and looks every other byte up as a tag in one
 * of two static tables chosen by the current page. Each start tag with content pushes its closing
 * tag, built by getEndTag, onto a stack that END tokens pop, so the nesting in the output follows
 * the byte order. Text and tags are appended with no whitespace between them.
 */
package in.umobile.u5.syncml.parser;

import java.util.Hashtable;
import java.util.Vector;

/**
 * U5WBXMLParser class is an WBXML parser to parse the given WBXML response. While parsing the WBXML it is converted into String XML format.
 */
public class U5WBXMLParser {

    private static final String CUSTOM_NULL = "null";
    /**
     * Decodes tokens on code page 0. Keys are Byte objects, and lookups with a fresh new
     * Byte(token) succeed because Byte compares by value. Both 0x77 and 0x7D decode to <Record>.
     */
    private static Hashtable token_SyncMLMap = null;
    /**
     * Decodes tokens on every nonzero code page, not only page 1. Values are whole start tags,
     * some with the metinf xmlns attribute and some without.
     */
    private static Hashtable token_MetInfMap = null;

    static {
        token_SyncMLMap = new Hashtable();
        token_MetInfMap = new Hashtable();

        token_SyncMLMap.put(new Byte((byte) 0x45), "<Add>");
        token_SyncMLMap.put(new Byte((byte) 0x46), "<Alert>");
        token_SyncMLMap.put(new Byte((byte) 0x07), "<Archive>");  //07
        token_SyncMLMap.put(new Byte((byte) 0x48), "<Atomic>");
        token_SyncMLMap.put(new Byte((byte) 0x49), "<Chal>");
        token_SyncMLMap.put(new Byte((byte) 0x4A), "<Cmd>");
        token_SyncMLMap.put(new Byte((byte) 0x4B), "<CmdID>");
        token_SyncMLMap.put(new Byte((byte) 0x4C), "<CmdRef>");
        token_SyncMLMap.put(new Byte((byte) 0x4D), "<Copy>");
        token_SyncMLMap.put(new Byte((byte) 0x4E), "<Cred>");
        token_SyncMLMap.put(new Byte((byte) 0x4F), "<Data>");
        token_SyncMLMap.put(new Byte((byte) 0x50), "<Delete>");
        token_SyncMLMap.put(new Byte((byte) 0x51), "<Exec>");
        // 0x12 lacks the content bit 0x40, so convertToStrXml writes <Final></Final> at once
        // instead of waiting for an END token.
        token_SyncMLMap.put(new Byte((byte) 0x12), "<Final>");    //12
        token_SyncMLMap.put(new Byte((byte) 0x53), "<Get>");
        token_SyncMLMap.put(new Byte((byte) 0x54), "<Item>");
        token_SyncMLMap.put(new Byte((byte) 0x55), "<Lang>");
        token_SyncMLMap.put(new Byte((byte) 0x56), "<LocName>");
        token_SyncMLMap.put(new Byte((byte) 0x57), "<LocURI>");
        token_SyncMLMap.put(new Byte((byte) 0x58), "<Map>");
        token_SyncMLMap.put(new Byte((byte) 0x59), "<MapItem>");
        token_SyncMLMap.put(new Byte((byte) 0x5A), "<Meta>");
        token_SyncMLMap.put(new Byte((byte) 0x5B), "<MsgID>");
        token_SyncMLMap.put(new Byte((byte) 0x5C), "<MsgRef>");
        token_SyncMLMap.put(new Byte((byte) 0x1D), "<NoResp>");   //1D
        token_SyncMLMap.put(new Byte((byte) 0x1E), "<NoResults>");
        token_SyncMLMap.put(new Byte((byte) 0x5F), "<Put>");
        token_SyncMLMap.put(new Byte((byte) 0x60), "<Replace>");
        token_SyncMLMap.put(new Byte((byte) 0x61), "<RespURI>");
        token_SyncMLMap.put(new Byte((byte) 0x62), "<Results>");
        token_SyncMLMap.put(new Byte((byte) 0x63), "<Search>");
        token_SyncMLMap.put(new Byte((byte) 0x64), "<Sequence>");
        token_SyncMLMap.put(new Byte((byte) 0x65), "<SessionID>");
        token_SyncMLMap.put(new Byte((byte) 0x26), "<SftDel>");    //26
        token_SyncMLMap.put(new Byte((byte) 0x67), "<Source>");
        token_SyncMLMap.put(new Byte((byte) 0x68), "<SourceRef>");
        token_SyncMLMap.put(new Byte((byte) 0x69), "<Status>");
        token_SyncMLMap.put(new Byte((byte) 0x6A), "<Sync>");
        token_SyncMLMap.put(new Byte((byte) 0x6B), "<SyncBody>");
        token_SyncMLMap.put(new Byte((byte) 0x6C), "<SyncHdr>");
        token_SyncMLMap.put(new Byte((byte) 0x6D), "<SyncML xmlns=\"SYNCML:SYNCML1.2\">");
        token_SyncMLMap.put(new Byte((byte) 0x6E), "<Target>");
        token_SyncMLMap.put(new Byte((byte) 0x6F), "<TargetRef>");
        token_SyncMLMap.put(new Byte((byte) 0x71), "<VerDTD>");
        token_SyncMLMap.put(new Byte((byte) 0x72), "<VerProto>");
        token_SyncMLMap.put(new Byte((byte) 0x73), "<NumberOfChanges>");
        token_SyncMLMap.put(new Byte((byte) 0x34), "<MoreData>");   //34
        token_SyncMLMap.put(new Byte((byte) 0x75), "<Field>");
        token_SyncMLMap.put(new Byte((byte) 0x76), "<Filter>");
        token_SyncMLMap.put(new Byte((byte) 0x77), "<Record>");
        token_SyncMLMap.put(new Byte((byte) 0x78), "<FilterType>");
        token_SyncMLMap.put(new Byte((byte) 0x79), "<SourceParent>");
        token_SyncMLMap.put(new Byte((byte) 0x7A), "<TargetParent>");
        token_SyncMLMap.put(new Byte((byte) 0x7B), "<Move>");
        token_SyncMLMap.put(new Byte((byte) 0x7C), "<Correlator>");
        token_SyncMLMap.put(new Byte((byte) 0x7D), "<Record>");


        token_MetInfMap.put(new Byte((byte) 0x45), "<Anchor xmlns=\"syncml:metinf\">");
        token_MetInfMap.put(new Byte((byte) 0x46), "<EMI xmlns=\"syncml:metinf\">");
        token_MetInfMap.put(new Byte((byte) 0x47), "<Format xmlns=\"syncml:metinf\">");
        token_MetInfMap.put(new Byte((byte) 0x48), "<FreeID>");
        token_MetInfMap.put(new Byte((byte) 0x49), "<FreeMem>");
        token_MetInfMap.put(new Byte((byte) 0x4A), "<Last>");
        token_MetInfMap.put(new Byte((byte) 0x4B), "<Mark xmlns=\"syncml:metinf\">");
        token_MetInfMap.put(new Byte((byte) 0x4C), "<MaxMsgSize xmlns=\"syncml:metinf\">");
        token_MetInfMap.put(new Byte((byte) 0x4D), "<Mem xmlns=\"syncml:metinf\">");
        token_MetInfMap.put(new Byte((byte) 0x4E), "<MetInf>");
        token_MetInfMap.put(new Byte((byte) 0x4F), "<Next>");
        token_MetInfMap.put(new Byte((byte) 0x50), "<NextNonce xmlns=\"syncml:metinf\">");
        token_MetInfMap.put(new Byte((byte) 0x11), "<SharedMem>");  //11
        token_MetInfMap.put(new Byte((byte) 0x52), "<Size xmlns=\"syncml:metinf\">");
        token_MetInfMap.put(new Byte((byte) 0x53), "<Type xmlns=\"syncml:metinf\">");
        token_MetInfMap.put(new Byte((byte) 0x54), "<Version xmlns=\"syncml:metinf\">");
        token_MetInfMap.put(new Byte((byte) 0x55), "<MaxObjSize xmlns=\"syncml:metinf\">");
        token_MetInfMap.put(new Byte((byte) 0x56), "<FieldLevel xmlns=\"syncml:metinf\">");
    }

    /**
     * Derives the closing tag from a start tag. With an attribute, it keeps the text between '<'
     * and the character before "xmlns", so "<Size xmlns=\"syncml:metinf\">" gives "</Size>".
     * Otherwise it drops the first and last characters, so "<Data>" gives "</Data>". A null tag
     * from an unknown token throws inside the try, and the method returns null.
     */
    private static String getEndTag(String tag) {
        String endTag = null;
        try {
            if (tag.indexOf("xmlns") != -1) {
                endTag = new StringBuffer().append("</").append(tag.substring(1, tag.indexOf("xmlns") - 1)).
                         append(">").toString();
            } else {
                endTag = new StringBuffer().
                         append("</").
                         append(tag.substring(1, tag.length() - 1)).
                         append(">").toString();
            }
        } catch (Exception e) {}
        return endTag;
    }

    /**
     * endTagsList is a stack of closing tags for open elements, innermost last. On a truncated
     * opaque block, inline string or page switch, decoding stops and the XML built so far is
     * returned.
     */
    public static String convertToStrXml(byte[] data) {
        Vector endTagsList = new Vector(0);
        String value = null;
        String endTag = null;
        StringBuffer strBufferXml = new StringBuffer();
        byte xmlns = 0x00;
        // Both new String and getBytes use the platform default charset, so dataBuffer equals the
        // input bytes only where that charset decodes and re-encodes them unchanged.
        String temp = new String(data);
        // indexOf(0x6D) finds the first char with value 0x6D, which is taken as the <SyncML> root
        // token, and every byte before it is dropped. With no such byte, indexOf returns -1 and
        // substring throws StringIndexOutOfBoundsException.
        temp = temp.substring(temp.indexOf(0x6D), temp.length());//6D For SyncML

        byte[] dataBuffer = temp.getBytes();
        byte token;
        int index = 0;
        int strLen = 0;
        // Each branch leaves i on the last byte it consumed, so the loop's i++ lands on the next
        // token.
        for (int i = 0; i < dataBuffer.length; i++) {
            token = dataBuffer[i];

            if (token == (byte) 0xC3) {  //Opaque data preceded by its length
                // A 0xC3 in the last position has no length byte, so decoding ends there.
                if (i + 1 >= dataBuffer.length) {
                    break;
                }
                // The length is a multi-byte integer, 7 bits a byte, with the high bit set on every
                // byte but the last; i moves on so that i + 1 is its last byte. For example, C3 05
                // followed by five bytes appends those five and sets i to i + 6.
                strLen = dataBuffer[i + 1] & 0x7F;
                while (dataBuffer[i + 1] < 0) {
                    if (i + 2 >= dataBuffer.length) {
                        // Marks a length whose continuation bytes run past the buffer, so the
                        // check below ends decoding.
                        strLen = -1;
                        break;
                    }
                    strLen = (strLen << 7) | (dataBuffer[++i + 1] & 0x7F);
                }
                // Stops instead of reading past the buffer when fewer than strLen bytes follow the
                // length.
                if (strLen < 0 || i + 2 + strLen > dataBuffer.length) {
                    break;
                }
                // Opaque bytes are decoded with the default charset and appended as they are, with
                // no XML escaping.
                value = new String(dataBuffer, i + 2, strLen);
                i = i + 1 + strLen;
                strBufferXml.append(value);
            } else if (token == (byte) 0x03) { //Inline String
                // The string runs from the next byte up to a 0x00 terminator. For example, 03 41
                // 42 00 appends "AB" and leaves i on the 00, which i++ then steps past.
                index = i + 1;
                int end = index;
                while (end < dataBuffer.length && dataBuffer[end] != (byte) 0x00) {
                    end++;
                }
                // With no terminator before the end of the buffer, decoding stops without
                // appending the partial text.
                if (end >= dataBuffer.length) {
                    break;
                }
                value = new String(dataBuffer, index, end - index);
                strBufferXml.append(value);
                i = end;
            } else if (token == (byte) 0x01) { //End Tag
                // Pops the closing tag of the innermost open element; an END with nothing open
                // makes lastElement throw NoSuchElementException.
                value = (String) endTagsList.lastElement();
                endTagsList.removeElementAt(endTagsList.size() - 1);
                strBufferXml.append(value);
            } else if (token == (byte) 0x00) { //Switch of Code Page
                if (i + 1 >= dataBuffer.length) {
                    break;
                }
                // The byte after 0x00 is the new page; the tag lookup below only tests whether it
                // is zero.
                xmlns = dataBuffer[i + 1];
                i = i + 1;
            } else { //Token to Xml Element Mapping
                // Page 0 reads token_SyncMLMap and any other page reads token_MetInfMap, so 0x46
                // is <Alert> on page 0 and <EMI ...> otherwise.
                if (xmlns == 0x00) {
                    value = (String) token_SyncMLMap.get(new Byte(token));
                } else {
                    value = (String) token_MetInfMap.get(new Byte(token));
                }
                // For a token missing from the table, value and endTag are both null, and
                // StringBuffer.append writes the text "null" in their place.
                endTag = getEndTag(value);
                strBufferXml.append(value);
                // A token without the content bit 0x40 is an empty element: no END token follows,
                // so it is closed at once.
                if ((token & 0x40) != 0)
                    endTagsList.addElement(endTag);
                else
                    strBufferXml.append(endTag);
            }
        }
        return strBufferXml.toString();
    }

}
