/*
 * End-to-end sync tests. Each one either logs in through the Settings form or writes preferences
 * straight into the record store, presses Sync on the home screen, and then compares the phone's
 * PIM files and memory card with the stub server's store directories. The @Before method resets
 * both the server and the phone by reusing the setup of USyncSyncIT and KepplrIT, and the file
 * helpers defer to USyncSyncIT. Most tests sync once to send the phone's data up, change data on
 * one or both sides, and sync again to check that the changes crossed.
 */
package in.umobile.kepplr.j2me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import in.umobile.u5.usync.j2me.Phone;
import in.umobile.u5.usync.j2me.USyncSyncIT;

import java.io.File;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/**
 * Kepplr's sync, from the home screen's sync button through SyncThread, against the servers of
 * stubs/servers.sh.
 */
public class KepplrSyncIT {
    /**
     * Directory where the emulated PIM keeps its vcf and vcs files, shared with USyncSyncIT.
     */
    static final File PIM_DIR = USyncSyncIT.PIM_DIR;

    @Before
    public void freshPhoneAndServer() throws Exception {
        new USyncSyncIT().freshPhoneAndServer();
        new KepplrIT().freshPhone();
    }

    static void write(File file, String text) throws Exception {
        USyncSyncIT.write(file, text);
    }

    static String read(File file) throws Exception {
        return USyncSyncIT.read(file);
    }

    static boolean serverHas(String store, String text) throws Exception {
        return USyncSyncIT.serverHas(store, text);
    }

    /** Logs in as alice with these sync choices (Photos, Briefcase, Contacts) and goes home. */
    static Phone loggedIn(boolean photos, boolean briefcase, boolean contacts) throws Exception {
        Phone phone = Phone.start(KepplrIT.JAD, KepplrIT.KEPPLR);
        Displayable settings = phone.waitFor("Settings");
        Phone.field(settings, "UserName: ").setString("alice");
        Phone.field(settings, "Password: ").setString("secret");
        phone.pressButton("SaveCred");
        assertEquals("Authenticated", phone.alertText());
        ChoiceGroup sync = KepplrIT.choices(settings);
        sync.setSelectedIndex(0, photos);
        sync.setSelectedIndex(1, briefcase);
        sync.setSelectedIndex(2, contacts);
        sync.notifyStateChanged();
        phone.press("Back", settings);
        phone.waitFor("Kepplr");
        return phone;
    }

    /** Sets one of Kepplr's preferences in its record store, as saving them does. */
    static void store(String key, String value) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(Kepplr.SYNC_RECORD_STORE, true);
        RecordEnumeration re = rs.enumerateRecords(null, null, false);
        while (re.hasNextElement()) {
            int id = re.nextRecordId();
            if (new String(rs.getRecord(id)).startsWith(key + "|")) {
                rs.deleteRecord(id);
            }
        }
        byte[] record = (key + "|" + value).getBytes();
        rs.addRecord(record, 0, record.length);
        rs.closeRecordStore();
    }

    /**
     * Returns the first alert shown after pressing Sync, then waits a second before the caller
     * looks at files or the server.
     */
    static String sync(Phone phone) throws Exception {
        phone.pressButton("Sync");
        String alert = phone.alertText();
        Thread.sleep(1000);
        return alert;
    }

    @Test
    public void contactsSyncBothWays() throws Exception {
        write(new File(PIM_DIR, "contacts.vcf"), "BEGIN:VCARD\nVERSION:2.1\nN:Doe;John;;;\nFN:John Doe\n"
                + "TEL;CELL:+15550001\nUID:1\nEND:VCARD\n");
        Phone phone = loggedIn(false, false, true);
        Displayable home = phone.current();
        assertTrue(Phone.text(home), Phone.text(home).indexOf("Never Synced") != -1);
        assertEquals("Sync Completed", sync(phone));
        assertTrue(serverHas("contacts", "N:Doe;John;;;"));
        assertFalse(Phone.text(home), Phone.text(home).indexOf("Never Synced") != -1);

        write(new File(USyncSyncIT.SERVER, "contacts/100"), "BEGIN:VCARD\nVERSION:2.1\nN:Smith;Jane;;;\nFN:Jane Smith\n"
                + "TEL;WORK:+15550002\nEND:VCARD\n");
        // John's number changed on the phone, as its contacts application does it
        ContactList list = (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE);
        // The list holds only the one contact written above, so the first item is that contact.
        Contact john = (Contact) list.items().nextElement();
        // Its only TEL value is removed before the new mobile number is added, so the number is
        // replaced rather than added to.
        john.removeValue(Contact.TEL, 0);
        john.addString(Contact.TEL, Contact.ATTR_MOBILE, "+15550111");
        john.commit();
        assertEquals("Sync Completed", sync(phone));
        String device = read(new File(PIM_DIR, "contacts.vcf"));
        assertTrue(device, device.indexOf("N:Smith;Jane;;;") != -1);
        assertTrue(serverHas("contacts", "+15550111"));
    }

    @Test
    public void syncErrorsGetTheirAlerts() throws Exception {
        Phone phone = Phone.start(KepplrIT.JAD, KepplrIT.KEPPLR);
        phone.press("Back", phone.waitFor("Settings"));
        phone.waitFor("Kepplr");
        phone.pressButton("Sync");
        assertEquals("Please enter the Valid Username before Sync.", phone.alertText());

        // syncWithNoServer syncs a phone freshly logged in with Contacts chosen.
        assertEquals("Connection Could not be established :", USyncSyncIT.syncWithNoServer(loggedIn(false, false, true)));

        // A wrong password fails at login on the Settings form, so the preferences are written
        // straight to the record store and the app is started again to read them.
        store(Kepplr.SYNC_USER, "alice");
        store(Kepplr.SYNC_PASSWORD, "wrong");
        store(Kepplr.CONTACT_SYNC_ENABLE, "1");
        phone = Phone.start(KepplrIT.JAD, KepplrIT.KEPPLR);
        phone.waitFor("Kepplr");
        phone.pressButton("Sync");
        // The alert text is read only to wait for the alert; its title is what this case checks.
        phone.alertText();
        assertEquals("Error !!!", ((Alert) phone.current()).getTitle());

        // With contacts switched off, pressing Sync gives the no-items alert.
        store(Kepplr.CONTACT_SYNC_ENABLE, "0");
        phone = Phone.start(KepplrIT.JAD, KepplrIT.KEPPLR);
        phone.waitFor("Kepplr");
        phone.pressButton("Sync");
        assertEquals("No Items chosen,Please select Items to Sync in Settings", phone.alertText());
    }

    @Test
    public void calendarAndToDosSyncBothWaysByTheirStoredFlags() throws Exception {
        write(new File(PIM_DIR, "calendar.vcs"), "BEGIN:VCALENDAR\nVERSION:1.0\nBEGIN:VEVENT\nUID:3\nSUMMARY:Dentist\n"
                + "DTSTART:20261220T090000Z\nDTEND:20261220T100000Z\nEND:VEVENT\nEND:VCALENDAR\n");
        write(new File(PIM_DIR, "todo.vcs"), "BEGIN:VCALENDAR\nVERSION:1.0\nBEGIN:VTODO\nUID:5\nSUMMARY:Buy milk\n"
                + "DUE:20261222T170000Z\nPRIORITY:2\nEND:VTODO\nEND:VCALENDAR\n");
        Phone.start(KepplrIT.JAD, KepplrIT.KEPPLR).waitFor("Settings");
        store(Kepplr.CALENDER_SYNC_ENABLE, "1");
        store(Kepplr.TODO_SYNC_ENABLE, "1");
        // they sync along with a source of the settings' choice
        Phone phone = loggedIn(false, false, true);
        assertEquals("Sync Completed", sync(phone));
        assertTrue(serverHas("events", "SUMMARY:Dentist"));
        assertTrue(serverHas("todo", "SUMMARY:Buy milk"));

        write(new File(USyncSyncIT.SERVER, "events/100"), "BEGIN:VCALENDAR\nVERSION:1.0\nBEGIN:VEVENT\nSUMMARY:Review\n"
                + "DTSTART:20261221T140000Z\nDTEND:20261221T150000Z\nEND:VEVENT\nEND:VCALENDAR\n");
        write(new File(USyncSyncIT.SERVER, "todo/100"), "BEGIN:VCALENDAR\nVERSION:1.0\nBEGIN:VTODO\nSUMMARY:Call Bob\n"
                + "DUE:20261223T090000Z\nPRIORITY:1\nEND:VTODO\nEND:VCALENDAR\n");
        assertEquals("Sync Completed", sync(phone));
        assertTrue(read(new File(PIM_DIR, "calendar.vcs")).indexOf("SUMMARY:Review") != -1);
        assertTrue(read(new File(PIM_DIR, "todo.vcs")).indexOf("SUMMARY:Call Bob") != -1);
    }

    @Test
    public void calendarAndToDoSyncStateOutlastsARestart() throws Exception {
        USyncSyncIT.calendarOnThePhone();
        Phone.start(KepplrIT.JAD, KepplrIT.KEPPLR).waitFor("Settings");
        store(Kepplr.CALENDER_SYNC_ENABLE, "1");
        store(Kepplr.TODO_SYNC_ENABLE, "1");
        Phone phone = loggedIn(false, false, true);
        assertEquals("Sync Completed", sync(phone));

        // Exit is pressed on the Settings form, where it saves the preferences as KepplrIT shows.
        phone.pressButton("Settings");
        phone.press("Exit", phone.waitFor("Settings"));
        USyncSyncIT.changeBothSides();
        PIM.reset();
        phone = Phone.start(KepplrIT.JAD, KepplrIT.KEPPLR);
        phone.waitFor("Kepplr");
        assertEquals("Sync Completed", sync(phone));
        USyncSyncIT.assertChangesCrossed();
    }

    @Test
    public void photosAndBriefcaseSyncBothWaysLargeFilesInChunks() throws Exception {
        File kepplr = new File(KepplrIT.HOME, "filesystem/e/kepplr");
        Phone phone = loggedIn(true, true, false);
        write(new File(kepplr, "pictures/beach.jpg"), "JFIF beach photo\n");
        write(new File(kepplr, "briefcase/notes.txt"), "meeting notes\n");
        write(new File(kepplr, "briefcase/docs/minutes.txt"), "minutes of the meeting\n");
        // over Kepplr's 10000 bytes a message: sent in chunks
        StringBuffer report = new StringBuffer();
        // Each line is "line i of the report\n", 21 to 24 bytes as i runs from 0 to 2499; 10×21 +
        // 90×22 + 900×23 + 1500×24 = 58890 bytes, nearly six times 10000.
        for (int i = 0; i < 2500; i++) {
            report.append("line " + i + " of the report\n");
        }
        write(new File(kepplr, "briefcase/report.txt"), report.toString());
        assertEquals("Sync Completed", sync(phone));
        assertTrue(serverHas("photos", "JFIF beach photo"));
        assertTrue(serverHas("briefcase", "meeting notes"));
        assertTrue(serverHas("briefcase", "minutes of the meeting"));
        // The server copy has CRLF line ends, so the expected text is converted before the search.
        assertTrue(serverHas("briefcase", report.toString().replace("\n", "\r\n")));

        // added on the server under their file names; deleted on the phone
        write(new File(USyncSyncIT.SERVER, "photos/sunset.jpg"), "JFIF sunset photo\n");
        write(new File(USyncSyncIT.SERVER, "briefcase/agenda.txt"), "agenda\n");
        new File(kepplr, "briefcase/notes.txt").delete();
        assertEquals("Sync Completed", sync(phone));
        assertTrue(read(new File(kepplr, "pictures/sunset.jpg")).startsWith("JFIF sunset photo"));
        assertTrue(read(new File(kepplr, "briefcase/agenda.txt")).startsWith("agenda"));
        assertFalse(serverHas("briefcase", "meeting notes"));
    }
}
