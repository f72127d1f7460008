/*
 * End-to-end tests of USync's sync between device data and the servers' stores. Device data lives
 * in vCard and vCalendar files under target/pim and, for photos, in MicroEmulator's file system;
 * the server keeps one folder per store with one file per item. Each test clears both sides,
 * starts USync with an account and chosen sync flags written straight into its record store,
 * presses Sync, and then checks the alert and the files on each side. The public helpers
 * calendarOnThePhone, changeBothSides and assertChangesCrossed are meant to run in that order,
 * around a first and a second sync.
 */
package in.umobile.u5.usync.j2me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Displayable;
import javax.microedition.pim.PIM;

import org.junit.Before;
import org.junit.Test;

/**
 * USync's sync, from the home screen's sync button through SyncThread, against the servers of
 * stubs/servers.sh, on device data in the PIM stand-in's folder.
 */
public class USyncSyncIT {
    public static final File SERVER = new File("/tmp/umobile-servers/stores");
    public static final File PIM_DIR = new File("target/pim");

    @Before
    public void freshPhoneAndServer() throws Exception {
        Phone.deleteTree(new File(System.getProperty("user.home"), ".microemulator/suite-USync"));
        Phone.deleteTree(PIM_DIR);
        PIM_DIR.mkdirs();
        // The folder must be set before PIM.reset, so that the next openPIMList in this JVM loads
        // its files from the newly emptied folder.
        System.setProperty("pim.dir", PIM_DIR.getPath());
        PIM.reset();
        File[] stores = SERVER.listFiles();
        // listFiles gives null for a folder that does not exist, hence the null checks. Only the
        // item files are deleted; the store folders themselves stay.
        for (int i = 0; stores != null && i < stores.length; i++) {
            File[] items = stores[i].listFiles();
            for (int j = 0; items != null && j < items.length; j++) {
                items[j].delete();
            }
        }
    }

    public static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        // Lines are written with CRLF endings, as vCard and vCalendar text uses, so callers pass
        // text with bare "\n" breaks.
        Files.write(file.toPath(), text.replace("\n", "\r\n").getBytes("UTF-8"));
    }

    public static String read(File file) throws Exception {
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
    }

    /** Whether an item in the server's store holds this text. */
    public static boolean serverHas(String store, String text) throws Exception {
        // A store folder that does not exist counts as holding nothing.
        File[] items = new File(SERVER, store).listFiles();
        for (int i = 0; items != null && i < items.length; i++) {
            if (read(items[i]).indexOf(text) != -1) {
                return true;
            }
        }
        return false;
    }

    /** Starts USync with an account saved and these sync flags stored, on its home screen. */
    static Phone startWithAccount(String flags) throws Exception {
        // Clearing the suite first makes the first start open the account form, which saveAccount
        // needs.
        Phone.deleteTree(new File(System.getProperty("user.home"), ".microemulator/suite-USync"));
        Phone first = Phone.start(USyncIT.JAD, USyncIT.USYNC);
        USyncIT.saveAccount(first, "alice", "secret");
        // The flags go into the same record store that USync reads at the next start below.
        javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore(USync.SYNC_RECORD_STORE, true);
        // The flags are comma-separated "Key|value" records; "Contact_Sync|0,Photo_Sync|1" gives
        // two records, and an empty string gives none.
        String[] records = flags.length() == 0 ? new String[0] : flags.split(",");
        for (int i = 0; i < records.length; i++) {
            // The key keeps its bar, "Contact_Sync|", so that the prefix test below matches that
            // key only. Every existing record with that key is deleted before the new one is
            // added, so "Sync_Password|wrong" replaces "Sync_Password|secret" rather than sitting
            // beside it. A flag with no bar yields an empty key, which would delete every record.
            String key = records[i].substring(0, records[i].indexOf('|') + 1);
            javax.microedition.rms.RecordEnumeration re = rs.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                int id = re.nextRecordId();
                if (new String(rs.getRecord(id)).startsWith(key)) {
                    rs.deleteRecord(id);
                }
            }
            byte[] record = records[i].getBytes();
            rs.addRecord(record, 0, record.length);
        }
        rs.closeRecordStore();
        // USync is started again so that it reads the flags, and it must open on its home screen.
        Phone phone = Phone.start(USyncIT.JAD, USyncIT.USYNC);
        phone.waitFor("USync");
        return phone;
    }

    static String sync(Phone phone) throws Exception {
        phone.pressButton("Sync");
        String alert = phone.alertText();
        // after the alert USync still saves its preferences
        Thread.sleep(1000);
        // The app runs its PIM lists in this same JVM. Resetting them makes the next sync reload
        // the device files that a test edits between syncs.
        PIM.reset();
        return alert;
    }

    @Test
    public void contactsSyncSlowFirstThenTwoWayBothWays() throws Exception {
        write(new File(PIM_DIR, "contacts.vcf"), "BEGIN:VCARD\nVERSION:2.1\nN:Doe;John;;;\nFN:John Doe\n"
                + "TEL;CELL:+15550001\nUID:1\nEND:VCARD\nBEGIN:VCARD\nVERSION:2.1\nN:Roe;Rita;;;\nFN:Rita Roe\n"
                + "TEL;HOME:+15550009\nUID:2\nEND:VCARD\n");
        Phone phone = startWithAccount("");
        // The home screen is taken before the sync, so its text can still be read once the alert
        // has replaced it.
        Displayable homeScreen = phone.current();
        assertEquals("Sync Completed", sync(phone));
        assertTrue(serverHas("contacts", "N:Doe;John;;;"));
        assertTrue(serverHas("contacts", "N:Roe;Rita;;;"));
        String home = Phone.text(homeScreen);
        assertFalse(home, home.indexOf("Never Synced") != -1);

        // on the server: Jane added; on the device: John's number changed, Rita deleted
        write(new File(SERVER, "contacts/100"), "BEGIN:VCARD\nVERSION:2.1\nN:Smith;Jane;;;\nFN:Jane Smith\n"
                + "TEL;WORK:+15550002\nEND:VCARD\n");
        // The device file is rewritten with John's number changed and Rita left out, which deletes
        // her on the device.
        write(new File(PIM_DIR, "contacts.vcf"), "BEGIN:VCARD\nVERSION:2.1\nN:Doe;John;;;\nFN:John Doe\n"
                + "TEL;CELL:+15550111\nUID:1\nEND:VCARD\n");
        assertEquals("Sync Completed", sync(phone));
        String device = read(new File(PIM_DIR, "contacts.vcf"));
        assertTrue(device, device.indexOf("N:Smith;Jane;;;") != -1);
        assertTrue(serverHas("contacts", "+15550111"));
        assertFalse(serverHas("contacts", "N:Roe;Rita;;;"));

        // on the server: Jane deleted
        File[] items = new File(SERVER, "contacts").listFiles();
        // The test cannot know the file names the server gave to pushed items, so Jane's copy is
        // found by its content.
        for (int i = 0; i < items.length; i++) {
            if (read(items[i]).indexOf("Smith;Jane") != -1) {
                items[i].delete();
            }
        }
        assertEquals("Sync Completed", sync(phone));
        device = read(new File(PIM_DIR, "contacts.vcf"));
        assertFalse(device, device.indexOf("Smith;Jane") != -1);
        assertTrue(device, device.indexOf("Doe;John") != -1);
    }

    /**
     * One item made on the device reaches the server's store, and one made on the server reaches
     * the device's file, in two syncs of the source that this flag enables.
     */
    static void syncsBothWays(String flag, String store, String deviceFile, String deviceItem,
            String onServer, String serverItem, String onDevice) throws Exception {
        write(new File(PIM_DIR, deviceFile), deviceItem);
        // Contacts are switched off and only the source named by the flag is on, so each sync
        // moves only that store.
        Phone phone = startWithAccount("Contact_Sync|0," + flag + "|1");
        assertEquals("Sync Completed", sync(phone));
        assertTrue(onServer, serverHas(store, onServer));

        // An item added on the server, named 100 in its store.
        write(new File(SERVER, store + "/100"), serverItem);
        assertEquals("Sync Completed", sync(phone));
        String device = read(new File(PIM_DIR, deviceFile));
        assertTrue(device, device.indexOf(onDevice) != -1);
    }

    @Test
    public void calendarEventsSyncBothWays() throws Exception {
        syncsBothWays("Calender_Sync", "events", "calendar.vcs",
                "BEGIN:VCALENDAR\nVERSION:1.0\nBEGIN:VEVENT\nUID:3\nSUMMARY:Dentist\nLOCATION:Main St\n"
                + "DTSTART:20261220T090000Z\nDTEND:20261220T100000Z\nEND:VEVENT\nEND:VCALENDAR\n", "SUMMARY:Dentist",
                "BEGIN:VCALENDAR\nVERSION:1.0\nBEGIN:VEVENT\nSUMMARY:Review\nDTSTART:20261221T140000Z\n"
                + "DTEND:20261221T150000Z\nEND:VEVENT\nEND:VCALENDAR\n", "SUMMARY:Review");
    }

    @Test
    public void toDosSyncBothWays() throws Exception {
        syncsBothWays("Todo_Sync", "todo", "todo.vcs",
                "BEGIN:VCALENDAR\nVERSION:1.0\nBEGIN:VTODO\nUID:5\nSUMMARY:Buy milk\nDUE:20261222T170000Z\n"
                + "PRIORITY:2\nEND:VTODO\nEND:VCALENDAR\n", "SUMMARY:Buy milk",
                "BEGIN:VCALENDAR\nVERSION:1.0\nBEGIN:VTODO\nSUMMARY:Call Bob\nDUE:20261223T090000Z\n"
                + "PRIORITY:1\nEND:VTODO\nEND:VCALENDAR\n", "SUMMARY:Call Bob");
    }

    /**
     * The two events carry UIDs 3 and 4; REVIEW stays on the phone in changeBothSides, and DENTIST
     * is the one deleted there.
     */
    static final String DENTIST = "BEGIN:VEVENT\nUID:3\nSUMMARY:Dentist\nDTSTART:20261220T090000Z\nDTEND:20261220T100000Z\nEND:VEVENT\n";
    static final String REVIEW = "BEGIN:VEVENT\nUID:4\nSUMMARY:Review\nDTSTART:20261221T140000Z\nDTEND:20261221T150000Z\nEND:VEVENT\n";

    /** Two events and a to-do on the phone. */
    public static void calendarOnThePhone() throws Exception {
        write(new File(PIM_DIR, "calendar.vcs"), "BEGIN:VCALENDAR\nVERSION:1.0\n" + DENTIST + REVIEW + "END:VCALENDAR\n");
        write(new File(PIM_DIR, "todo.vcs"), "BEGIN:VCALENDAR\nVERSION:1.0\nBEGIN:VTODO\nUID:5\nSUMMARY:Buy milk\nEND:VTODO\nEND:VCALENDAR\n");
    }

    /** After a sync of calendarOnThePhone: one event and the to-do deleted on the phone, the other event changed on the server. */
    public static void changeBothSides() throws Exception {
        assertTrue(serverHas("events", "SUMMARY:Dentist"));
        assertTrue(serverHas("todo", "SUMMARY:Buy milk"));
        write(new File(PIM_DIR, "calendar.vcs"), "BEGIN:VCALENDAR\nVERSION:1.0\n" + REVIEW + "END:VCALENDAR\n");
        new File(PIM_DIR, "todo.vcs").delete();
        File[] items = new File(SERVER, "events").listFiles();
        for (int i = 0; i < items.length; i++) {
            String item = read(items[i]);
            if (item.indexOf("SUMMARY:Review") != -1) {
                // The regex stops at the line end, so each SUMMARY line in that server item
                // becomes "SUMMARY:Review moved" while the rest of the item is kept.
                Files.write(items[i].toPath(), item.replaceAll("SUMMARY:[^\r\n]*", "SUMMARY:Review moved").getBytes("UTF-8"));
            }
        }
    }

    /** After the next sync: the phone's deletes reached the server, the server's change replaced the phone's copy. */
    public static void assertChangesCrossed() throws Exception {
        String device = read(new File(PIM_DIR, "calendar.vcs"));
        assertFalse(serverHas("events", "SUMMARY:Dentist"));
        assertFalse(serverHas("todo", "SUMMARY:Buy milk"));
        assertFalse(device, device.indexOf("SUMMARY:Dentist") != -1);
        assertTrue(device, device.indexOf("SUMMARY:Review moved") != -1);
        // Splitting on BEGIN:VEVENT gives one more part than there are events; text with a single
        // event splits into 2 parts, giving 1. So the server's change must have replaced the
        // phone's copy of Review, not been added beside it.
        assertEquals(device, 1, device.split("BEGIN:VEVENT").length - 1);
    }

    @Test
    public void calendarToDoAndPhotoSyncStateOutlastsARestart() throws Exception {
        // The drive folder is named like a phone drive, "E:", which is where fileconn.dir.photos
        // points.
        File drive = new File(System.getProperty("user.home"), ".microemulator/filesystem/E:");
        Phone.deleteTree(drive);
        System.setProperty("fileconn.dir.photos", "file:///E:/Images/");
        write(new File(drive, "Images/beach.jpg"), "JFIF beach photo\n");
        calendarOnThePhone();
        Phone phone = startWithAccount("Calender_Sync|1,Todo_Sync|1,Photo_Sync|1");
        Displayable home = phone.current();
        assertEquals("Sync Completed", sync(phone));

        // Exit comes before the changes, so the second sync runs in a new start that must read the
        // sync state back from storage.
        phone.press("Exit", home);
        changeBothSides();
        phone = Phone.start(USyncIT.JAD, USyncIT.USYNC);
        phone.waitFor("USync");
        assertEquals("Sync Completed", sync(phone));
        assertChangesCrossed();
        // One photo on each side means beach.jpg went up once and came back down to the phone as
        // no second copy.
        assertEquals(1, new File(SERVER, "photos").list().length);
        assertEquals(1, new File(drive, "Images").list().length);
    }

    /** The alert of a sync while the proxy port leads nowhere. */
    public static String syncWithNoServer(Phone phone) throws Exception {
        String port = System.getProperty("http.proxyPort");
        // Both proxy ports are pointed away from the servers, and the finally block puts the
        // earlier value back, so later syncs in the same JVM reach the servers again.
        System.setProperty("http.proxyPort", "9");
        System.setProperty("https.proxyPort", "9");
        try {
            phone.pressButton("Sync");
            return phone.alertText();
        } finally {
            System.setProperty("http.proxyPort", port);
            System.setProperty("https.proxyPort", port);
        }
    }

    @Test
    public void syncErrorsGetTheirAlerts() throws Exception {
        Phone phone = Phone.start(USyncIT.JAD, USyncIT.USYNC);
        // Leaving the account form with Back saves no user, so the home screen's Sync is refused.
        phone.press("Back", phone.waitFor("Account"));
        phone.waitFor("USync");
        phone.pressButton("Sync");
        assertEquals("Please Enter the Username before Sync.", phone.alertText());

        // With contacts off and no other source switched on, there is nothing to sync.
        phone = startWithAccount("Contact_Sync|0");
        phone.pressButton("Sync");
        assertEquals("No Items chosen,Please select Items to Sync in Settings", phone.alertText());

        assertEquals("Connection Could not be established :", syncWithNoServer(startWithAccount("")));

        // The wrong password replaces the saved one. After its alert is read, the screen showing
        // must be an Alert titled "Error !!!".
        phone = startWithAccount("Sync_Password|wrong");
        phone.pressButton("Sync");
        phone.alertText();
        assertEquals("Error !!!", ((javax.microedition.lcdui.Alert) phone.current()).getTitle());
    }

    @Test
    public void photosSyncBothWays() throws Exception {
        // MicroEmulator's roots are the folders of its file system; USync scans the ones named
        // like a phone's drive
        File drive = new File(System.getProperty("user.home"), ".microemulator/filesystem/E:");
        Phone.deleteTree(drive);
        // Images is created up front, though write would also create it.
        new File(drive, "Images").mkdirs();
        System.setProperty("fileconn.dir.photos", "file:///E:/Images/");
        write(new File(drive, "Images/beach.jpg"), "JFIF beach photo\n");
        Phone phone = startWithAccount("Contact_Sync|0,Photo_Sync|1");
        assertEquals("Sync Completed", sync(phone));
        assertTrue(serverHas("photos", "JFIF beach photo"));

        // added on the server under its file name; deleted on the phone
        write(new File(SERVER, "photos/sunset.jpg"), "JFIF sunset photo\n");
        new File(drive, "Images/beach.jpg").delete();
        assertEquals("Sync Completed", sync(phone));
        assertTrue(read(new File(drive, "Images/sunset.jpg")).startsWith("JFIF sunset photo"));
        assertFalse(serverHas("photos", "JFIF beach photo"));
        // Only sunset.jpg may remain on the server: beach.jpg's delete reached it, and the
        // server's own file was not uploaded a second time.
        assertEquals(1, new File(SERVER, "photos").list().length);
    }
}
