package in.umobile.kepplr.j2me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import in.umobile.u5.usync.j2me.Phone;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** Kepplr started from its JAD in MicroEmulator and driven through its own command handlers. */
public class KepplrIT {
    static final String JAD = "target/Kepplr.jad";
    static final String KEPPLR = "in.umobile.kepplr.j2me.Kepplr";
    static final File HOME = new File(System.getProperty("user.home"), ".microemulator");

    @Before
    public void freshPhone() {
        Phone.deleteTree(new File(HOME, "suite-Kepplr"));
        Phone.deleteTree(new File(HOME, "filesystem/e/kepplr"));
        new File(HOME, "filesystem/e").mkdirs();
        System.setProperty("fileconn.dir.memorycard", "file:///e/");
    }

    static ChoiceGroup choices(Displayable settings) {
        Form f = (Form) settings;
        for (int i = 0; i < f.size(); i++) {
            if (f.get(i) instanceof ChoiceGroup) {
                return (ChoiceGroup) f.get(i);
            }
        }
        throw new AssertionError("no sync settings");
    }

    @Test
    public void startOpensSettingsAndMakesTheFoldersThenHomeOnceAUserIsStored() throws Exception {
        Phone.start(JAD, KEPPLR).waitFor("Settings");
        assertTrue(new File(HOME, "filesystem/e/kepplr/briefcase").isDirectory());
        assertTrue(new File(HOME, "filesystem/e/kepplr/pictures").isDirectory());

        RecordStore rs = RecordStore.openRecordStore(Kepplr.SYNC_RECORD_STORE, true);
        byte[] user = "Sync_User|alice".getBytes();
        rs.addRecord(user, 0, user.length);
        rs.closeRecordStore();

        String home = Phone.text(Phone.start(JAD, KEPPLR).waitFor("Kepplr"));
        assertTrue(home, home.indexOf("alice") != -1);
        assertTrue(home, home.indexOf("Never Synced") != -1);
    }

    @Test
    public void settingsChoicesAreSavedOnExitAndShownAfterARestart() throws Exception {
        Phone phone = Phone.start(JAD, KEPPLR);
        Displayable settings = phone.waitFor("Settings");
        ChoiceGroup sync = choices(settings);
        sync.setSelectedIndex(0, true);
        sync.setSelectedIndex(1, true);
        sync.setSelectedIndex(2, false);
        sync.notifyStateChanged();
        phone.press("Exit", settings);

        Vector records = Phone.records(Kepplr.SYNC_RECORD_STORE);
        assertTrue(records.toString(), records.contains("Photo_Sync|1"));
        assertTrue(records.toString(), records.contains("File_Sync|1"));
        assertTrue(records.toString(), records.contains("Contact_Sync|0"));

        ChoiceGroup again = choices(Phone.start(JAD, KEPPLR).waitFor("Settings"));
        assertTrue(again.isSelected(0));
        assertTrue(again.isSelected(1));
        assertFalse(again.isSelected(2));
    }

    @Test
    public void backFromSettingsGoesHome() throws Exception {
        Phone phone = Phone.start(JAD, KEPPLR);
        phone.press("Back", phone.waitFor("Settings"));
        phone.waitFor("Kepplr");
    }

    @Test
    public void theSyncUrlFieldIsOnTheSettingsFormOnlyOutsideReleaseBuilds() throws Exception {
        Displayable release = Phone.start(JAD, KEPPLR).waitFor("Settings");
        assertFalse(Phone.text(release).indexOf("Sync URL: ") != -1);

        File debugJad = new File("target/KepplrDebug.jad");
        String jad = new String(Files.readAllBytes(new File(JAD).toPath()));
        Files.write(debugJad.toPath(), jad.replace("Build: Release", "Build: Debug").getBytes());
        Displayable debug = Phone.start(debugJad.getPath(), KEPPLR).waitFor("Settings");
        assertEquals("https://www.sync-service.example/sync", Phone.field(debug, "Sync URL: ").getString());
    }
}
