/*
 * Runs DSHandler.sync end to end against ScriptedServer or ChunkServer replies and checks the sync
 * mode the source ends in, the messages the client sent, and what landed in the PIM store or file
 * system. Before each test the store is reset to one contact and a contact source is built from a
 * fresh config. In sent, index 0 is the client's first message, so index 1 answers reply 1.
 */
package in.umobile.u5.ds.statemachine;

import static in.umobile.u5.ds.statemachine.ScriptedServer.reply;
import static in.umobile.u5.ds.statemachine.ScriptedServer.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import in.umobile.u5.ds.DSSyncSource;
import in.umobile.u5.exceptions.InvalidCredentials;
import in.umobile.u5.usync.TestU5;
import in.umobile.u5.usync.UContactSyncManager;
import in.umobile.u5.usync.UFileSyncManager;
import in.umobile.u5.usync.USyncPersistableConfig;
import in.umobile.u5.utils.transport.HttpResponse;
import in.umobile.u5.utils.transport.Transport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;

import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.file.FileSystem;

/** The DS state machine against server replies shaped as SyncEvolution's. */
public class DSStateMachineTest {

    /**
     * The server's Alert (CmdID 3) and device-info Get (CmdID 4); %s becomes the alerted sync-mode
     * code, and photo tests swap contacts for photos. Assertions on the client's Status CmdRef
     * look for these two IDs.
     */
    static final String SERVER_ALERT_AND_GET = "<Alert><CmdID>3</CmdID><Data>%s</Data><Item><Target><LocURI>USync</LocURI>"
            + "</Target><Source><LocURI>contacts</LocURI></Source></Item></Alert><Get><CmdID>4</CmdID><Item><Target>"
            + "<LocURI>./devinf12</LocURI></Target></Item></Get>";

    DSSyncSource source;

    /**
     * Clearing the directory property and resetting PIM leave a store holding only John Doe with
     * one mobile number, so each test starts from the same single contact.
     */
    @Before
    public void oneContactOnThePhone() throws Exception {
        System.clearProperty(PIM.DIR_PROPERTY);
        PIM.reset();
        ContactList list = (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE);
        Contact c = list.createContact();
        c.addStringArray(Contact.NAME, Contact.ATTR_NONE, new String[] {"Doe", "John", null, null, null});
        c.addString(Contact.TEL, Contact.ATTR_MOBILE, "+15550001");
        c.commit();
        USyncPersistableConfig config = new USyncPersistableConfig();
        source = new UContactSyncManager(config, new TestU5()).getSyncSource();
    }

    @Test
    public void anAnchorMismatchTurnsTheSyncSlowAndEverythingIsSent() throws Exception {
        // Reply 1 refuses the client's Alert with 508 and alerts 201 itself; reply 2 accepts the
        // Sync and opens an empty server Sync, CmdID 5; reply 3 ends the session.
        ScriptedServer server = new ScriptedServer(new String[] {
            reply(1, status(1, 0, "SyncHdr", 212) + status(1, 1, "Alert", 508) + SERVER_ALERT_AND_GET.replace("%s", "201")),
            reply(2, status(2, 0, "SyncHdr", 200) + status(2, 1, "Sync", 200)
                    + "<Sync><CmdID>5</CmdID><Target><LocURI>contacts</LocURI></Target></Sync>"),
            reply(3, status(3, 0, "SyncHdr", 200)),
        });
        new DSHandler(100000).sync(source, server);

        // The client takes the server's 201, and its one contact goes out in the second message as
        // Replace, next to Status for the Alert and Get of message 1.
        assertEquals(201, source.getSyncMode());
        String second = (String) server.sent.elementAt(1);
        assertTrue(second, second.indexOf("<Replace>") != -1);
        assertTrue(second, second.indexOf("<MsgRef>1</MsgRef><CmdRef>3</CmdRef><Cmd>Alert</Cmd>") != -1);
        assertTrue(second, second.indexOf("<MsgRef>1</MsgRef><CmdRef>4</CmdRef><Cmd>Get</Cmd>") != -1);
        String third = (String) server.sent.elementAt(2);
        assertTrue(third, third.indexOf("<MsgRef>2</MsgRef><CmdRef>5</CmdRef><Cmd>Sync</Cmd>") != -1);
    }

    @Test
    public void matchingAnchorsKeepTheSyncTwoWay() throws Exception {
        // Both sides stay at 200; in reply 2 the server adds Jane Roe under its LUID 77, with
        // &#13; carrying the vCard's carriage returns inside the XML.
        ScriptedServer server = new ScriptedServer(new String[] {
            reply(1, status(1, 0, "SyncHdr", 212) + status(1, 1, "Alert", 200) + SERVER_ALERT_AND_GET.replace("%s", "200")),
            reply(2, status(2, 0, "SyncHdr", 200) + status(2, 1, "Sync", 200)
                    + "<Sync><CmdID>5</CmdID><Target><LocURI>contacts</LocURI></Target><Add><CmdID>6</CmdID><Item>"
                    + "<Source><LocURI>77</LocURI></Source><Data>BEGIN:VCARD&#13;\nVERSION:2.1&#13;\nN:Roe;Jane;;;&#13;\n"
                    + "FN:Jane Roe&#13;\nEND:VCARD&#13;\n</Data></Item></Add></Sync>"),
            reply(3, status(3, 0, "SyncHdr", 200)),
        });
        new DSHandler(100000).sync(source, server);

        assertEquals(200, source.getSyncMode());
        String second = (String) server.sent.elementAt(1);
        assertTrue("a new contact goes out as Add: " + second, second.indexOf("<Add>") != -1);
        String third = (String) server.sent.elementAt(2);
        // The third message maps the server's 77 to the phone's new LUID and returns 200 for that
        // Add.
        assertTrue(third, third.indexOf("<Map><CmdID>") != -1);
        assertTrue(third, third.indexOf("<Target><LocURI>77</LocURI></Target>") != -1);
        assertTrue(third, third.indexOf("<Cmd>Add</Cmd><SourceRef>77</SourceRef><Data>200</Data>") != -1);
    }

    @Test
    public void updatesLeftWhenTheNewItemsRunOutStillGoOut() throws Exception {
        // done is reused for every later message, MsgID 2 each time; the copies leave the session
        // room for more messages than the first exchange needs.
        String twoWay = reply(1, status(1, 0, "SyncHdr", 212) + status(1, 1, "Alert", 200) + SERVER_ALERT_AND_GET.replace("%s", "200"));
        String done = reply(2, status(2, 0, "SyncHdr", 200) + status(2, 1, "Sync", 200));
        ContactList list = (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE);
        for (int i = 2; i <= 3; i++) {
            Contact c = list.createContact();
            c.addStringArray(Contact.NAME, Contact.ATTR_NONE, new String[] {"Doe", "Kid" + i, null, null, null});
            c.commit();
        }
        USyncPersistableConfig config = new USyncPersistableConfig();
        source = new UContactSyncManager(config, new TestU5()).getSyncSource();
        new DSHandler(100000).sync(source, new ScriptedServer(new String[] {twoWay, done, done, done}));
        // Saving the source's state and next anchor as the config's keys and last sync time lets
        // the second source start where the first sync ended.
        config.setContactSourceKeys(source.getState2Persist());
        config.setContactLastSyncTime(source.getNextAnchor());
        // Changing the note of all three contacts and then adding Jane gives three updates and one
        // new item.
        for (java.util.Enumeration e = list.items(); e.hasMoreElements();) {
            Contact c = (Contact) e.nextElement();
            c.addString(Contact.NOTE, Contact.ATTR_NONE, "changed");
            c.commit();
        }
        Contact jane = list.createContact();
        jane.addStringArray(Contact.NAME, Contact.ATTR_NONE, new String[] {"Roe", "Jane", null, null, null});
        jane.commit();
        source = new UContactSyncManager(config, new TestU5()).getSyncSource();
        // A limit of 2 is below the four changes, so they cannot all fit under it at once.
        source.getConfig().getSyncConfig().setMaxItemsPerSync(2);
        ScriptedServer server = new ScriptedServer(new String[] {twoWay, done, done, done, done});
        new DSHandler(100000).sync(source, server);

        int replaced = 0;
        // Starts at 1 to skip the first message, then counts <Item> inside each Replace; split
        // with limit -1 keeps a trailing empty part, so "a<Item>b<Item>" gives three parts and a
        // count of 2.
        for (int i = 1; i < server.sent.size(); i++) {
            String message = (String) server.sent.elementAt(i);
            String[] parts = message.split("<Replace>");
            for (int p = 1; p < parts.length; p++) {
                replaced += parts[p].substring(0, parts[p].indexOf("</Replace>")).split("<Item>", -1).length - 1;
            }
        }
        assertEquals(server.sent.toString(), 3, replaced);
    }

    /** Answers each chunk with 213 and the whole item with 201, as SyncEvolution does. */
    static class ChunkServer extends Transport {
        final Vector sent = new Vector();

        /**
         * Picks the reply by the message count n and by content: the first gets a 201 Alert for
         * photos, a MoreData chunk gets 213, a final Replace gets 201 plus an empty server Sync,
         * anything else only a header status.
         */
        public HttpResponse sendData(String message) {
            sent.addElement(message);
            int n = sent.size();
            HttpResponse response = new HttpResponse();
            response.m_iStatus = 200;
            if (n == 1) {
                response.m_strResponse = reply(1, status(1, 0, "SyncHdr", 212) + status(1, 1, "Alert", 200)
                        + SERVER_ALERT_AND_GET.replace("%s", "201").replace("contacts", "photos"));
            } else if (message.indexOf("<MoreData/>") != -1) {
                // Removing <Final/> keeps the server's package open, so the client goes on with
                // the next chunk.
                response.m_strResponse = reply(n, status(n, 0, "SyncHdr", 200) + status(n, 2, "Replace", 213)).replace("<Final/>", "");
            } else if (message.indexOf("<Replace>") != -1) {
                response.m_strResponse = reply(n, status(n, 0, "SyncHdr", 200) + status(n, 2, "Replace", 201)
                        + "<Sync><CmdID>5</CmdID><Target><LocURI>photos</LocURI></Target></Sync>");
            } else {
                response.m_strResponse = reply(n, status(n, 0, "SyncHdr", 200));
            }
            return response;
        }
    }

    @Test
    public void aPhotoLargerThanTheMessageGoesInChunks() throws Exception {
        // The file connection root is target/fs, with the photos folder at E:/Images.
        File fs = new File("target/fs");
        new File(fs, "E:/Images").mkdirs();
        byte[] photo = new byte[10000];
        for (int i = 0; i < photo.length; i++) {
            photo[i] = (byte) (i * 7);
        }
        Files.write(new File(fs, "E:/Images/big.jpg").toPath(), photo);
        Map roots = new HashMap();
        roots.put("fsRoot", fs.getAbsolutePath() + "/");
        new FileSystem().registerImplementation(roots);
        System.setProperty("fileconn.dir.photos", "file:///E:/Images/");
        DSSyncSource photos = new UFileSyncManager(new USyncPersistableConfig(), new TestU5()).getSyncSource();
        // 10000 bytes encode to 13336 Base64 characters, more than three times 4000, so the item
        // cannot go in one message.
        photos.getConfig().getDeviceConfig().setMaxMsgSize(4000);

        ChunkServer server = new ChunkServer();
        new DSHandler(100000).sync(photos, server);

        ByteArrayOutputStream sentPhoto = new ByteArrayOutputStream();
        int chunks = 0;
        for (int i = 1; i < server.sent.size(); i++) {
            String message = (String) server.sent.elementAt(i);
            int data = message.indexOf("<Data>", message.indexOf("<LocName>big.jpg</LocName>"));
            if (message.indexOf("<LocName>big.jpg</LocName>") != -1) {
                chunks++;
                assertEquals(message, chunks == 1, message.indexOf("<Size xmlns=\"syncml:metinf\">10000</Size>") != -1);
                sentPhoto.write(Base64.getMimeDecoder().decode(message.substring(data + 6, message.indexOf("</Data>", data))));
            }
        }
        assertTrue("chunks: " + chunks, chunks >= 3);
        assertTrue(Arrays.equals(photo, sentPhoto.toByteArray()));
    }

    /**
     * Builds a server Sync with one Add or Replace, CmdID 6, holding a single b64 JPEG item; ref
     * names the item, meta may carry its Size, and more adds MoreData to mark a chunk that another
     * follows.
     */
    static String chunk(String cmd, String ref, String meta, String data, boolean more) {
        return "<Sync><CmdID>5</CmdID><Target><LocURI>photos</LocURI></Target><" + cmd + "><CmdID>6</CmdID><Meta><Format "
                + "xmlns='syncml:metinf'>b64</Format><Type xmlns='syncml:metinf'>image/jpeg</Type></Meta><Item>" + ref + meta
                + "<Data>" + Base64.getEncoder().encodeToString(data.getBytes()) + "</Data>" + (more ? "<MoreData/>" : "")
                + "</Item></" + cmd + "></Sync>";
    }

    @Test
    public void photosFromTheServerInChunksAreJoinedOnThePhone() throws Exception {
        File fs = new File("target/fs");
        new File(fs, "E:/Images").mkdirs();
        for (File f : new File(fs, "E:/Images").listFiles()) {
            f.delete();
        }
        Files.write(new File(fs, "E:/Images/old.jpg").toPath(), "the old photo".getBytes());
        Map roots = new HashMap();
        roots.put("fsRoot", fs.getAbsolutePath() + "/");
        new FileSystem().registerImplementation(roots);
        System.setProperty("fileconn.dir.photos", "file:///E:/Images/");
        DSSyncSource photos = new UFileSyncManager(new USyncPersistableConfig(), new TestU5()).getSyncSource();
        // Size goes only with the first chunk of each item.
        String size = "<Meta><Size xmlns='syncml:metinf'>6</Size></Meta>";
        String add = "<Source><LocURI>p1</LocURI><LocName>new.jpg</LocName></Source><SourceParent><LocURI>/</LocURI></SourceParent>";
        String old = "<Target><LocURI>file:///E:/Images/old.jpg</LocURI></Target>";
        // Reply 2 starts new.jpg with abc; reply 3 ends it with def and starts the Replace of
        // old.jpg with xy; reply 4 ends it with z. Replies 2 and 3 lose <Final/> so the client
        // keeps asking.
        ScriptedServer server = new ScriptedServer(new String[] {
            reply(1, status(1, 0, "SyncHdr", 212) + status(1, 1, "Alert", 200)
                    + SERVER_ALERT_AND_GET.replace("%s", "200").replace("contacts", "photos")),
            reply(2, status(2, 0, "SyncHdr", 200) + chunk("Add", add, size, "abc", true)).replace("<Final/>", ""),
            reply(3, status(3, 0, "SyncHdr", 200) + chunk("Add", add, "", "def", false) + chunk("Replace", old, size, "xy", true))
                    .replace("<Final/>", ""),
            reply(4, status(4, 0, "SyncHdr", 200) + chunk("Replace", old, "", "z", false)),
            reply(5, status(5, 0, "SyncHdr", 200)),
        });
        new DSHandler(100000).sync(photos, server);

        // The client's third message answers reply 2 and must return 213 for the unfinished Add.
        assertTrue((String) server.sent.elementAt(2), ((String) server.sent.elementAt(2)).indexOf("<Cmd>Add</Cmd><Data>213</Data>") != -1);
        assertEquals("abcdef", new String(Files.readAllBytes(new File(fs, "E:/Images/new.jpg").toPath())));
        assertEquals("xyz", new String(Files.readAllBytes(new File(fs, "E:/Images/old.jpg").toPath())));
    }

    @Test
    public void aRefusedLoginIsInvalidCredentials() throws Exception {
        ScriptedServer server = new ScriptedServer(new String[] {reply(1, status(1, 0, "SyncHdr", 401))});
        try {
            new DSHandler(100000).sync(source, server);
            fail("a 401 header status must stop the sync");
        } catch (InvalidCredentials expected) {
            assertEquals(1, server.sent.size());
        }
    }
}
