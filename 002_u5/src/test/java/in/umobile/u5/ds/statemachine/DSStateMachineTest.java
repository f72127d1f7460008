package in.umobile.u5.ds.statemachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import in.umobile.u5.ds.DSSyncSource;
import in.umobile.u5.exceptions.InvalidCredentials;
import in.umobile.u5.usync.TestU5;
import in.umobile.u5.usync.UContactSyncManager;
import in.umobile.u5.usync.USyncPersistableConfig;
import in.umobile.u5.utils.transport.HttpResponse;
import in.umobile.u5.utils.transport.Transport;

import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;

import org.junit.Before;
import org.junit.Test;

/** The DS state machine against server replies shaped as SyncEvolution's. */
public class DSStateMachineTest {

    /** Hands out the scripted server replies in turn and keeps what the client sent. */
    static class ScriptedServer extends Transport {
        final Vector sent = new Vector();
        final String[] replies;

        ScriptedServer(String[] replies) {
            this.replies = replies;
        }

        public HttpResponse sendData(String message) {
            sent.addElement(message);
            HttpResponse response = new HttpResponse();
            response.m_iStatus = 200;
            response.m_strResponse = replies[sent.size() - 1];
            return response;
        }
    }

    static String reply(int msgID, String body) {
        return "<SyncML xmlns='SYNCML:SYNCML1.2'><SyncHdr><VerDTD>1.2</VerDTD><VerProto>SyncML/1.2</VerProto>"
                + "<SessionID>1</SessionID><MsgID>" + msgID + "</MsgID><Target><LocURI>phone</LocURI></Target>"
                + "<Source><LocURI>server</LocURI></Source></SyncHdr><SyncBody>" + body + "<Final/></SyncBody></SyncML>";
    }

    static String status(int msgRef, int cmdRef, String cmd, int code) {
        return "<Status><CmdID>1</CmdID><MsgRef>" + msgRef + "</MsgRef><CmdRef>" + cmdRef + "</CmdRef><Cmd>" + cmd
                + "</Cmd><Data>" + code + "</Data></Status>";
    }

    static final String SERVER_ALERT_AND_GET = "<Alert><CmdID>3</CmdID><Data>%s</Data><Item><Target><LocURI>USync</LocURI>"
            + "</Target><Source><LocURI>contacts</LocURI></Source></Item></Alert><Get><CmdID>4</CmdID><Item><Target>"
            + "<LocURI>./devinf12</LocURI></Target></Item></Get>";

    DSSyncSource source;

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
        ScriptedServer server = new ScriptedServer(new String[] {
            reply(1, status(1, 0, "SyncHdr", 212) + status(1, 1, "Alert", 508) + SERVER_ALERT_AND_GET.replace("%s", "201")),
            reply(2, status(2, 0, "SyncHdr", 200) + status(2, 1, "Sync", 200)
                    + "<Sync><CmdID>5</CmdID><Target><LocURI>contacts</LocURI></Target></Sync>"),
            reply(3, status(3, 0, "SyncHdr", 200)),
        });
        new DSHandler(100000).sync(source, server);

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
        assertTrue(third, third.indexOf("<Map><CmdID>") != -1);
        assertTrue(third, third.indexOf("<Target><LocURI>77</LocURI></Target>") != -1);
        assertTrue(third, third.indexOf("<Cmd>Add</Cmd><SourceRef>77</SourceRef><Data>200</Data>") != -1);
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
