/*
 * Holds two fixed lookup tables from SyncML start-tag text to single-byte WBXML token values,
 * filled once when the class is initialised: one for the main SyncML tag set and one for the
 * MetInf tag set. The token numbers mirror the byte-to-tag tables in U5WBXMLParser, so a value
 * here decodes back to the same tag there when it is read on the matching code page. Keys are
 * whole start tags, attribute text included, so only an exact string matches. The three static
 * insert methods each return a string with the same characters as their argument.
 */
package in.umobile.u5.syncml.framer;

import java.util.Hashtable;

/**
 * WBXMLSyncMLFramer class is an symbol mapping class which maps XML tags to the WBXML symbols.
 */
public class WBXMLSyncMLFramer {
    /**
     * Token for each SyncML start tag, stored as a Character whose value fits in one byte. A value
     * with bit 0x40 set, such as <Alert> at 0x46, marks an element with content. A value without
     * it, such as <Final> at 0x12, is treated by U5WBXMLParser as an empty element and closed at
     * once.
     */
    private static Hashtable syncMLTokenMap = null;
    /**
     * Token for each MetInf start tag. The numbers overlap those in syncMLTokenMap: 0x46 is <EMI
     * ...> here but <Alert> there, so the code page in effect decides which table a byte belongs
     * to. Some keys carry the metinf xmlns attribute and some, like <FreeID> or <Next>, do not.
     */
    private static Hashtable metInfTokenMap = null;
    /**
     * Starts at 0x00, the page that U5WBXMLParser reads through its SyncML table before any page
     * switch.
     */
    private static char codePage =0x00;

    static {
        syncMLTokenMap = new Hashtable();
        metInfTokenMap = new Hashtable();

        syncMLTokenMap.put("<Alert>", new Character((char)0x46));
        syncMLTokenMap.put("<Archive>", new Character((char)0x07));
        syncMLTokenMap.put("<Atomic>", new Character((char)0x48));
        syncMLTokenMap.put("<Chal>", new Character((char)0x49));
        syncMLTokenMap.put("<Cmd>", new Character((char)0x4A));
        syncMLTokenMap.put("<CmdID>", new Character((char)0x4B));
        syncMLTokenMap.put("<CmdRef>", new Character((char)0x4C));
        syncMLTokenMap.put("<Copy>", new Character((char)0x4D));
        syncMLTokenMap.put("<Cred>", new Character((char)0x4E));
        syncMLTokenMap.put("<Data>", new Character((char)0x4F));
        syncMLTokenMap.put("<Delete>", new Character((char)0x50));
        syncMLTokenMap.put("<Exec>", new Character((char)0x51));
        syncMLTokenMap.put("<Final>", new Character((char)0x12));
        syncMLTokenMap.put("<Get>", new Character((char)0x53));
        syncMLTokenMap.put("<Item>", new Character((char)0x54));
        syncMLTokenMap.put("<Lang>", new Character((char)0x55));
        syncMLTokenMap.put("<LocName>", new Character((char)0x56));
        syncMLTokenMap.put("<LocURI>", new Character((char)0x57));
        syncMLTokenMap.put("<Map>", new Character((char)0x58));
        syncMLTokenMap.put("<MapItem>", new Character((char)0x59));
        syncMLTokenMap.put("<Meta>", new Character((char)0x5A));
        syncMLTokenMap.put("<MsgID>", new Character((char)0x5B));
        syncMLTokenMap.put("<MsgRef>", new Character((char)0x5C));
        syncMLTokenMap.put("<NoResp>", new Character((char)0x1D));
        syncMLTokenMap.put("<NoResults>", new Character((char)0x1E));
        syncMLTokenMap.put("<Put>", new Character((char)0x5F));
        syncMLTokenMap.put("<Replace>", new Character((char)0x60));
        syncMLTokenMap.put("<RespURI>", new Character((char)0x61));
        syncMLTokenMap.put("<Results>", new Character((char)0x62));
        syncMLTokenMap.put("<Search>", new Character((char)0x63));
        syncMLTokenMap.put("<Sequence>", new Character((char)0x64));
        syncMLTokenMap.put("<SessionID>", new Character((char)0x65));
        syncMLTokenMap.put("<SftDel>", new Character((char)0x26));
        syncMLTokenMap.put("<Source>", new Character((char)0x67));
        syncMLTokenMap.put("<SourceRef>", new Character((char)0x68));
        syncMLTokenMap.put("<Status>", new Character((char)0x69));
        syncMLTokenMap.put("<Sync>", new Character((char)0x6A));
        syncMLTokenMap.put("<SyncBody>", new Character((char)0x6B));
        syncMLTokenMap.put("<SyncHdr>", new Character((char)0x6C));
        // The key includes the namespace attribute exactly as written, so a root tag with
        // different case or spacing finds no token.
        syncMLTokenMap.put("<SyncML xmlns=\"SYNCML:SYNCML1.2\">", new Character((char)0x6D));
        syncMLTokenMap.put("<Target>", new Character((char)0x6E));
        syncMLTokenMap.put("<TargetRef>", new Character((char)0x6F));
        syncMLTokenMap.put("<VerDTD>", new Character((char)0x71));
        syncMLTokenMap.put("<VerProto>", new Character((char)0x72));
        syncMLTokenMap.put("<NumberOfChanges>", new Character((char)0x73));
        syncMLTokenMap.put("<MoreData>", new Character((char)0x34));
        syncMLTokenMap.put("<Field>", new Character((char)0x75));
        syncMLTokenMap.put("<Filter>", new Character((char)0x76));
        syncMLTokenMap.put("<Record>", new Character((char)0x77));
        syncMLTokenMap.put("<FilterType>", new Character((char)0x78));
        syncMLTokenMap.put("<SourceParent>", new Character((char)0x79));
        syncMLTokenMap.put("<TargetParent>", new Character((char)0x7A));
        syncMLTokenMap.put("<Move>", new Character((char)0x7B));
        syncMLTokenMap.put("<Correlator>", new Character((char)0x7C));
        // <Record> was already put with 0x77; Hashtable.put replaces the value, so a lookup of
        // <Record> yields 0x7D.
        syncMLTokenMap.put("<Record>", new Character((char)0x7D));

        metInfTokenMap.put("<Anchor xmlns=\"syncml:metinf\">",new Character((char)0x45));
        metInfTokenMap.put("<EMI xmlns=\"syncml:metinf\">",new Character((char)0x46));
        metInfTokenMap.put("<Format xmlns=\"syncml:metinf\">",new Character((char)0x47));
        metInfTokenMap.put("<FreeID>",new Character((char)0x48));
        metInfTokenMap.put("<FreeMem>",new Character((char)0x49));
        metInfTokenMap.put("<Last>",new Character((char)0x4A));
        metInfTokenMap.put("<Mark xmlns=\"syncml:metinf\">",new Character((char)0x4B));
        metInfTokenMap.put("<MaxMsgSize xmlns=\"syncml:metinf\">",new Character((char)0x4C));
        metInfTokenMap.put("<Mem xmlns=\"syncml:metinf\">",new Character((char)0x4D));
        metInfTokenMap.put("<MetInf xmlns=\"syncml:metinf\">",new Character((char)0x4E));
        metInfTokenMap.put("<Next>",new Character((char)0x4F));
        metInfTokenMap.put("<NextNonce xmlns=\"syncml:metinf\">",new Character((char)0x50));
        // 0x11 lacks bit 0x40, so <SharedMem> is read back as an empty element.
        metInfTokenMap.put("<SharedMem>",new Character((char)0x11));
        metInfTokenMap.put("<Size xmlns=\"syncml:metinf\">",new Character((char)0x52));
        metInfTokenMap.put("<Type xmlns=\"syncml:metinf\">",new Character((char)0x53));
        metInfTokenMap.put("<Version xmlns=\"syncml:metinf\">",new Character((char)0x54));
        metInfTokenMap.put("<MaxObjSize xmlns=\"syncml:metinf\">",new Character((char)0x55));
        metInfTokenMap.put("<FieldLevel xmlns=\"syncml:metinf\">",new Character((char)0x56));
    }


    /**
     * Builds a new String with the same characters as xmlTag; a null argument makes the
     * StringBuffer constructor throw NullPointerException.
     */
    public static String insertTag(String xmlTag) {
        return new StringBuffer(xmlTag).toString();
    }

    /**
     * Returns a string equal to tagValue in the same way as insertTag, with the same behaviour on
     * null.
     */
    public static String insertValue(String tagValue) {
        return new StringBuffer(tagValue).toString();
    }

    /**
     * Returns a string equal to text in the same way as insertTag, with the same behaviour on
     * null.
     */
    public static String insertInlineString(String text) {
        return new StringBuffer(text).toString();
    }

}
