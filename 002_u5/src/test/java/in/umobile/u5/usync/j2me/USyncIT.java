/*
 * Integration tests that start USync from its JAD in MicroEmulator and drive it the way a user
 * would: fill form fields, press buttons, then read the alert that answers. A test checks that
 * alert's text and the records USync keeps in its sync record store, which appear as "Key|value"
 * strings such as "Sync_User|alice". Before each test the emulator's suite folder is deleted, so
 * USync starts with nothing stored and opens its account form first. saveAccount relies on that
 * first screen, and USyncSyncIT reuses it to set up an account.
 */
package in.umobile.u5.usync.j2me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;

import org.junit.Before;
import org.junit.Test;

/** USync started from its JAD in MicroEmulator and driven through its own command handlers. */
public class USyncIT {
    /**
     * Relative to the working directory, so the tests expect the built JAD under target/ when they
     * run.
     */
    static final String JAD = "target/USync.jad";
    static final String USYNC = "in.umobile.u5.usync.j2me.USync";

    @Before
    public void forgetTheStoredSettings() {
        // Without this, a user saved by an earlier test would be read back at start, USync would
        // skip straight to its home screen, and waitFor("Account") in the next test would not find
        // the form.
        Phone.deleteTree(new File(System.getProperty("user.home"), ".microemulator/suite-USync"));
    }

    /** Saves these credentials on the account form that USync opens at its first start. */
    static Displayable saveAccount(Phone phone, String user, String password) throws Exception {
        // Precondition: the account form must be the first screen, so this only works on a start
        // with no user stored.
        Displayable account = phone.waitFor("Account");
        Phone.field(account, "UserName: ").setString(user);
        Phone.field(account, "Password: ").setString(password);
        phone.pressButton("SaveCred");
        // The confirmation alert is read here and its text dropped, so a later alertText call in
        // the caller answers that caller's own button press; the wording of a successful save is
        // checked in saveChecksTheFieldsAndKeepsGoodCredentials.
        phone.alertText();
        return account;
    }

    @Test
    public void startOpensTheAccountFormFirstAndTheHomeScreenOnceAUserIsStored() throws Exception {
        saveAccount(Phone.start(JAD, USYNC), "alice", "secret");
        // The username and password are each expected as their own "Key|value" record.
        Vector records = Phone.records(USync.SYNC_RECORD_STORE);
        assertTrue(records.toString(), records.contains("Sync_User|alice"));
        assertTrue(records.toString(), records.contains("Sync_Password|secret"));

        // A second start reads the stored user back, so it skips the account form and shows the
        // home screen titled "USync", which has not synced yet.
        Phone again = Phone.start(JAD, USYNC);
        String home = Phone.text(again.waitFor("USync"));
        assertTrue(home, home.indexOf("Never Synced") != -1);
    }

    @Test
    public void saveChecksTheFieldsAndKeepsGoodCredentials() throws Exception {
        Phone phone = Phone.start(JAD, USYNC);
        Displayable account = saveAccount(phone, "alice", "secret");

        // A single space is refused as if the password were empty, and the check after it shows
        // the stored password is left as it was.
        Phone.field(account, "Password: ").setString(" ");
        phone.pressButton("SaveCred");
        assertEquals("Please Enter Password", phone.alertText());
        assertTrue(Phone.records(USync.SYNC_RECORD_STORE).contains("Sync_Password|secret"));

        Phone.field(account, "Password: ").setString("better");
        phone.pressButton("SaveCred");
        assertEquals("User Credentials Saved", phone.alertText());
        assertTrue(Phone.records(USync.SYNC_RECORD_STORE).contains("Sync_Password|better"));
    }

    @Test
    public void anEmptyUserNameIsRefused() throws Exception {
        Phone phone = Phone.start(JAD, USYNC);
        phone.waitFor("Account");
        phone.pressButton("SaveCred");
        assertEquals("Please Enter User Name", phone.alertText());
        // The empty username must leave no Sync_User record at all, not even one with an empty
        // value.
        assertFalse(Phone.records(USync.SYNC_RECORD_STORE).toString().indexOf("Sync_User") != -1);
    }

    @Test
    public void aNewUserNameForgetsTheOldUsersSyncState() throws Exception {
        Phone phone = Phone.start(JAD, USYNC);
        Displayable account = saveAccount(phone, "alice", "secret");
        // Saving a different username over alice's account is what makes USync warn about the new
        // name and empty the stored contact keys.
        Phone.field(account, "UserName: ").setString("carol");
        phone.pressButton("SaveCred");
        assertTrue(phone.alertText().startsWith("You have used a new UserName."));
        Vector records = Phone.records(USync.SYNC_RECORD_STORE);
        assertTrue(records.toString(), records.contains("Sync_User|carol"));
        // The key with nothing after the bar is the contact keys record emptied for the new user.
        assertTrue(records.toString(), records.contains("Sync_Contact_Keys|"));
    }

    @Test
    public void helpAndAboutUsOpenFromHomeTheLinkOpensTheSiteAndBackReturns() throws Exception {
        saveAccount(Phone.start(JAD, USYNC), "alice", "secret");
        // The account was saved by the start above, so this second start opens on the home screen.
        Phone phone = Phone.start(JAD, USYNC);
        phone.waitFor("USync");

        phone.pressButton("Help");
        Displayable help = phone.waitFor("Help");
        assertTrue(Phone.text(help).indexOf("USync is a Contact backup/Sync application.") != -1);
        phone.press("Back", help);
        phone.waitFor("USync");

        phone.pressButton("AboutUs");
        Displayable about = phone.waitFor("About Us");
        assertTrue(Phone.text(about), Phone.text(about).indexOf("USync-1.0.0") != -1);
        String reported = phone.pressLink(about, "www.appvendor.example");
        assertTrue(reported, reported.indexOf("http://www.appvendor.example") != -1);
        phone.press("Back", about);
        phone.waitFor("USync");
    }

    @Test
    public void exitSavesThePreferences() throws Exception {
        Phone phone = Phone.start(JAD, USYNC);
        Displayable account = saveAccount(phone, "alice", "secret");
        // The stored settings are wiped after the save, so the user record found after Exit can
        // only come from the save that Exit itself performs.
        forgetTheStoredSettings();
        phone.press("Exit", account);
        Vector records = Phone.records(USync.SYNC_RECORD_STORE);
        assertTrue(records.toString(), records.contains("Sync_User|alice"));
    }

    @Test
    public void signUpChecksEachFieldThenSendsTheAccountAndShowsTheAnswer() throws Exception {
        Phone phone = Phone.start(JAD, USYNC);
        phone.waitFor("Account");
        phone.pressButton("SignUp");
        Displayable signUp = phone.waitFor("Sign Up");
        // Each row holds a field label, the value to type into it, and the alert expected while
        // that field is still the first empty one. The loop presses SignUp before filling each
        // field. For example, on the first pass every field is empty and the alert is "Please
        // Enter User Name"; then "bob" goes in and the next press complains about the password.
        String[][] steps = {
            {"UserName: ", "bob", "Please Enter User Name"},
            {"Password: ", "pw1", "Please Enter Password"},
            {"Confirm Password: ", "pw1", "Confirm password field doesnot match the password field"},
            {"First Name: ", "Bob", "Please enter First Name"},
            {"Last Name: ", "Builder", "Please enter Last Name"},
            {"Email: ", "bob@example.org", "Please enter valid Email id"},
        };
        for (int i = 0; i < steps.length; i++) {
            phone.press("SignUp", signUp);
            assertEquals(steps[i][2], phone.alertText());
            Phone.field(signUp, steps[i][0]).setString(steps[i][1]);
        }
        // After the loop every field is filled, and the username is replaced by one with the
        // current time appended, so each run registers a name the server has not seen.
        String user = "bob" + System.currentTimeMillis();
        Phone.field(signUp, "UserName: ").setString(user);
        phone.press("SignUp", signUp);
        assertEquals("Sign up successful: user " + user + " is registered.", phone.alertText());
    }

    @Test
    public void rechargeSendsTheCodeAndShowsTheUnpaidAnswer() throws Exception {
        Phone phone = Phone.start(JAD, USYNC);
        Displayable account = saveAccount(phone, "alice", "secret");
        phone.press("Recharge", account);
        Displayable recharge = phone.waitFor("Recharge");
        // The code is sent from the recharge form opened from the account screen, and the server's
        // refusal is shown word for word as the alert.
        Phone.field(recharge, "Recharge Code").setString("1234567890");
        phone.press("Recharge", recharge);
        assertEquals("Recharge failed: the code was not accepted, as no payment was received.", phone.alertText());
    }
}
