/*
 * Drives the contact, event and to-do sync sources against vCard and vCalendar files in a
 * temporary folder that the PIM is pointed at before each test. A typical test writes a device
 * file and gets a source from its manager, built with a fresh config and a TestU5. It reads every
 * item through a pass begun with 201, then applies server adds, updates or deletes and rereads the
 * file. In each delete case, endSync is called before the file is checked. Other tests cover
 * adding a contact next to a nameless one, lists that cannot be opened, quoted-printable names,
 * and vCalendar date parsing.
 */
package in.umobile.u5.usync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import in.umobile.u5.ds.DSSyncSource;
import in.umobile.u5.ds.U5Item;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.pim.PIM;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The part-2 sync sources, set up by their managers, over the device PIM stand-in's folder. */
public class PimSyncSourcesTest {
    /**
     * JUnit gives each test a new folder and removes it afterwards, so no test sees files another
     * one wrote.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File dir;

    /**
     * Runs before each test, so every source the test creates starts from this test's folder: the
     * property is set first and PIM.reset is called after it.
     */
    @Before
    public void pointThePimAtAFolder() {
        dir = folder.getRoot();
        System.setProperty(PIM.DIR_PROPERTY, dir.getPath());
        PIM.reset();
    }

    /**
     * Clears the property and resets the PIM again, so later tests start without this folder.
     */
    @After
    public void forgetTheFolder() {
        System.clearProperty(PIM.DIR_PROPERTY);
        PIM.reset();
    }

    private void write(String name, String text) throws Exception {
        // Converts the readable \n in the test texts to the CRLF line ends the files are written
        // with, encoded as UTF-8.
        Files.write(new File(dir, name).toPath(), text.replace("\n", "\r\n").getBytes("UTF-8"));
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
    }

    /**
     * Begins the sync with 201 and pulls items until getNextItem returns null, keeping the order
     * the source gives. Each item's content is decoded as UTF-8, so tests can search the text with
     * indexOf.
     */
    private static Vector slowSyncItems(DSSyncSource source) throws Exception {
        source.beginSync(201);
        Vector items = new Vector();
        U5Item item;
        while ((item = source.getNextItem()) != null) {
            items.addElement(new String(item.getContent(), "UTF-8"));
        }
        return items;
    }

    /** Server items reach the sources as plain U5Items, as the DS state machine makes them. */
    private static U5Item serverItem(String id, String text) {
        // Only the ID and the content are set, with CRLF line ends, as the tests' server items
        // need.
        U5Item item = new U5Item();
        item.setId(id);
        item.setContent(text.replace("\n", "\r\n").getBytes());
        return item;
    }

    @Test
    public void contactsComeOutAsVCardsAndServerChangesLandOnTheDevice() throws Exception {
        write("contacts.vcf", "BEGIN:VCARD\nVERSION:2.1\nN:Doe;John;;;\nFN;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:Jos=C3=A9 Doe\nTEL;CELL:+15550001\n"
                + "EMAIL;INTERNET;WORK:john@example.org\nADR;HOME:;;1 Main St;Springfield;IL;62701;USA\n"
                + "UID:7\nEND:VCARD\n");
        DSSyncSource source = new UContactSyncManager(new USyncPersistableConfig(), new TestU5()).getSyncSource();

        Vector cards = slowSyncItems(source);
        assertEquals(1, cards.size());
        String card = (String) cards.elementAt(0);
        // The checks match substrings of the source's output. The quoted-printable FN from the
        // file comes out decoded, with no ENCODING parameter, and the INTERNET parameter on EMAIL
        // is dropped.
        assertTrue(card, card.indexOf("N:Doe;John;;;\r\n") != -1);
        assertTrue(card, card.indexOf("FN:José Doe\r\n") != -1);
        assertTrue(card, card.indexOf("TEL;CELL:+15550001\r\n") != -1);
        assertTrue(card, card.indexOf("EMAIL;WORK:john@example.org\r\n") != -1);
        assertTrue(card, card.indexOf("ADR;HOME:;;1 Main St;Springfield;IL;62701;USA\r\n") != -1);

        // addItem returns the device's ID for the new contact, which differs from the server ID
        // srv-1. The update below must use that returned ID.
        String id = source.addItem(serverItem("srv-1",
                "BEGIN:VCARD\nVERSION:2.1\nN:Roe;Jane;;;\nFN:Jane Roe\nTEL;HOME:+15550002\nEND:VCARD\n"));
        assertNotNull(id);
        // The added contact is in the file before endSync, so an add is written to the file
        // without waiting for the end of the sync.
        assertTrue(read("contacts.vcf").indexOf("N:Roe;Jane;;;\r\n") != -1);

        source.updateItem(serverItem(id,
                "BEGIN:VCARD\nVERSION:2.1\nN:Roe;Jane;;;\nFN:Jane Roe\nTEL;WORK:+15550003\nEND:VCARD\n"));
        String file = read("contacts.vcf");
        assertTrue(file, file.indexOf("+15550003") != -1);
        // The update replaces the phone line rather than adding to it: the new number is present
        // and the old one is gone.
        assertFalse(file, file.indexOf("+15550002") != -1);

        // Deletes the file's own contact by the ID 7 from its UID line and expects status 200. The
        // file is checked only after endSync.
        assertEquals(200, source.deleteItem("7"));
        source.endSync();
        file = read("contacts.vcf");
        assertFalse(file, file.indexOf("Doe;John") != -1);
        assertTrue(file, file.indexOf("Jane Roe") != -1);
    }

    @Test
    public void eventsComeOutAsVCalendarsAndServerChangesLandOnTheDevice() throws Exception {
        write("calendar.vcs", "BEGIN:VCALENDAR\nVERSION:1.0\nBEGIN:VEVENT\nUID:3\nSUMMARY:Dentist\n"
                + "LOCATION:Main St\nDTSTART:20261220T090000Z\nDTEND:20261220T100000Z\nEND:VEVENT\nEND:VCALENDAR\n");
        DSSyncSource source = new UEventSyncManager(new USyncPersistableConfig(), new TestU5()).getSyncSource();

        Vector events = slowSyncItems(source);
        assertEquals(1, events.size());
        String vcal = (String) events.elementAt(0);
        assertTrue(vcal, vcal.indexOf("SUMMARY:Dentist\r\n") != -1);
        assertTrue(vcal, vcal.indexOf("DTSTART:20261220T090000Z\r\n") != -1);

        // The added event has no UID line, and a non-null ID is still expected back.
        String id = source.addItem(serverItem("srv-2", "BEGIN:VCALENDAR\nVERSION:1.0\nBEGIN:VEVENT\n"
                + "SUMMARY:Review\nDTSTART:20261221T140000Z\nDTEND:20261221T150000Z\nEND:VEVENT\nEND:VCALENDAR\n"));
        assertNotNull(id);
        String file = read("calendar.vcs");
        assertTrue(file, file.indexOf("SUMMARY:Review") != -1);
        assertTrue(file, file.indexOf("DTSTART:20261221T140000Z") != -1);

        source.deleteItem("3");
        source.endSync();
        assertFalse(read("calendar.vcs").indexOf("Dentist") != -1);
    }

    @Test
    public void toDosComeOutAsVCalendarsAndServerChangesLandOnTheDevice() throws Exception {
        write("todo.vcs", "BEGIN:VCALENDAR\nVERSION:1.0\nBEGIN:VTODO\nUID:5\nSUMMARY:Buy milk\n"
                + "DUE:20261222T170000Z\nPRIORITY:2\nEND:VTODO\nEND:VCALENDAR\n");
        DSSyncSource source = new UToDoSyncManager(new USyncPersistableConfig(), new TestU5()).getSyncSource();

        Vector todos = slowSyncItems(source);
        assertEquals(1, todos.size());
        String vcal = (String) todos.elementAt(0);
        assertTrue(vcal, vcal.indexOf("SUMMARY:Buy milk\r\n") != -1);
        assertTrue(vcal, vcal.indexOf("DUE:20261222T170000Z\r\n") != -1);

        // Beyond the summary and due time, the added to-do's priority must also reach the file.
        String id = source.addItem(serverItem("srv-3", "BEGIN:VCALENDAR\nVERSION:1.0\nBEGIN:VTODO\n"
                + "SUMMARY:Call Bob\nDUE:20261223T090000Z\nPRIORITY:1\nEND:VTODO\nEND:VCALENDAR\n"));
        assertNotNull(id);
        String file = read("todo.vcs");
        assertTrue(file, file.indexOf("SUMMARY:Call Bob") != -1);
        assertTrue(file, file.indexOf("DUE:20261223T090000Z") != -1);
        assertTrue(file, file.indexOf("PRIORITY:1") != -1);

        source.deleteItem("5");
        source.endSync();
        assertFalse(read("todo.vcs").indexOf("Buy milk") != -1);
    }

    /**
     * Switches on the workaround through the setter below, then adds a named contact while the
     * file holds one with only a phone number. Both values must remain in the file afterwards, so
     * the added contact did not overwrite the nameless one.
     */
    @Test
    public void aNameSearchThatMeetsANamelessContactOverwritesNone() throws Exception {
        // The existing contact has no N or FN line, only a phone number and a UID.
        write("contacts.vcf", "BEGIN:VCARD\nVERSION:2.1\nTEL;CELL:+15550009\nUID:1@phone\nEND:VCARD\n");
        DSSyncSource source = new UContactSyncManager(new USyncPersistableConfig(), new TestU5()).getSyncSource();
        ((in.umobile.u5.usync.j2me.UContactSyncSourceJ2ME) source).setSamsungWorkaround();

        source.addItem(serverItem("srv-9", "BEGIN:VCARD\nVERSION:2.1\nN:Roe;Jane;;;\nFN:Jane Roe\nEND:VCARD\n"));
        String file = read("contacts.vcf");
        assertTrue(file, file.indexOf("+15550009") != -1);
        assertTrue(file, file.indexOf("Jane Roe") != -1);
    }

    /**
     * Creates directories where the calendar and to-do files would be, so the lists cannot be
     * opened. beginSync must throw for both sources, and any exception type passes.
     */
    @Test
    public void aCalendarOrToDoListThatCannotBeOpenedFailsTheSync() throws Exception {
        new File(dir, "calendar.vcs").mkdir();
        new File(dir, "todo.vcs").mkdir();
        USyncPersistableConfig config = new USyncPersistableConfig();
        // Both list kinds get the same source keys before their managers are built.
        config.setCalendarSourceKeys("1:2");
        config.setTodoSourceKeys("1:2");
        DSSyncSource[] sources = {new UEventSyncManager(config, new TestU5()).getSyncSource(),
            new UToDoSyncManager(config, new TestU5()).getSyncSource()};
        for (int i = 0; i < sources.length; i++) {
            try {
                sources[i].beginSync(200);
                fail("the sync went on without its list");
            } catch (Exception expected) {
            }
        }
    }

    /**
     * The N value is quoted-printable and contains a soft line break, the = at a line end.
     * Decoding joins J and an into Jan and turns =C3=BC into ü. formatVCard writes N back with the
     * ENCODING parameter and without the break. ORG yields only its first component as the
     * company, and the work address keeps its leading empty components.
     */
    @Test
    public void quotedPrintableValuesAndMultiPartNamesAreReadAndWritten() {
        U5Contact contact = new U5Contact();
        contact.parseVCard("BEGIN:VCARD\r\nVERSION:2.1\r\nN;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:M=C3=BCller;J=\r\nan;Karl;Jr.;\r\n"
                + "ADR;WORK:;;2 Side St;Shelbyville;IL;62565;USA\r\nORG:Acme;Sales\r\nEND:VCARD\r\n");
        assertEquals("Müller", contact.getLastName());
        assertEquals("Jan", contact.getFirstName());
        assertEquals(";;2 Side St;Shelbyville;IL;62565;USA", contact.getWorkAddress());
        assertEquals("Acme", contact.getCompany());
        String card = contact.formatVCard();
        assertTrue(card, card.indexOf("N;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:M=C3=BCller;Jan;Karl;Jr.;\r\n") != -1);
        assertTrue(card, card.indexOf("ADR;WORK:;;2 Side St;Shelbyville;IL;62565;USA\r\n") != -1);
    }

    /**
     * A trailing Z makes convert2Date read the time as UTC. Without it, the time is taken in the
     * default time zone, so the expected values are built with Calendar. A date with no time gives
     * midnight, and text that is not a date gives 0.
     */
    @Test
    public void vCalendarDatesAreReadInUtcOrLocalTime() {
        assertEquals(1797584400000L, in.umobile.u5.utils.StringUtil.convert2Date("20261218T090000Z"));
        java.util.Calendar local = java.util.Calendar.getInstance();
        // clear zeroes every field, milliseconds included, which set below does not touch.
        local.clear();
        // Calendar counts months from zero, so 11 is the twelfth month.
        local.set(2026, 11, 18, 9, 0, 0);
        assertEquals(local.getTime().getTime(), in.umobile.u5.utils.StringUtil.convert2Date("20261218T090000"));
        local.set(2026, 11, 18, 0, 0, 0);
        assertEquals(local.getTime().getTime(), in.umobile.u5.utils.StringUtil.convert2Date("20261218"));
        assertEquals(0, in.umobile.u5.utils.StringUtil.convert2Date("soon"));
    }
}
