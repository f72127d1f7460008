/*
 * Checks that SyncML messages survive framing to text and parsing back. Each round-trip test
 * builds a message object tree, passes it through parse, and compares the returned tree field by
 * field. Other tests feed the parser a hand-built WBXML byte stream and a scripted server reply
 * holding an Atomic. Two tests check that a header or a Sync missing required values makes parsing
 * throw a SyncMLException with a fixed message, and one checks XML escaping in StringUtil. The
 * static helpers item, parse and header build the shared pieces, and the tests keep no state
 * between them.
 */
package in.umobile.u5.syncml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import in.umobile.u5.devinf.CTCap;
import in.umobile.u5.devinf.DataStore;
import in.umobile.u5.devinf.DevInf;
import in.umobile.u5.devinf.FilterRx;
import in.umobile.u5.devinf.PropParam;
import in.umobile.u5.devinf.Property;
import in.umobile.u5.devinf.RxPref;
import in.umobile.u5.devinf.SyncCap;
import in.umobile.u5.devinf.TxPref;
import in.umobile.u5.exception.SyncMLException;
import in.umobile.u5.syncml.framer.USyncMLFramer;
import in.umobile.u5.syncml.parser.USyncMLParser;
import in.umobile.u5.utils.Base64;
import in.umobile.u5.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

import org.junit.Test;

public class SyncMLRoundTripTest {

    /**
     * Sets Source, Target and meta only for the non-null arguments, so callers drop any of them by
     * passing null. A non-null type also sets the meta format to b64, which the round-trip test
     * reads back. The data is set even when it is null, as it is for the Alert, Delete and Status
     * items.
     */
    private static Item item(String source, String target, String type, String data) {
        Item item = new Item();
        if (source != null) {
            Source s = new Source();
            s.setLocURI(source);
            item.setSource(s);
        }
        if (target != null) {
            Target t = new Target();
            t.setLocURI(target);
            item.setTarget(t);
        }
        if (type != null) {
            MetInf meta = new MetInf();
            meta.setType(type);
            meta.setFormat("b64");
            item.setMeta(meta);
        }
        item.setSimpleData(data);
        return item;
    }

    /**
     * Frames the message with a framer built with 4000, then hands the framed text straight to a
     * new parser. Any loss in either step shows up as a changed field in the returned tree, and a
     * rejection comes out of this call as a SyncMLException.
     */
    private static SyncML parse(SyncML msg) {
        return new USyncMLParser().parseSyncML(new USyncMLFramer(4000).frameSyncML(msg));
    }

    /**
     * Builds one message with a full header and four body commands in a fixed order: Alert, Sync
     * (holding Add, Replace and Delete), Map and Status. The assertions then read each command
     * back by its position, so changing this order means changing the casts below.
     */
    @Test
    public void messageOfTheStateMachineSurvivesFramingAndParsing() {
        SyncML msg = new SyncML();
        SyncHdr hdr = msg.getSyncHdr();
        hdr.setVerDTD("1.2");
        hdr.setVerProto("SyncML/1.2");
        hdr.setSessionID("42");
        hdr.setMsgID("1");
        Target ht = new Target();
        ht.setLocURI("http://sync-service.example/sync");
        hdr.setTarget(ht);
        Source hs = new Source();
        hs.setLocURI("IMEI:0042");
        hs.setLocName("alice");
        hdr.setSource(hs);
        Cred cred = new Cred();
        // The meta is used as Cred returns it, so a new Cred already carries a meta object to fill
        // in.
        cred.getMeta().setFormat("b64");
        cred.getMeta().setType("syncml:auth-basic");
        // The credential is stored base64-encoded and decoded again in the assertions, so the
        // check covers the encoded text surviving the trip intact.
        cred.setData(new String(Base64.encodeToByte("alice:secret".getBytes(), true)));
        hdr.setCred(cred);
        MetInf hm = new MetInf();
        hm.setMaxMsgSize(20000);
        hm.setMaxObjSize(400000);
        Mem mem = new Mem();
        mem.setSharedMem(true);
        mem.setFreeMem("8192");
        mem.setFreeID("40");
        hm.setMem(mem);
        hdr.setMeta(hm);

        Alert alert = new Alert();
        alert.setCmdID("1");
        alert.setData("200");
        // The Alert item is built without a type, so item leaves its meta unset, and a meta
        // holding only the anchor is attached afterwards.
        Item ai = item("contacts", "contacts", null, null);
        MetInf am = new MetInf();
        Anchor anchor = new Anchor();
        anchor.setLast("1000");
        anchor.setNext("2000");
        am.setAnchor(anchor);
        ai.setMeta(am);
        alert.getItems().addElement(ai);
        msg.getSyncBody().getCommands().addElement(alert);

        Sync sync = new Sync();
        sync.setCmdID("2");
        Target st = new Target();
        st.setLocURI("contacts");
        sync.setTarget(st);
        Source ss = new Source();
        ss.setLocURI("contacts");
        sync.setSource(ss);
        sync.setNumberOfChanges("3");
        Add add = new Add();
        add.setCmdID("3");
        // The vCard travels base64-encoded, matching the b64 format that item sets for a typed
        // item. Its CRLF line ends are compared only after decoding.
        String vcard = new String(Base64.encodeToByte("BEGIN:VCARD\r\nN:Doe;John\r\nEND:VCARD\r\n".getBytes(), true));
        add.getItems().addElement(item("7", null, "text/x-vcard", vcard));
        sync.getCommands().addElement(add);
        Replace replace = new Replace();
        replace.setCmdID("4");
        // Replace carries a literal data string, which is compared unchanged after the trip rather
        // than decoded.
        replace.getItems().addElement(item("8", null, "text/x-vcard", "UkVQ"));
        sync.getCommands().addElement(replace);
        Delete delete = new Delete();
        delete.setCmdID("5");
        // Delete carries only a source ID; with a null type and null data, no meta is set.
        delete.getItems().addElement(item("9", null, null, null));
        sync.getCommands().addElement(delete);
        msg.getSyncBody().getCommands().addElement(sync);

        Map map = new Map();
        map.setCmdId("6");
        // The Map shares the Sync's Target and Source objects; after the trip only the Map's CmdId
        // and its MapItem's LocURIs are checked.
        map.setTarget(st);
        map.setSource(ss);
        MapItem mi = new MapItem();
        Target mt = new Target();
        mt.setLocURI("server-17");
        mi.setTarget(mt);
        Source ms = new Source();
        ms.setLocURI("7");
        mi.setSource(ms);
        map.getMapItems().addElement(mi);
        msg.getSyncBody().getCommands().addElement(map);

        Status status = new Status();
        status.setCmdID("7");
        status.setMsgRef("1");
        // A Status about the header refers to command 0 and names SyncHdr as the command. Its
        // target and source refs are the header's source and target, swapped.
        status.setCmdRef("0");
        status.setCmd("SyncHdr");
        status.getTargetRefs().addElement("IMEI:0042");
        status.getSourceRefs().addElement("http://sync-service.example/sync");
        status.setData("407");
        Chal chal = new Chal();
        MetInf cm = new MetInf();
        cm.setType("syncml:auth-md5");
        cm.setFormat("b64");
        cm.setNextNonce("Tm9uY2U=");
        chal.setMeta(cm);
        status.setChal(chal);
        status.getItems().addElement(item("contacts", "contacts", null, null));
        msg.getSyncBody().getCommands().addElement(status);
        msg.getSyncBody().setIs_Final(true);

        SyncML back = parse(msg);

        SyncHdr h = back.getSyncHdr();
        assertEquals("1.2", h.getVerDTD());
        assertEquals("SyncML/1.2", h.getVerProto());
        assertEquals("42", h.getSessionID());
        assertEquals("1", h.getMsgID());
        assertEquals("http://sync-service.example/sync", h.getTarget().getLocURI());
        assertEquals("IMEI:0042", h.getSource().getLocURI());
        assertEquals("alice", h.getSource().getLocName());
        assertEquals("syncml:auth-basic", h.getCred().getMeta().getType());
        assertEquals("b64", h.getCred().getMeta().getFormat());
        assertEquals("alice:secret", new String(Base64.decode(h.getCred().getData())));
        assertEquals(20000, h.getMeta().getMaxMsgSize());
        assertEquals(400000, h.getMeta().getMaxObjSize());
        assertTrue(h.getMeta().getMem().isSharedMem());
        assertEquals("8192", h.getMeta().getMem().getFreeMem());
        assertEquals("40", h.getMeta().getMem().getFreeID());

        Vector cmds = back.getSyncBody().getCommands();
        // Four top-level commands come back: Add, Replace and Delete stay nested inside the Sync
        // and are not counted here.
        assertEquals(4, cmds.size());
        assertTrue(back.getSyncBody().getIs_Final());
        Alert a = (Alert) cmds.elementAt(0);
        assertEquals("1", a.getCmdID());
        assertEquals("200", a.getData());
        Item aitem = (Item) a.getItems().elementAt(0);
        assertEquals("contacts", aitem.getTarget().getLocURI());
        assertEquals("contacts", aitem.getSource().getLocURI());
        assertEquals("1000", aitem.getMeta().getAnchor().getLast());
        assertEquals("2000", aitem.getMeta().getAnchor().getNext());

        // The casts depend on the parser keeping the commands in the order they were framed.
        Sync s = (Sync) cmds.elementAt(1);
        assertEquals("2", s.getCmdID());
        assertEquals("contacts", s.getTarget().getLocURI());
        assertEquals("contacts", s.getSource().getLocURI());
        assertEquals(3, s.getCommands().size());
        assertEquals("3", s.getNumberOfChanges());
        Item added = (Item) ((Add) s.getCommands().elementAt(0)).getItems().elementAt(0);
        assertEquals("3", ((Add) s.getCommands().elementAt(0)).getCmdID());
        assertEquals("7", added.getSource().getLocURI());
        assertEquals("text/x-vcard", added.getMeta().getType());
        assertEquals("b64", added.getMeta().getFormat());
        // The added item's data is decoded before comparing, so both the base64 text and the CRLFs
        // inside it are checked.
        assertEquals("BEGIN:VCARD\r\nN:Doe;John\r\nEND:VCARD\r\n", new String(Base64.decode(added.getSimpleData())));
        Item replaced = (Item) ((Replace) s.getCommands().elementAt(1)).getItems().elementAt(0);
        assertEquals("8", replaced.getSource().getLocURI());
        assertEquals("UkVQ", replaced.getSimpleData());
        Item deleted = (Item) ((Delete) s.getCommands().elementAt(2)).getItems().elementAt(0);
        assertEquals("9", deleted.getSource().getLocURI());

        Map m = (Map) cmds.elementAt(2);
        assertEquals("6", m.getCmdId());
        MapItem mapItem = (MapItem) m.getMapItems().elementAt(0);
        assertEquals("server-17", mapItem.getTarget().getLocURI());
        assertEquals("7", mapItem.getSource().getLocURI());

        Status st2 = (Status) cmds.elementAt(3);
        assertEquals("7", st2.getCmdID());
        assertEquals("1", st2.getMsgRef());
        assertEquals("0", st2.getCmdRef());
        assertEquals("SyncHdr", st2.getCmd());
        assertEquals("407", st2.getData());
        assertEquals("IMEI:0042", st2.getTargetRefs().elementAt(0));
        assertEquals("http://sync-service.example/sync", st2.getSourceRefs().elementAt(0));
        assertEquals("syncml:auth-md5", st2.getChal().getMeta().getType());
        assertEquals("Tm9uY2U=", st2.getChal().getMeta().getNextNonce());
        assertEquals("contacts", ((Item) st2.getItems().elementAt(0)).getTarget().getLocURI());
    }

    /**
     * Wraps a device-information tree as structured Data inside a Results item. The test then
     * checks that the nested data store, content capability, property parameter and sync types
     * come back after framing and parsing.
     */
    @Test
    public void devInfInResultsSurvivesFramingAndParsing() {
        DevInf devInf = new DevInf();
        devInf.setVerDTD("1.2");
        devInf.setMan("umobile");
        devInf.setMod("MicroEmulator");
        devInf.setFwV("-");
        devInf.setSwV("1.0.0");
        devInf.setHwV("-");
        devInf.setDevID("IMEI:0042");
        devInf.setDevTyp("phone");
        devInf.setUtc(true);
        devInf.setSupportLargeObjs(true);
        DataStore store = new DataStore();
        store.setSourceRef("contacts");
        store.setMaxGUIDSize("32");
        RxPref rx = new RxPref();
        rx.setCtType("text/x-vcard");
        rx.setVerCT("2.1");
        store.setRxPref(rx);
        TxPref tx = new TxPref();
        tx.setCtType("text/x-vcard");
        tx.setVerCT("2.1");
        store.setTxPref(tx);
        FilterRx filter = new FilterRx();
        filter.setCtType("syncml:filtertype-cgi");
        filter.setVerCT("1.0");
        store.getFilterRx().addElement(filter);
        CTCap cap = new CTCap();
        cap.setCtType("text/x-vcard");
        cap.setVerCT("2.1");
        Property prop = new Property();
        prop.setPropName("TEL");
        PropParam param = new PropParam();
        param.setParamName("TYPE");
        param.getValEnum().addElement("CELL");
        prop.getPropParam().addElement(param);
        cap.getProperty().addElement(prop);
        store.getCtCap().addElement(cap);
        SyncCap syncCap = new SyncCap();
        syncCap.getSyncType().addElement("1");
        syncCap.getSyncType().addElement("2");
        store.setSyncCap(syncCap);
        devInf.getDataStore().addElement(store);

        // The header comes from the header helper, so any parse failure here would come from the
        // Results body.
        SyncML msg = header();
        Results results = new Results();
        results.setCmdID("2");
        results.setMsgRef("1");
        results.setCmdRef("3");
        MetInf meta = new MetInf();
        meta.setType("application/vnd.syncml-devinf+xml");
        results.setMeta(meta);
        // The item gets only a source; its meta stays unset, and the devinf is attached as Data
        // instead of simple data.
        Item item = item("./devinf12", null, null, null);
        Data data = new Data();
        data.setDevinf(devInf);
        item.setData(data);
        results.getItems().addElement(item);
        msg.getSyncBody().getCommands().addElement(results);

        // Results is the only body command, so it is read at index 0.
        Results r = (Results) parse(msg).getSyncBody().getCommands().elementAt(0);
        assertEquals("3", r.getCmdRef());
        assertEquals("application/vnd.syncml-devinf+xml", r.getMeta().getType());
        Item ri = (Item) r.getItems().elementAt(0);
        assertEquals("./devinf12", ri.getSource().getLocURI());
        DevInf back = ri.getData().getDevinf();
        assertEquals("1.2", back.getVerDTD());
        assertEquals("umobile", back.getMan());
        assertEquals("MicroEmulator", back.getMod());
        assertEquals("1.0.0", back.getSwV());
        assertEquals("IMEI:0042", back.getDevID());
        assertEquals("phone", back.getDevTyp());
        assertTrue(back.getUtc());
        assertTrue(back.getSupportLargeObjs());
        // This flag was never set, so the false that comes back is the value DevInf holds by
        // default.
        assertFalse(back.getSupportNumberOfChanges());
        DataStore s = (DataStore) back.getDataStore().elementAt(0);
        assertEquals("contacts", s.getSourceRef());
        assertEquals("32", s.getMaxGUIDSize());
        assertEquals("text/x-vcard", s.getRxPref().getCtType());
        assertEquals("2.1", s.getTxPref().getVerCT());
        // Only RxPref was set and no Rx entries were added, so the Rx list must come back empty.
        assertEquals(0, s.getRx().size());
        assertEquals("syncml:filtertype-cgi", ((FilterRx) s.getFilterRx().elementAt(0)).getCtType());
        Property p = (Property) ((CTCap) s.getCtCap().elementAt(0)).getProperty().elementAt(0);
        assertEquals("TEL", p.getPropName());
        PropParam pp = (PropParam) p.getPropParam().elementAt(0);
        assertEquals("TYPE", pp.getParamName());
        assertEquals("CELL", pp.getValEnum().elementAt(0));
        // Both sync types added to the SyncCap come back.
        assertEquals(2, s.getSyncCap().getSyncType().size());
    }

    /**
     * Sets version, protocol and message ID, plus the session ID, target and source that the
     * header rejection test leaves out. Tests that use it can then fail only on their body.
     */
    private static SyncML header() {
        SyncML msg = new SyncML();
        msg.getSyncHdr().setVerDTD("1.2");
        msg.getSyncHdr().setVerProto("SyncML/1.2");
        msg.getSyncHdr().setSessionID("1");
        msg.getSyncHdr().setMsgID("1");
        Target t = new Target();
        t.setLocURI("server");
        msg.getSyncHdr().setTarget(t);
        Source s = new Source();
        s.setLocURI("client");
        msg.getSyncHdr().setSource(s);
        return msg;
    }

    /**
     * Writes one element holding inline text: the token, the byte 0x03, the text bytes, a 0x00
     * terminator, then 0x01, which this test's own comments use to close an element. The byte
     * count is text.length(), which matches getBytes() only while each character takes one byte,
     * as it does for every text passed here.
     */
    private static void tag(ByteArrayOutputStream out, int token, String text) {
        out.write(token);
        out.write(0x03);
        out.write(text.getBytes(), 0, text.length());
        out.write(0x00);
        out.write(0x01);
    }

    /**
     * Builds the WBXML bytes by hand and passes them to parseSyncML as a String made with the
     * default charset. The same entry point that reads framed text in the other tests must
     * therefore also read this binary form.
     */
    @Test
    public void wbxmlMessageIsParsed() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x02); // WBXML 1.2
        out.write(0x9F);
        out.write(0x53); // public id
        out.write(0x6A); // UTF-8
        out.write(0x00); // no string table
        out.write(0x6D); // SyncML
        out.write(0x6C); // SyncHdr
        // The tag calls write the inner elements in order. Elements opened with a bare token byte,
        // such as SyncHdr, Target, Source, SyncBody and Status, need their own later 0x01.
        tag(out, 0x71, "1.2");
        tag(out, 0x72, "SyncML/1.2");
        tag(out, 0x65, "9");
        tag(out, 0x5B, "2");
        out.write(0x6E); // Target
        tag(out, 0x57, "IMEI:0042");
        // Closes Target; each tag call already closes its own element, so this byte closes only
        // the bare-opened one.
        out.write(0x01);
        out.write(0x67); // Source
        tag(out, 0x57, "http://sync-service.example/sync");
        out.write(0x01);
        // The value written here is the one read back below as the header's RespURI.
        tag(out, 0x61, "http://sync-service.example/sync?sessionid=9");
        out.write(0x01); // </SyncHdr>
        out.write(0x6B); // SyncBody
        out.write(0x69); // Status
        tag(out, 0x4B, "1");
        tag(out, 0x5C, "1");
        tag(out, 0x4C, "0");
        tag(out, 0x4A, "SyncHdr");
        tag(out, 0x6F, "http://sync-service.example/sync");
        tag(out, 0x68, "IMEI:0042");
        tag(out, 0x4F, "212");
        out.write(0x01); // </Status>
        out.write(0x12); // <Final/>
        out.write(0x01); // </SyncBody>
        out.write(0x01); // </SyncML>

        SyncML msg = new USyncMLParser().parseSyncML(new String(out.toByteArray()));

        // Only the parsed values are checked; the byte layout above is accepted as written.
        assertEquals("9", msg.getSyncHdr().getSessionID());
        assertEquals("2", msg.getSyncHdr().getMsgID());
        assertEquals("IMEI:0042", msg.getSyncHdr().getTarget().getLocURI());
        assertEquals("http://sync-service.example/sync?sessionid=9", msg.getSyncHdr().getRespURI());
        Status status = (Status) msg.getSyncBody().getCommands().elementAt(0);
        assertEquals("SyncHdr", status.getCmd());
        assertEquals("212", status.getData());
        assertTrue(msg.getSyncBody().getIs_Final());
    }

    /**
     * Parses a reply built by ScriptedServer around an Atomic holding a Move, and checks that the
     * Move's item and its source survive being nested one level inside the Atomic.
     */
    @Test
    public void aMoveInAnAtomicKeepsItsItem() {
        SyncML msg = new USyncMLParser().parseSyncML(in.umobile.u5.ds.statemachine.ScriptedServer.reply(1,
                "<Atomic><CmdID>2</CmdID><Move><CmdID>3</CmdID><Item><Target><LocURI>a</LocURI></Target><Source>"
                + "<LocURI>b</LocURI></Source></Item></Move></Atomic>"));
        Atomic atomic = (Atomic) msg.getSyncBody().getCommands().elementAt(0);
        Item moved = (Item) ((Move) atomic.getCommands().elementAt(0)).getItems().elementAt(0);
        assertEquals("b", moved.getSource().getLocURI());
    }

    /**
     * Leaves the session ID, target and source unset, so framing and parsing must throw a
     * SyncMLException whose message names SyncHdr.
     */
    @Test
    public void headerWithoutItsRequiredValuesIsRejected() {
        SyncML msg = new SyncML();
        msg.getSyncHdr().setVerDTD("1.2");
        msg.getSyncHdr().setVerProto("SyncML/1.2");
        msg.getSyncHdr().setMsgID("1");
        try {
            parse(msg);
            // Reached only if parse returns, so a missing rejection fails the test instead of
            // passing silently.
            fail("a header without SessionID, Target and Source must not parse");
        } catch (SyncMLException expected) {
            assertEquals("Error parsing SyncHdr", expected.getMessage());
        }
    }

    /**
     * Pairs a complete header with a bare Sync, so the rejection can only be blamed on the Sync.
     */
    @Test
    public void syncWithoutCmdIDIsRejected() {
        SyncML msg = header();
        // A new Sync has no CmdID set; the expected message names Sync rather than the header.
        msg.getSyncBody().getCommands().addElement(new Sync());
        try {
            parse(msg);
            fail("a Sync without its CmdID must not parse");
        } catch (SyncMLException expected) {
            assertEquals("Error parsing Sync", expected.getMessage());
        }
    }

    /**
     * Checks that each of the five XML special characters becomes its entity, and that encoding
     * null gives null rather than throwing.
     */
    @Test
    public void specialCharactersAreEscapedInValues() {
        assertEquals("a &amp; b &lt;c&gt; &quot;d&quot; &apos;e&apos;",
                StringUtil.xmlEncode("a & b <c> \"d\" 'e'"));
        // Decoding undoes one level only: &amp; becomes &, which leaves &lt; in the result without
        // decoding it again.
        assertEquals("&lt;", StringUtil.xmlDecode("&amp;lt;"));
        assertNull(StringUtil.xmlEncode(null));
    }
}
