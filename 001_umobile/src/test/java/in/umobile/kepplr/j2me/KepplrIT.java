/*
 * Starts the built JAD in MicroEmulator through Phone, waits for screens by title, presses their
 * commands and buttons, then checks screen text, alerts and the app's record store. Before each
 * test the app's suite storage and its folders on the memory card are deleted, so every test
 * begins as a first launch. Several tests start the app twice to show that what Exit saves is read
 * again at the next start. The login, sign-up and forgot-password tests assert the alerts built
 * from the account service's answers, so their outcome depends on that service.
 */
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
    /**
     * Built JAD that every test starts; the URL test also copies it with a changed build line.
     */
    static final String JAD = "target/Kepplr.jad";
    /**
     * Class that the emulator starts as the MIDlet.
     */
    static final String KEPPLR = "in.umobile.kepplr.j2me.Kepplr";
    /**
     * MicroEmulator's per-user directory, which holds the suite's storage and the emulated file
     * system.
     */
    static final File HOME = new File(System.getProperty("user.home"), ".microemulator");

    /**
     * Deleting suite-Kepplr clears the record stores, so the app opens on Settings as at first
     * launch; the memory card root has to exist, and fileconn.dir.memorycard has to point at it,
     * because the app makes its folders there.
     */
    @Before
    public void freshPhone() {
        Phone.deleteTree(new File(HOME, "suite-Kepplr"));
        Phone.deleteTree(new File(HOME, "filesystem/e/kepplr"));
        new File(HOME, "filesystem/e").mkdirs();
        System.setProperty("fileconn.dir.memorycard", "file:///e/");
    }

    /**
     * Returns the form's first ChoiceGroup: on Settings this is the sync list with Photos,
     * Briefcase and Contacts at 0, 1 and 2, and on Sign Up it is the terms box. A form without one
     * fails the test with AssertionError.
     */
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

        // Records are plain "key|value" strings, the same form the app saves its preferences in.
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
        // setSelectedIndex does not notify the app, so notifyStateChanged passes the new selection
        // on before Exit saves each choice as 1 or 0.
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
        // Only the build line is rewritten, so the copy differs from the release JAD in that one
        // attribute.
        Files.write(debugJad.toPath(), jad.replace("Build: Release", "Build: Debug").getBytes());
        Displayable debug = Phone.start(debugJad.getPath(), KEPPLR).waitFor("Settings");
        assertEquals("https://www.sync-service.example/sync", Phone.field(debug, "Sync URL: ").getString());
    }

    @Test
    public void loginKeepsTheUserOnlyWhenTheServiceAuthenticates() throws Exception {
        Phone phone = Phone.start(JAD, KEPPLR);
        Displayable settings = phone.waitFor("Settings");
        Phone.field(settings, "UserName: ").setString("alice");
        Phone.field(settings, "Password: ").setString("wrong");
        phone.pressButton("SaveCred");
        assertEquals("Login failed: wrong user name or password.", phone.alertText());

        Phone.field(settings, "Password: ").setString("secret");
        phone.pressButton("SaveCred");
        assertEquals("Authenticated", phone.alertText());
        phone.press("Exit", settings);
        Vector records = Phone.records(Kepplr.SYNC_RECORD_STORE);
        assertTrue(records.toString(), records.contains("Sync_User|alice"));
        assertTrue(records.toString(), records.contains("Sync_Password|secret"));
    }

    @Test
    public void createAccountChecksTermsAndFieldsThenSignsUp() throws Exception {
        Phone phone = Phone.start(JAD, KEPPLR);
        phone.waitFor("Settings");
        phone.pressButton("SignUp");
        Displayable signUp = phone.waitFor("Sign Up");
        String reported = phone.pressLink(signUp, "Terms and Conditions.");
        assertTrue(reported, reported.indexOf("https://www.syncservice.example/terms.jsp") != -1);
        phone.press("SignUp", signUp);
        assertEquals("Please accept Terms and Conditions", phone.alertText());

        ChoiceGroup terms = choices(signUp);
        terms.setSelectedIndex(0, true);
        terms.notifyStateChanged();
        // Each row holds a field label, the value to type into it, and the alert expected while
        // that field is still empty or not matching; every press stops at the first failing check,
        // so the loop asserts a row's alert and then fills that field to move on to the next
        // check.
        String[][] steps = {
            {"UserName: ", "carol", "Please Enter User Name"},
            {"Password: ", "pw1", "Please Enter Password"},
            {"Confirm Password: ", "pw1", "Confirm password field doesnot match the password field"},
            {"First Name: ", "Carol", "Please enter First Name"},
            {"Last Name: ", "Cole", "Please enter Last Name"},
            {"Email: ", "carol@example.org", "Please enter valid Email id"},
        };
        for (int i = 0; i < steps.length; i++) {
            phone.press("SignUp", signUp);
            assertEquals(steps[i][2], phone.alertText());
            Phone.field(signUp, steps[i][0]).setString(steps[i][1]);
        }
        // A name made unique by the clock, so the service sees a new user on every run.
        String user = "carol" + System.currentTimeMillis();
        Phone.field(signUp, "UserName: ").setString(user);
        phone.press("SignUp", signUp);
        assertEquals("Sign up successful: user " + user + " is registered.", phone.alertText());
    }

    @Test
    public void forgotPasswordSendsTheRequestAndShowsTheAnswer() throws Exception {
        Phone phone = Phone.start(JAD, KEPPLR);
        phone.waitFor("Settings");
        phone.pressButton("ForgotUser");
        Displayable forgot = phone.waitFor("Forgot Password");
        Phone.field(forgot, "UserName: ").setString("alice");
        Phone.field(forgot, "Email: ").setString("alice@example.org");
        phone.pressButton("ForgotPassword");
        assertEquals("Your password has been sent to alice@example.org.", phone.alertText());
    }
}
