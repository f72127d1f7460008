/*
 * Checks that an interrupted briefcase download survives a restart and is completed by the next
 * sync, and that a server Delete of a folder that still holds a file is answered with status 500
 * and leaves the folder on the card. Each sync runs against a ScriptedServer built from a fixed
 * list of replies, and the test reads its sent vector by index to find the client's status
 * message. The @Before method installs an in-memory record store and a host directory as the
 * memory card, so saved preferences and written files last only within one test.
 */
package in.umobile.kepplr.j2me;

import static in.umobile.u5.ds.statemachine.ScriptedServer.reply;
import static in.umobile.u5.ds.statemachine.ScriptedServer.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import in.umobile.kepplr.UFileSyncManager;
import in.umobile.u5.ds.statemachine.DSHandler;
import in.umobile.u5.ds.statemachine.ScriptedServer;
import in.umobile.u5.utils.transport.Transport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.cldc.file.FileSystem;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Kepplr's briefcase source and its own state machine keep a file whose transfer stopped part way
 * and go on with it in the next sync, against scripted server replies; the record store and the
 * memory card are MicroEmulator's, without its screens.
 */
public class KepplrFileResumeTest {
    static final File CARD = new File("target/fs/e");
    static final String BRIEFCASE = "file:///e/kepplr/briefcase";

    /**
     * First server reply: status 212 for the header, 200 for the client's Alert, and a SyncML
     * Alert with code 200, two-way sync, between the two briefcase stores.
     */
    static final String TWO_WAY = reply(1, status(1, 0, "SyncHdr", 212) + status(1, 1, "Alert", 200)
            + "<Alert><CmdID>3</CmdID><Data>200</Data><Item><Target><LocURI>briefcase</LocURI></Target><Source>"
            + "<LocURI>briefcase</LocURI></Source></Item></Alert>");

    /** The server's Add of agenda.txt, or of a chunk of it. */
    static String add(String meta, String data, boolean more) {
        // Second reply: a header status and one Sync holding a single Add of item 77, named
        // agenda.txt, under parent /; meta is inserted as given, so an empty string leaves out the
        // Meta element.
        String add = reply(2, status(2, 0, "SyncHdr", 200) + "<Sync><CmdID>4</CmdID><Target><LocURI>briefcase</LocURI>"
                + "</Target><Add><CmdID>5</CmdID><Item><Source><LocURI>77</LocURI><LocName>agenda.txt</LocName>"
                + "</Source><SourceParent><LocURI>/</LocURI></SourceParent>" + meta + "<Data>" + data + "</Data>"
                + (more ? "<MoreData/>" : "") + "</Item></Add></Sync>");
        // A chunk with more to follow must not close the server's package, so <Final/> is removed;
        // the last chunk keeps it.
        return more ? add.replace("<Final/>", "") : add;
    }

    /**
     * Gives each test a fresh in-memory record store and an empty card holding only the briefcase
     * folder, so nothing saved in one test reaches another.
     */
    @Before
    public void emptyCardAndRecordStore() throws Exception {
        final RecordStoreManager records = new MemoryRecordStoreManager();
        // Emulator reduced to its record store: no MIDlet screens run here, so the other members
        // return null or false or do nothing, and checkPermission returns 1 for every permission.
        MIDletBridge.setMicroEmulator(new MicroEmulator() {
            public RecordStoreManager getRecordStoreManager() {
                return records;
            }

            public Launcher getLauncher() {
                return null;
            }

            public String getAppProperty(String key) {
                return null;
            }

            public InputStream getResourceAsStream(String name) {
                return null;
            }

            public void notifyDestroyed(MIDletContext context) {
            }

            public void destroyMIDletContext(MIDletContext context) {
            }

            public int checkPermission(String permission) {
                return 1;
            }

            public boolean platformRequest(String url) {
                return false;
            }
        });
        // Removes whatever an earlier test left on the card before the folder tree is made again.
        deleteTree(CARD);
        new File(CARD, "kepplr/briefcase").mkdirs();
        Map roots = new HashMap();
        // The root is CARD's parent with a trailing slash, so the root named e maps onto the
        // directory CARD.
        roots.put("fsRoot", CARD.getParentFile().getAbsolutePath() + "/");
        new FileSystem().registerImplementation(roots);
    }

    /**
     * Depth first: children are deleted before their parent because File.delete fails on a
     * directory that is not empty; listFiles returns null for a plain file or a missing path,
     * which ends the recursion.
     */
    static void deleteTree(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteTree(children[i]);
        }
        f.delete();
    }

    /** Kepplr as it starts, with its preferences read from the record store. */
    static Kepplr started() {
        // initialize reads the preferences from whatever the record store holds, so a second call
        // after savePreferences sees what the first run saved.
        Kepplr kepplr = new Kepplr();
        kepplr.initialize();
        return kepplr;
    }

    /** One briefcase sync, as SyncThread runs it. */
    static void syncBriefcase(Kepplr kepplr, Transport server) throws Exception {
        // The source gets the config's synced and incomplete file lists before the sync starts,
        // which is how a download cut in an earlier run reaches the next one; DSHandler receives
        // 10000 and the app's CancelSync.
        UFileSyncManager manager = new UFileSyncManager(kepplr.getConfig(), kepplr, "briefcase");
        UFileSyncSourceJ2ME source = (UFileSyncSourceJ2ME) manager.getSyncSource();
        source.setRoot(BRIEFCASE);
        source.setSyncedFiles(kepplr.getConfig().getFilesSynced());
        source.setIncompleteFile(kepplr.getConfig().getIncompleteFiles());
        Vector selected = new Vector();
        selected.addElement(BRIEFCASE);
        source.setSelectedFiles(selected);
        new DSHandler(10000, kepplr.getCancelSync()).sync(source, server);
    }

    @Test
    public void aDownloadCutAfterItsFirstChunkIsKeptAndFinishedByTheNextSync() throws Exception {
        Kepplr kepplr = started();
        ScriptedServer first = new ScriptedServer(new String[] {TWO_WAY,
            add("<Meta><Size xmlns='syncml:metinf'>11</Size></Meta>", "agenda ", true)});
        try {
            syncBriefcase(kepplr, first);
            fail("the connection was lost");
        } catch (IOException expected) {
        }
        // The third message the client sent holds its status for the chunked Add.
        String chunkStatus = (String) first.sent.elementAt(2);
        assertTrue(chunkStatus, chunkStatus.indexOf("<Cmd>Add</Cmd><Data>213</Data>") != -1);
        // Kepplr saves its preferences on Exit
        kepplr.savePreferences(kepplr.getConfig());
        File agenda = new File(CARD, "kepplr/briefcase/agenda.txt");
        // A partial item is not written into the briefcase folder.
        assertFalse(agenda.exists());

        // After a restart, the cut item comes back from the record store as one incomplete entry.
        kepplr = started();
        assertEquals(1, kepplr.getConfig().getIncompleteItems().size());
        // The second sync sends only the remaining "item" (4 bytes), with no Meta and no MoreData,
        // and a last reply closes the session.
        syncBriefcase(kepplr, new ScriptedServer(new String[] {TWO_WAY, add("", "item", false),
            reply(3, status(3, 0, "SyncHdr", 200))}));
        // 7 kept bytes plus 4 new ones give the 11-byte file; no leftover named after LocURI 77
        // stays in the kepplr folder, and the incomplete list is empty again.
        assertEquals("agenda item", new String(Files.readAllBytes(agenda.toPath())));
        assertFalse(new File(CARD, "kepplr/77.txt").exists());
        assertEquals(0, kepplr.getConfig().getIncompleteItems().size());
    }

    @Test
    public void aFolderTheServerDeletesThatStillHoldsAFileStaysAndIsRefused() throws Exception {
        File plan = new File(CARD, "kepplr/briefcase/trip/plan.txt");
        plan.getParentFile().mkdirs();
        Files.write(plan.toPath(), "day one".getBytes());
        ScriptedServer server = new ScriptedServer(new String[] {TWO_WAY,
            reply(2, status(2, 0, "SyncHdr", 200) + "<Sync><CmdID>4</CmdID><Target><LocURI>briefcase</LocURI></Target>"
                + "<Delete><CmdID>5</CmdID><Item><Target><LocURI>/trip/</LocURI></Target></Item></Delete></Sync>"),
            reply(3, status(3, 0, "SyncHdr", 200))});
        syncBriefcase(started(), server);
        String deleteStatus = (String) server.sent.elementAt(2);
        assertTrue(deleteStatus, deleteStatus.indexOf("<Cmd>Delete</Cmd><TargetRef>/trip/</TargetRef><Data>500</Data>") != -1);
        assertTrue(plan.exists());
    }
}
