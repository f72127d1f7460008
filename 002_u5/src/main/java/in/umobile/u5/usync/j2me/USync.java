/*
 * Runs a mobile sync app: it builds the screens, keeps the user's settings in a record store, and
 * syncs contacts, calendar, to-do items and photos on a background thread. Start-up runs
 * initialize, which loads the stored settings into one shared config object. It then runs
 * startMIDlet, which shows a splash screen and opens the account screen or the home screen
 * depending on whether a user name is stored. Commands from whole screens and from buttons both
 * reach dispatch methods, which compare the command, and often the screen, with singleton Command
 * objects made once each. A sync shows a progress form and runs each enabled source in turn on
 * SyncThread. It copies each source's keys and anchors back into the config and saves the config.
 * Sign-up and recharge send CRLF-separated key:value text over HTTP and show the server's reply.
 */
package in.umobile.u5.usync.j2me;

import in.umobile.u5.exceptions.InvalidCredentials;
import in.umobile.u5.exceptions.InvalidSyncMLException;
import in.umobile.u5.usync.U5;
import in.umobile.u5.usync.UContactSyncManager;
import in.umobile.u5.usync.UEventSyncManager;
import in.umobile.u5.usync.UFileSyncManager;
import in.umobile.u5.usync.USyncPersistableConfig;
import in.umobile.u5.usync.UToDoSyncManager;
import in.umobile.u5.usync.util.ImageDimensions;
import in.umobile.u5.utils.log.ULog;
import in.umobile.u5.utils.transport.HttpDestination;
import in.umobile.u5.utils.transport.HttpResponse;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Receives screen commands through commandAction(Command, Displayable) and button and link
 * commands through commandAction(Command, Item). Both compare against the same singleton Command
 * fields, so a command made by one factory method matches by identity on whichever screen or item
 * it was added to.
 */
public class USync extends U5 implements CommandListener, ItemCommandListener {

    /**
     * These names are written before the '|' in each record of SYNC_RECORD_STORE. savePreferences
     * writes one record per name and loadPreferences matches records back by name, so renaming a
     * constant leaves the value stored under the old name unread.
     */
    public static final String          CONTACT_SYNC_ENABLE             = "Contact_Sync";
    public static final String          PHOTO_SYNC_ENABLE               = "Photo_Sync";
    public static final String          TODO_SYNC_ENABLE                = "Todo_Sync";
    public static final String          CALENDER_SYNC_ENABLE            = "Calender_Sync";
    public static final String          SYNC_USER                       = "Sync_User";
    public static final String          SYNC_PASSWORD                   = "Sync_Password";
    public static final String          SYNC_URI                        = "Sync_Uri";

    public static final String          SYNC_CONTACT_SOURCE_KEYS        = "Sync_Contact_Keys";
    public static final String          SYNC_CALENDAR_SOURCE_KEYS       = "Sync_Calendar_Keys";
    public static final String          SYNC_TODO_SOURCE_KEYS           = "Sync_Todo_Keys";
    public static final String          SYNC_PHOTO_SOURCE_KEYS          = "Sync_Photo_Keys";
    /**
     * The single record store that holds every setting. It is always opened with create set to
     * true, so the first load after install finds an empty store instead of failing.
     */
    public static final String          SYNC_RECORD_STORE               = "Usync_RecordStore";
    /**
     * The anchor and end-sync entries hold a long written as decimal text by savePreferences;
     * loadPreferences reads "0" straight back as 0.
     */
    public static final String          SYNC_LAST_ANCHOR                = "LastSyncTime";
    public static final String          PHOTO_ENDSYNC_TIME              = "PhotoEndSyncTime";
    public static final String          CALENDAR_ENDSYNC_TIME           = "CalendarEndSyncTime";
    public static final String          CONTACTS_ENDSYNC_TIME           = "ContactsEndSyncTime";
    public static final String          TODO_ENDSYNC_TIME               = "TodoEndSyncTime";
    public static final String          SYNC_CONTACT_LAST_ANCHOR        = "LastContactSyncTime";
    public static final String          SYNC_PHOTO_LAST_ANCHOR          = "LastPhotoSyncTime";
    public static final String          SYNC_CALENDAR_LAST_ANCHOR       = "LastCalendarSyncTime";
    public static final String          SYNC_TODO_LAST_ANCHOR           = "LastTodoSyncTime";
    public static final String          SYNC_INFO                       = "Sync_Info";
    /**
     * getDeviceId looks for these substrings in the microedition.platform property to choose which
     * system property holds the device identity number.
     */
    public static final String          NOKIA                           = "Nokia";
    public static final String          SAMSUNG                         = "SAMSUNG";
    public static final String          GTSAMSUNG                       = "GT-S";
    public static final String          SGHSAMSUNG                      = "SGH";
    public static final String          SONYERICSSON                    = "SonyEricsson";
    public static final String          SIEMENS                         = "Siemens";
    public static final String          MOTOROLA                        = "Motorola";
    public static final String          BLACKBERRY                      = "BlackBerry";


    private Form                        m_frmHomeScreen;
    private Form                        m_frmSplashScreen;
    private Form                        m_frmAccountScreen;
    private Form                        m_frmSettingsScreen;
    private Form                        m_frmAboutUsScreen;
    private Form                        m_frmRechargeScreen;
    private Form                        m_frmSignUpScreen;
    private Form                        m_frmHelp;
    private Form                        m_frmStatusScreen;
    private Form                        m_frmLog;
    private TextField                   m_txtUserName;
    private TextField                   m_txtPassword;
    private TextField                   m_txtActivateKey;
    private Command                     m_cSave;
    private Command                     m_cExit;
    private Command                     m_cSync;
    private Command                     m_cBack;
    private Command                     m_cLog;
    private Command                     m_cAboutUS;
    private Command                     m_cHelp;
    private Command                     m_cSettings;
    private Command                     m_cConfig;
    /**
     * pauseApp sets this and startApp reads it, so a resume only reloads settings instead of
     * building the screens and showing the splash again.
     */
    private boolean                     m_bmidletPaused                 = false;
    /**
     * The one config object shared by the screens, SyncThread and the sync managers. initialize
     * creates it, so initialize must run before any screen, save or sync method.
     */
    private USyncPersistableConfig                  m_tUSyncPersistableConfig                    = null;
    /**
     * Holds the screen a builder last returned, or the screen that was current when a progress
     * form opened. endProgressDialog returns to it and sizeChanged uses it to choose which screen
     * to rebuild.
     */
    private Displayable                 mCurrentDisplay;
    private Gauge                       m_tGuage;
    private UHttpLogger                       mLogger                         = null;
    /**
     * Index of the gauge in the status form, recorded the one time the gauge is appended.
     */
    private int                         mIgaugeIndex;
    /**
     * Index of the "Last Sync" item in the home form. endProgressDialog overwrites the item at
     * this index, so it is correct only while the home form keeps the layout showHomeScreen gives
     * it.
     */
    private int                         m_lastAnchorIndex;
    private ImageItem                   m_imgLogoItem;
    /**
     * Holds a target width and height for images. The splash and home-screen dimension methods set
     * them from the screen size, and getWidth and getHeight read them back.
     */
    private ImageDimensions             m_tImageDimension;
    private Image                       m_imgLogo;
    private TextField                   m_txtSU_userName;
    private TextField                   m_txtSU_password;
    private TextField                   m_txtSU_confirmPassword;
    private TextField                   m_txtSU_FirstName;
    private TextField                   m_txtSU_LastName;
    private TextField                   m_txtSU_Email;
    private Command                     m_cSignUp;
    private Command                     m_cActivate;
    private ChoiceGroup                 m_choiceSyncEnable;
    private StringItem                  m_tStatusBox;
    private StringItem                  accountButton;
    private Image                       m_imgUsyncIcon;
    /**
     * Only assigned and started in performSync.
     */
    private SyncThread                  msyncThread;
    /**
     * Set to true when the app starts with no stored user name. checkCredentials sets it back to
     * false, and getStatus returns it.
     */
    private boolean                     m_bStatus                       = false;
    private Command                     m_cLink;

    private CustomButton                settingsButton                  = null;
    private CustomButton                syncButton                      = null;
    private CustomButton                aboutUsButton                   = null;
    private CustomButton                signUpButton                    = null;
    private CustomButton                helpButton                      = null;
    /**
     * Form indexes of the two image buttons on the account form. They come from the return values
     * of append, so later calls to showAccountForm can swap those buttons in place.
     */
    private int                         signUpButtonIndex               = 0, saveButtonIndex = 0;

    /**
     * Runs every enabled source one after another, away from the event thread. It records in error
     * how the run ended: 0 for success, otherwise one of the four codes below.
     */
    static class SyncThread extends Thread {
        public static final int         INVALID_CRED     = 1;
        public static final int         CONNECTION_ERROR = 2;
        public static final int         SYNCML_ERROR     = 3;
        public static final int         GENERIC_ERROR    = 4;
        /**
         * mU5 receives the progress, alert and save calls, and owner supplies the config.
         * performSync passes the same USync for both.
         */
        USync                           mU5;
        int                             error;
        private final USync             owner;

        /**
         * error starts at 0, the value the end of run treats as success.
         */
        public SyncThread(final USync parent, final USync u5Canvas) {
            owner = parent;
            error = 0;
            mU5 = u5Canvas;
        }

        @Override
        public void run() {
            // Becomes true once the first source finishes. After the try it decides whether the
            // config is saved at all.
            boolean synced = false;
            try {
                // Sources run in the order contacts, calendar, to-do, photos. They share this try,
                // so an exception in one source skips every source after it.
                if (mU5.m_tUSyncPersistableConfig.isContactSyncEnabled()) {
                    ULog.showStatus("Syncing Contacts...");
                    // Each manager reads and changes the shared config during syncProcess.
                    // Afterwards the source's keys to persist, its next anchor and its end time
                    // are copied into the config, so the save after the try writes them out.
                    final UContactSyncManager contactSyncManager = new UContactSyncManager(owner.m_tUSyncPersistableConfig, mU5);
                    contactSyncManager.syncProcess();
                    owner.m_tUSyncPersistableConfig.setContactSourceKeys(contactSyncManager.getSyncSource().getState2Persist());
                    owner.m_tUSyncPersistableConfig.setContactLastSyncTime(contactSyncManager.getNextAnchor());
                    owner.m_tUSyncPersistableConfig.setContactsEndSyncTime(contactSyncManager.getSyncSource().getEndSyncTime());
                    synced = true;
                }
                if (mU5.m_tUSyncPersistableConfig.isCalendarSyncEnabled()) {
                    ULog.showStatus("Syncing Calendar...");
                    final UEventSyncManager eventSyncManager = new UEventSyncManager(owner.m_tUSyncPersistableConfig, mU5);
                    eventSyncManager.syncProcess();
                    owner.m_tUSyncPersistableConfig.setCalendarSourceKeys(eventSyncManager.getSyncSource().getState2Persist());
                    owner.m_tUSyncPersistableConfig.setCalendarLastSyncTime(eventSyncManager.getNextAnchor());
                    owner.m_tUSyncPersistableConfig.setCalendarEndSyncTime(eventSyncManager.getSyncSource().getEndSyncTime());
                    synced = true;
                }
                if (owner.m_tUSyncPersistableConfig.isTodoSyncEnabled()) {
                    ULog.showStatus("Syncing ToDo...");
                    final UToDoSyncManager todoSyncManager = new UToDoSyncManager(owner.m_tUSyncPersistableConfig, mU5);
                    todoSyncManager.syncProcess();
                    owner.m_tUSyncPersistableConfig.setTodoSourceKeys(todoSyncManager.getSyncSource().getState2Persist());
                    owner.m_tUSyncPersistableConfig.setTodoLastSyncTime(todoSyncManager.getNextAnchor());
                    owner.m_tUSyncPersistableConfig.setTodoEndSyncTime(todoSyncManager.getSyncSource().getEndSyncTime());
                    synced = true;
                }
                if (owner.m_tUSyncPersistableConfig.isPhotoSyncEnabled()) {
                    ULog.showStatus("Syncing Photos...");
                    final UFileSyncManager fileSyncManager = new UFileSyncManager(owner.m_tUSyncPersistableConfig, mU5);
                    fileSyncManager.syncProcess();
                    owner.m_tUSyncPersistableConfig.setPhotoSourceKeys(fileSyncManager.getSyncSource().getState2Persist());
                    owner.m_tUSyncPersistableConfig.setPhotoLastSyncTime(fileSyncManager.getNextAnchor());
                    owner.m_tUSyncPersistableConfig.setPhotoEndSyncTime(fileSyncManager.getSyncSource().getEndSyncTime());
                    synced = true;

                }
                // Closes the progress form on the success path. Each catch below also calls it
                // once, so the form closes exactly once however the run ends.
                mU5.endProgressDialog();

            } catch (final InvalidCredentials e) {
                error = INVALID_CRED;
                mU5.endProgressDialog();
                // For bad credentials the exception's own message is shown. SyncML and general
                // errors are only logged here and get the general failure alert after the try.
                mU5.showAlert("Error !!!", e.getMessage());

            } catch (final InvalidSyncMLException e) {
                error = SYNCML_ERROR;
                mU5.endProgressDialog();
                ULog.errorLog(e.getMessage());
            } catch (final IOException e) {
                error = CONNECTION_ERROR;
                mU5.endProgressDialog();
                // Any IOException from a source ends up here with a fixed connection message.
                mU5.showAlert("Error !!!", "Connection Could not be established :");
            } catch (final NullPointerException e) {
                mU5.endProgressDialog();
                error = GENERIC_ERROR;
                ULog.errorLog(e.getMessage() + "Null Pointer Exception");
            } catch (final Exception e) {
                error = GENERIC_ERROR;
                mU5.endProgressDialog();
                ULog.errorLog(e.getMessage() + "Exception");
            }

            // synced becomes true as soon as one source finishes, so a failure in a later source
            // still saves the sources that did finish, with that failure's alert. With error
            // INVALID_CRED or CONNECTION_ERROR, the alert from the catch is the only message.
            if (!synced) {
                if (error == SYNCML_ERROR || error == GENERIC_ERROR) {
                    mU5.showAlert("Info", "Sync Not Succesfull");
                }
            } else {
                if (error == 0) {
                    mU5.showAlert("Info", "Sync Completed");
                } else if (error == SYNCML_ERROR || error == GENERIC_ERROR) {
                    mU5.showAlert("Info", "Sync Not Succesfull");
                }
                // Writes the whole config to the record store, including the keys and anchors of
                // every source that finished. The alerts above are shown before this save runs.
                mU5.savePreferences(owner.m_tUSyncPersistableConfig);
            }

            // Called after every run, whatever its outcome.
            ULog.clearLog();

        }
    }

    /**
     * initialize must already have run, because this reads the config and the image dimensions
     * object that initialize creates.
     */
    public void startMIDlet() {
        try {
            // The splash makes a displayable current. showAccountForm needs that, because its
            // first build reads the width and height of getDisplay().getCurrent().
            showSplashScreen();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        // Builds the account form once so that its text fields exist before any credential check
        // reads them.
        showAccountForm();
        // A stored name that is empty or only spaces opens the account form and sets the status
        // flag; any other name goes to the home screen.
        if (m_tUSyncPersistableConfig.getUserName().trim().equals("")) {
            setStatus(true);
            switchDisplayable(null, showAccountForm());
        } else {
            setStatus(false);
            switchDisplayable(null, showHomeScreen(false));
        }
    }

    public boolean getStatus() {
        return m_bStatus;
    }

    public void setStatus(final boolean status) {
        m_bStatus = status;
    }

    /**
     * Blocks the calling thread for about three seconds after it shows the scaled loading image.
     */
    public void showSplashScreen() {
        if (m_frmSplashScreen == null) {
            // The first call shows only the logo, so that a displayable becomes current and its
            // size can be read below.
            m_frmSplashScreen = new Form("");
            m_frmSplashScreen.append(getUSyncLogoItem());
            switchDisplayable(null, m_frmSplashScreen);
            try {
                // Waits for the setCurrent above to take effect before getCurrent is queried
                // below; setCurrent may be carried out later, on the event thread.
                while (getDisplay().getCurrent() == null) {
                    Thread.sleep(30);
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        // By this point a displayable is current, either from the wait loop above or from an
        // earlier call.
        final int width = getDisplay().getCurrent().getWidth();
        final int height = getDisplay().getCurrent().getHeight();
        // Each call clears the form and shows the loading image scaled to the splash size computed
        // from the current screen.
        m_frmSplashScreen.deleteAll();
        m_tImageDimension.SplashScreenDimensions(width, height);
        m_frmSplashScreen.append(getLoadingScreen(m_tImageDimension.getWidth(), m_tImageDimension.getHeight()));
        switchDisplayable(null, m_frmSplashScreen);
        try {
            Thread.sleep(3000);
        } catch (final InterruptedException e) {
            e.printStackTrace();
        }
    }

    public Image getLoadingScreen(final int width, final int height) {
        // The image is scaled once and cached, so later calls return the first scale even when
        // width and height differ. If loading fails the field stays null, and the next call tries
        // again.
        if (m_imgUsyncIcon == null) {

            try {
                m_imgUsyncIcon = ImageScaling.scaleImage(Image.createImage("/loadingscreen.png"), width, height);
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        return m_imgUsyncIcon;
    }

    /**
     * Copies the two text fields into the config exactly as typed, without trimming, and always
     * returns true. It does not write to the record store.
     */
    public boolean grabCredentials() {

        m_tUSyncPersistableConfig.setUserName(m_txtUserName.getString());
        m_tUSyncPersistableConfig.setUserPassword(m_txtPassword.getString());
        return true;
    }

    // Just like a MIDlet startApp()
    public void startApp() {
        // After pauseApp only the settings are reloaded; the first start builds the config and the
        // screens.
        if (m_bmidletPaused) {
            resumeMIDlet();
        } else {
            initialize();
            startMIDlet();
        }
        m_bmidletPaused = false;
    }

    /**
     * Creates the dimension and config objects only if they are missing, then loads the stored
     * settings over the config's values.
     */
    public void initialize() {
        if (m_tImageDimension == null) {
            m_tImageDimension = new ImageDimensions();
        }
        if (m_tUSyncPersistableConfig == null) {
            m_tUSyncPersistableConfig = new USyncPersistableConfig();

        }
        loadPreferences(m_tUSyncPersistableConfig);
    }

    /**
     * Reads each record as name|value and passes the value to the setter for that name; names it
     * does not know are ignored. Every record must contain '|', and savePreferences always writes
     * one.
     */
    public void loadPreferences(final USyncPersistableConfig config) {
        RecordStore recordStore = null;
        RecordEnumeration re = null;
        try {
            recordStore = RecordStore.openRecordStore(SYNC_RECORD_STORE, true);
            re = recordStore.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                final byte[] tempRecordData = re.nextRecord();
                // Uses the platform default encoding, the same one getBytes uses in
                // savePreferences.
                final String sRecord = new String(tempRecordData);
                // Splits at the first '|', so a value may contain '|' but a name may not. For
                // example, "Sync_User|abc|x" gives the name "Sync_User" and the value "abc|x".
                final int colonIndex = sRecord.indexOf('|');
                final String name = sRecord.substring(0, colonIndex);
                final String val = sRecord.substring(colonIndex + 1);


                if (name.compareTo(SYNC_USER) == 0) {
                    config.setUserName(val);
                } else if (name.compareTo(SYNC_PASSWORD) == 0) {
                    config.setUserPassword(val);
                } else if (name.compareTo(SYNC_CONTACT_SOURCE_KEYS) == 0) {
                    config.setContactSourceKeys(val);
                } else if (name.compareTo(SYNC_CALENDAR_SOURCE_KEYS) == 0) {
                    config.setCalendarSourceKeys(val);
                } else if (name.compareTo(SYNC_TODO_SOURCE_KEYS) == 0) {
                    config.setTodoSourceKeys(val);
                } else if (name.compareTo(SYNC_PHOTO_SOURCE_KEYS) == 0) {
                    config.setPhotoSourceKeys(val);
                } else if (name.compareTo(CONTACT_SYNC_ENABLE) == 0) {
                    // Any value other than "1", including "0", turns the flag off.
                    if (val.equals("1")) {
                        m_tUSyncPersistableConfig.setContactSync(true);
                    } else {
                        m_tUSyncPersistableConfig.setContactSync(false);
                    }
                } else if (name.compareTo(PHOTO_SYNC_ENABLE) == 0) {
                    if (val.equals("1")) {
                        m_tUSyncPersistableConfig.setPhotoSync(true);
                    } else {
                        m_tUSyncPersistableConfig.setPhotoSync(false);
                    }
                } else if (name.compareTo(TODO_SYNC_ENABLE) == 0) {
                    if (val.equals("1")) {
                        m_tUSyncPersistableConfig.setTodoSync(true);
                    } else {
                        m_tUSyncPersistableConfig.setTodoSync(false);
                    }
                } else if (name.compareTo(CALENDER_SYNC_ENABLE) == 0) {
                    if (val.equals("1")) {
                        m_tUSyncPersistableConfig.setCalendarSync(true);
                    } else {
                        m_tUSyncPersistableConfig.setCalendarSync(false);
                    }
                } else if (name.compareTo(PHOTO_ENDSYNC_TIME) == 0) {
                    // savePreferences writes these values with String.valueOf(long). "0" skips the
                    // parse and gives 0, the same result parsing would give.
                    long tmpEndSyncTime = 0;
                    if (!val.equals("0")) {

                        tmpEndSyncTime = Long.parseLong(val);

                    }
                    config.setPhotoEndSyncTime(tmpEndSyncTime);
                } else if (name.compareTo(CALENDAR_ENDSYNC_TIME) == 0) {

                    long tmpEndSyncTime = 0;
                    if (!val.equals("0")) {
                        tmpEndSyncTime = Long.parseLong(val);
                    }
                    config.setCalendarEndSyncTime(tmpEndSyncTime);
                } else if (name.compareTo(CONTACTS_ENDSYNC_TIME) == 0) {

                    long tmpEndSyncTime = 0;
                    if (!val.equals("0")) {
                        tmpEndSyncTime = Long.parseLong(val);
                    }
                    config.setContactsEndSyncTime(tmpEndSyncTime);
                }

                else if (name.compareTo(TODO_ENDSYNC_TIME) == 0) {
                    long tmpEndSyncTime = 0;
                    if (!val.equals("0")) {
                        tmpEndSyncTime = Long.parseLong(val);
                    }
                    config.setTodoEndSyncTime(tmpEndSyncTime);
                } else if (name.compareTo(SYNC_LAST_ANCHOR) == 0) {
                    long tmpAnchor = 0;
                    if (!val.equals("0")) {
                        tmpAnchor = Long.parseLong(val);
                    }
                    config.setLastSyncTime(tmpAnchor);
                } else if (name.compareTo(SYNC_CONTACT_LAST_ANCHOR) == 0) {
                    long tmpAnchor = 0;
                    if (!val.equals("0")) {
                        tmpAnchor = Long.parseLong(val);
                    }
                    config.setContactLastSyncTime(tmpAnchor);
                } else if (name.compareTo(SYNC_TODO_LAST_ANCHOR) == 0) {
                    long tmpAnchor = 0;
                    if (!val.equals("0")) {
                        tmpAnchor = Long.parseLong(val);
                    }
                    config.setTodoLastSyncTime(tmpAnchor);
                } else if (name.compareTo(SYNC_CALENDAR_LAST_ANCHOR) == 0) {
                    long tmpAnchor = 0;
                    if (!val.equals("0")) {
                        tmpAnchor = Long.parseLong(val);
                    }
                    config.setCalendarLastSyncTime(tmpAnchor);
                } else if (name.compareTo(SYNC_PHOTO_LAST_ANCHOR) == 0) {
                    long tmpAnchor = 0;
                    if (!val.equals("0")) {
                        tmpAnchor = Long.parseLong(val);
                    }
                    config.setPhotoLastSyncTime(tmpAnchor);
                }
            }
        } catch (final RecordStoreException e) {
            // If opening or reading the store fails, the error is logged and the config keeps
            // whatever values were already set when it failed.
            ULog.errorLog(e.getMessage());
        } finally {

            // The enumeration and the store are released even after a failure. RecordStore keeps a
            // count of opens, and each open needs a matching close.
            if (re != null)
                re.destroy();

            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (final RecordStoreException e) {
                    ULog.errorLog(e.getMessage());
                }
            }
        }
    }

    /**
     * Forgets the old user's stored state before taking the new credentials, so the new name and
     * password are not wiped. It then saves without the empty-field checks that performSave makes.
     */
    public void userDifferent() {
        m_tUSyncPersistableConfig.forgetOldUser();
        grabCredentials();
        savePreferences(m_tUSyncPersistableConfig);
        showAlert("Info", "You have used a new UserName. " + "Any data related to previous username will be lost !!!");
    }

    /**
     * Rewrites the whole store: it deletes every existing record, then adds one name|value record
     * for each entry in the table.
     */
    public void savePreferences(final USyncPersistableConfig config) {
        // Hashtable rejects null values, so each getter here must return a string. These puts run
        // before the try, so an exception from them is not caught here.
        final Hashtable pairs = new Hashtable();
        pairs.put(SYNC_USER, config.getUserName());
        pairs.put(SYNC_PASSWORD, config.getUserPassword());
        pairs.put(SYNC_URI, config.getSyncUrl());
        pairs.put(SYNC_CONTACT_SOURCE_KEYS, config.getContactSourceKeys());
        pairs.put(SYNC_LAST_ANCHOR, String.valueOf(config.getLastSyncTime()));
        pairs.put(CONTACTS_ENDSYNC_TIME, String.valueOf(config.getContactsEndSyncTime()));

        pairs.put(SYNC_CONTACT_LAST_ANCHOR, String.valueOf(config.getContactLastSyncTime()));
        pairs.put(SYNC_CALENDAR_SOURCE_KEYS, config.getCalendarSourceKeys());
        pairs.put(SYNC_CALENDAR_LAST_ANCHOR, String.valueOf(config.getCalendarLastSyncTime()));
        pairs.put(CALENDAR_ENDSYNC_TIME, String.valueOf(config.getCalendarEndSyncTime()));
        pairs.put(SYNC_TODO_SOURCE_KEYS, config.getTodoSourceKeys());
        pairs.put(SYNC_TODO_LAST_ANCHOR, String.valueOf(config.getTodoLastSyncTime()));
        pairs.put(TODO_ENDSYNC_TIME, String.valueOf(config.getTodoEndSyncTime()));
        pairs.put(SYNC_PHOTO_SOURCE_KEYS, config.getPhotoSourceKeys());
        pairs.put(SYNC_PHOTO_LAST_ANCHOR, String.valueOf(config.getPhotoLastSyncTime()));
        pairs.put(PHOTO_ENDSYNC_TIME, String.valueOf(config.getPhotoEndSyncTime()));
        // The four flags are read from the shared config field and written as "1" or "0", which is
        // what loadPreferences checks for.
        if (m_tUSyncPersistableConfig.isContactSyncEnabled()) {
            pairs.put(CONTACT_SYNC_ENABLE, String.valueOf(1));
        } else {
            pairs.put(CONTACT_SYNC_ENABLE, String.valueOf(0));
        }
        if (m_tUSyncPersistableConfig.isCalendarSyncEnabled()) {
            pairs.put(CALENDER_SYNC_ENABLE, String.valueOf(1));
        } else {
            pairs.put(CALENDER_SYNC_ENABLE, String.valueOf(0));
        }
        if (m_tUSyncPersistableConfig.isTodoSyncEnabled()) {
            pairs.put(TODO_SYNC_ENABLE, String.valueOf(1));
        } else {
            pairs.put(TODO_SYNC_ENABLE, String.valueOf(0));
        }

        if (m_tUSyncPersistableConfig.isPhotoSyncEnabled()) {
            pairs.put(PHOTO_SYNC_ENABLE, String.valueOf(1));
        } else {
            pairs.put(PHOTO_SYNC_ENABLE, String.valueOf(0));
        }

        RecordStore recordStore = null;
        RecordEnumeration re = null;
        try {
            recordStore = RecordStore.openRecordStore(SYNC_RECORD_STORE, true);

            // The enumeration is not kept up to date, so it lists the record ids present at this
            // moment, and each of them can be deleted while walking it.
            re = recordStore.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {

                recordStore.deleteRecord(re.nextRecordId());
            }

            // Hashtable order is unspecified, so records are added in any order; loadPreferences
            // matches by name and does not depend on the order.
            for (final Enumeration e = pairs.keys(); e.hasMoreElements();) {
                final String key = (String) e.nextElement();
                final String value = (String) pairs.get(key);
                final StringBuffer sBuffer = new StringBuffer();
                sBuffer.append(key);
                sBuffer.append("|");
                sBuffer.append(value);
                final String tmp = sBuffer.toString();
                final byte[] tmpRec = tmp.getBytes();
                recordStore.addRecord(tmpRec, 0, tmpRec.length);
            }
        } catch (final Exception e) {
            ULog.errorLog(e.getMessage());
        } finally {
            if (re != null)
                re.destroy();

            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (final RecordStoreException e) {
                    ULog.errorLog(e.getMessage());
                }
            }
        }
    }

    /**
     * The form, gauge and status box are created once. Later calls change only the title, so the
     * label passed in is used only on the first call.
     */
    public Form showStatusForm(final String sTitle, final String sLabel) {
        if (m_frmStatusScreen == null) {
            m_frmStatusScreen = new Form(sTitle);
        } else {
            m_frmStatusScreen.setTitle(sTitle);
        }
        if (m_tGuage == null) {
            // An indefinite, continuously running gauge shows activity without a percentage, since
            // the sync reports no progress fraction.
            m_tGuage = new Gauge(sLabel, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
            mIgaugeIndex = m_frmStatusScreen.append(m_tGuage);
        }
        if (m_tStatusBox == null) {
            m_tStatusBox = new StringItem("Status", "", StringItem.PLAIN);
            m_frmStatusScreen.append(m_tStatusBox);

            // Gives the status box to ULog through a status logger; this happens once, when the
            // box is created.
            ULog.setStatusLogger(new UStringItemStatusLogger(m_tStatusBox));
        }
        // MIDP ignores adding a command that is already on the screen, so repeated calls do not
        // add more Exit commands.
        m_frmStatusScreen.addCommand(Exit());
        m_frmStatusScreen.setCommandListener(this);
        return m_frmStatusScreen;

    }

    /**
     * The first call builds the form and fills the text fields from the stored credentials. Later
     * calls leave the fields unchanged and only replace the two image buttons, using whatever
     * dimensions were computed last.
     */
    public Form showAccountForm() {


        if (m_frmAccountScreen == null) {
            m_frmAccountScreen = new CustomForm("Account", this);
            m_frmAccountScreen.deleteAll();
            // Needs a current displayable; at start-up the splash screen provides one.
            final int width = getDisplay().getCurrent().getWidth();
            final int height = getDisplay().getCurrent().getHeight();

            m_tImageDimension.HomeScreenDimensions(width, height);

            final String userName = m_tUSyncPersistableConfig.getUserName();
            // The TextField constructor throws IllegalArgumentException if the initial text is
            // longer than the maximum size, which is 30 here and 20 for the password.
            m_txtUserName = new TextField("UserName: ", userName, 30, TextField.ANY);
            final String password = m_tUSyncPersistableConfig.getUserPassword();
            m_txtPassword = new TextField("Password: ", password, 20, TextField.PASSWORD);
            final StringItem nonAccount = new StringItem("", "Don't have an account yet ?", Item.PLAIN);
            nonAccount.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_BEFORE);
            m_frmAccountScreen.append(m_txtUserName);
            m_frmAccountScreen.append(m_txtPassword);

            m_frmAccountScreen.append(getSpacer());
            // append returns the new item's index: user name 0, password 1, spacer 2, save button
            // 3, text 4, empty item 5, sign-up button 6. So the saved indexes are 3 and 6.
            saveButtonIndex = m_frmAccountScreen.append(getCustomSaveButton(m_tImageDimension.getWidth(), m_tImageDimension.getHeight()));
            m_frmAccountScreen.append(nonAccount);
            m_frmAccountScreen.append((new StringItem("", "")));
            signUpButtonIndex = m_frmAccountScreen.append(getCustomSignUpButton(m_tImageDimension.getWidth(), m_tImageDimension.getHeight()));
            m_frmAccountScreen.append(getSpacer());
            // Recharge is added as a screen command here; commandAction opens the recharge form
            // when it arrives from this screen.
            m_frmAccountScreen.addCommand(Back());
            m_frmAccountScreen.addCommand(Recharge());
            m_frmAccountScreen.setCommandListener(this);
        } else {

            // Deleting and then inserting at the same index puts each new button where the old one
            // was and keeps every other item's index the same.
            m_frmAccountScreen.delete(saveButtonIndex);
            m_frmAccountScreen.insert(saveButtonIndex, getCustomSaveButton(m_tImageDimension.getWidth(), m_tImageDimension.getHeight()));
            m_frmAccountScreen.delete(signUpButtonIndex);
            m_frmAccountScreen.insert(signUpButtonIndex, getCustomSignUpButton(m_tImageDimension.getWidth(), m_tImageDimension.getHeight()));
        }

        mCurrentDisplay = m_frmAccountScreen;
        return m_frmAccountScreen;
    }

    /**
     * Built once. The fields keep what was typed between visits, and sendSignUpDetails reads them
     * from here.
     */
    public Form getSignUpForm() {
        if (m_frmSignUpScreen == null) {
            m_frmSignUpScreen = new Form("Sign Up");
            m_txtSU_userName = new TextField("UserName: ", "", 30, TextField.ANY);
            m_txtSU_password = new TextField("Password: ", "", 20, TextField.PASSWORD);
            m_txtSU_confirmPassword = new TextField("Confirm Password: ", "", 20, TextField.PASSWORD);
            m_txtSU_FirstName = new TextField("First Name: ", "", 30, TextField.ANY);
            m_txtSU_LastName = new TextField("Last Name: ", "", 30, TextField.ANY);
            m_txtSU_Email = new TextField("Email: ", "", 30, TextField.ANY);
            m_frmSignUpScreen.append(m_txtSU_userName);
            m_frmSignUpScreen.append(m_txtSU_password);
            m_frmSignUpScreen.append(m_txtSU_confirmPassword);
            m_frmSignUpScreen.append(m_txtSU_FirstName);
            m_frmSignUpScreen.append(m_txtSU_LastName);
            m_frmSignUpScreen.append(m_txtSU_Email);
            // The same Sign Up command object opens this form from the account screen and submits
            // it here; commandAction tells the two apart by the screen.
            m_frmSignUpScreen.addCommand(SignUp());
            m_frmSignUpScreen.addCommand(Back());
            m_frmSignUpScreen.setCommandListener(this);

        }
        return m_frmSignUpScreen;
    }

    /**
     * The choice group holds Contacts, Photos, To-Do and Calendar, at indexes 0 to 3. Contacts
     * starts checked before the stored flags are looked at.
     */
    public Form showSettingsForm() {

        if (m_frmSettingsScreen == null) {

            m_frmSettingsScreen = new Form("Settings");
            accountButton = new StringItem("", "Account Info", StringItem.BUTTON);
            accountButton.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER);

            m_frmSettingsScreen.append((new StringItem("", "")));
            m_frmSettingsScreen.append((new StringItem("", "")));
            m_choiceSyncEnable = new ChoiceGroup("Items To Sync", ChoiceGroup.MULTIPLE);
            m_choiceSyncEnable.setLayout(Item.LAYOUT_CENTER);
            m_choiceSyncEnable.append("Contacts", null);
            m_choiceSyncEnable.append("Photos", null);
            m_choiceSyncEnable.append("To-Do", null);
            m_choiceSyncEnable.append("Calendar", null);

            m_choiceSyncEnable.setSelectedIndex(0, true);
            // Each change to the check boxes calls getSyncConfig.
            final ItemStateListener tmpStateListener = new ItemStateListener() {
                @Override
                public void itemStateChanged(Item item) {

                    if (item == m_choiceSyncEnable) {
                        getSyncConfig();
                    }
                }
            };

            m_frmSettingsScreen.setItemStateListener(tmpStateListener);

            // Selecting Account Info fires Config through this object's item listener.
            // executeCommand then reloads settings and opens the account form.
            accountButton.setDefaultCommand(Config());

            accountButton.setItemCommandListener(this);

            m_frmSettingsScreen.append(accountButton);
            m_frmSettingsScreen.append(getSpacer());
            m_frmSettingsScreen.addCommand(Back());
            m_frmSettingsScreen.append(m_choiceSyncEnable);
            m_frmSettingsScreen.setCommandListener(this);
            if (m_tUSyncPersistableConfig.isContactSyncEnabled()) {
                m_choiceSyncEnable.setSelectedIndex(0, true);
            }
            else if (m_tUSyncPersistableConfig.isPhotoSyncEnabled()) {
                m_choiceSyncEnable.setSelectedIndex(1, true);
            }
            else if (m_tUSyncPersistableConfig.isTodoSyncEnabled()) {
                m_choiceSyncEnable.setSelectedIndex(2, true);
            }
            else if (m_tUSyncPersistableConfig.isCalendarSyncEnabled()) {
                m_choiceSyncEnable.setSelectedIndex(3, true);
            }
        }
        mCurrentDisplay = m_frmSettingsScreen;
        return m_frmSettingsScreen;
    }

    /**
     * The Recharge command opens this form from the account screen and sends the code from this
     * form; commandAction tells the two apart by the screen.
     */
    public Form showRechargeForm() {
        if (m_frmRechargeScreen == null) {
            m_frmRechargeScreen = new Form("Recharge");
            final String tStr = "Please type the Recharge Code below";
            // Accepts at most 10 characters.
            m_txtActivateKey = new TextField("Recharge Code", "", 10, TextField.ANY);
            m_frmRechargeScreen.append(tStr);
            m_frmRechargeScreen.append(m_txtActivateKey);

            m_frmRechargeScreen.addCommand(Recharge());
            m_frmRechargeScreen.addCommand(Back());
            m_frmRechargeScreen.setCommandListener(this);

        }

        return m_frmRechargeScreen;
    }

    public void getSyncConfig() {
    }

    /**
     * Returns a new spacer on each call, because an Item can belong to only one Form at a time.
     */
    public Spacer getSpacer() {
        return new Spacer(1, 20);
    }

    /**
     * Returns a new item on each call for the same reason as getSpacer. The image is null if
     * loading failed, and ImageItem accepts that.
     */
    private ImageItem getUSyncLogoItem() {
        return new ImageItem("", getUSyncLogoImage(), Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER, "", Item.BUTTON);

    }

    public Image getUSyncLogoImage() {
        Image usynclogo = null;
        try {
            usynclogo = Image.createImage("/USyncLogo.png");

        } catch (final IOException e) {
            e.printStackTrace();
        }
        return usynclogo;
    }

    /**
     * Cached because it is placed only on the About Us form, which is built once.
     */
    private ImageItem getLogoItem() {
        if (m_imgLogoItem == null) {
            m_imgLogoItem = new ImageItem("", getLogoImage(), Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER, "", Item.BUTTON);
        }
        return m_imgLogoItem;
    }

    public Image getLogoImage() {
        if (m_imgLogo == null) {
            try {
                m_imgLogo = Image.createImage("/logo.png");

            } catch (final IOException e) {
                e.printStackTrace();
            }

        }
        return m_imgLogo;
    }

    public Form getLogForm() {
        if (m_frmLog == null) {
            m_frmLog = new Form("Log");
        }
        return m_frmLog;
    }

    /**
     * Clears and refills the form on every call, so the buttons fit the current screen size; the
     * form object itself is made only once.
     */
    public Form showHomeScreen(final boolean bCameBackFromAboutUs) {

        if (m_frmHomeScreen == null) {
            m_frmHomeScreen = new CustomForm("USync", this);

        }
        final boolean cameBackFromAboutUs = bCameBackFromAboutUs;

        // A value of 0 means no sync yet. The Date for 0 would show the epoch, so the text is
        // replaced below.
        final long lastSyncTime = m_tUSyncPersistableConfig.getLastSyncTime();

        final String lastSyncDate = (new Date(m_tUSyncPersistableConfig.getLastSyncTime())).toString();
        final StringItem lastSync = new StringItem("Last Sync:", lastSyncDate, Item.PLAIN);

        lastSync.setLayout(Item.LAYOUT_CENTER);
        if (lastSyncTime == 0) {
            lastSync.setText("Never Synced");
        }
        m_frmHomeScreen.deleteAll();

        // Reads the size of the current displayable, so something must already be current when
        // this is called.
        final int width = getDisplay().getCurrent().getWidth();
        final int height = getDisplay().getCurrent().getHeight();

        ULog.debugLog("Screen Height: " + height + "  Screen width: " + width);
        try {
            m_tImageDimension.HomeScreenDimensions(width, height);

            m_frmHomeScreen.append(new StringItem("", ""));

            m_frmHomeScreen.append(getCustomSyncButton(m_tImageDimension.getWidth(), m_tImageDimension.getHeight()));

            if (!cameBackFromAboutUs) {
                // The items appended before this one sit at 0 and 1, so this index is 2. When the
                // flag is true the item is left out and the old index is kept; all callers here
                // pass false.
                m_lastAnchorIndex = m_frmHomeScreen.append(lastSync);
            }

            m_frmHomeScreen.append(getCustomSettingsButton(m_tImageDimension.getWidth(), m_tImageDimension.getHeight()));
            m_frmHomeScreen.append(getSpacer());
            m_frmHomeScreen.append(getCustomAboutUsButton(m_tImageDimension.getWidth(), m_tImageDimension.getHeight()));

            m_frmHomeScreen.append(getSpacer());
            m_frmHomeScreen.addCommand(Help());

            m_frmHomeScreen.addCommand(Exit());
            m_frmHomeScreen.setCommandListener(this);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        mCurrentDisplay = m_frmHomeScreen;
        return m_frmHomeScreen;
    }

    /**
     * Makes only opaque white pixels fully transparent: 0xffffffff & 0x00ffffff gives 0x00ffffff,
     * which has alpha 0. All other pixels keep their values.
     */
    public Image getTransparentImage(final Image originalImage) {
        final Image source = originalImage;
        final int w = source.getWidth();
        final int h = source.getHeight();
        final int[] rgb = new int[w * h];
        source.getRGB(rgb, 0, w, 0, 0, w, h);

        for (int i = 0; i < rgb.length; i++) {
            if (rgb[i] == 0xffffffff)
                rgb[i] &= 0x00ffffff;
        }
        // processAlpha is true so that the cleared alpha bytes take effect.
        return Image.createRGBImage(rgb, w, h, true);
    }

    /**
     * Each button factory makes a new button on every call, because an item can sit in only one
     * form. It passes the button this object and one of the singleton commands. The sync,
     * settings, about-us, sign-up and help buttons are also kept in fields.
     */
    public CustomButton getCustomSaveButton(final int width, final int height) {
        return new CustomButton("save", this, SaveCred());
    }

    public CustomButton getCustomSyncButton(final int width, final int height) {
        syncButton = new CustomButton("sync", this, Sync());
        return syncButton;
    }

    public CustomButton getCustomSettingsButton(final int width, final int height) {
        settingsButton = new CustomButton("settings", this, Settings());
        return settingsButton;
    }

    public CustomButton getCustomAboutUsButton(final int width, final int height) {
        aboutUsButton = new CustomButton("about us", this, AboutUs());
        return aboutUsButton;
    }

    public CustomButton getCustomSignUpButton(final int width, final int height) {
        signUpButton = new CustomButton("sign up", this, SignUp());
        return signUpButton;
    }

    public CustomButton getCustomHelpButton(final int width, final int height) {
        helpButton = new CustomButton("Help", this, Help());
        return helpButton;
    }

    /**
     * Built once; later calls return the same form and mark it as the current screen for
     * sizeChanged.
     */
    public Form getHelpForm() {
        if (m_frmHelp == null) {
            m_frmHelp = new CustomForm("Help", this);
            final StringItem sTitle = new StringItem("", "USync is a Contact backup/Sync application.\nNow keep your contacts in-sync and safely backed up.\n", Item.PLAIN);
            final StringItem sSignUp = new StringItem("", "To start, Create a username/password" + "\n(From Settings->SignUp or from www.contactbackup.example)\n", Item.PLAIN);
            final StringItem sEnterDetails = new StringItem("",
                    "Once Signed up, enter username/password in the" + " Settings page and Save - Now you are ready to USync.\n", Item.PLAIN);
            final StringItem sSyncHow = new StringItem("", "Now on regularly Sync your Contacts using the Sync button from the Home screen.\n", Item.PLAIN);
            final StringItem sMoreHelp = new StringItem("", "Check out the product tour and FAQ at www.contactbackup.example\n", Item.PLAIN);
            final StringItem sPrompt = new StringItem("", "Did USync today?", Item.PLAIN);
            m_frmHelp.append(sTitle);
            m_frmHelp.append(sSignUp);
            m_frmHelp.append(sEnterDetails);
            m_frmHelp.append(sSyncHow);
            m_frmHelp.append(sMoreHelp);
            m_frmHelp.append(sPrompt);
            m_frmHelp.addCommand(Back());
            m_frmHelp.setCommandListener(this);
        }
        mCurrentDisplay = m_frmHelp;
        return m_frmHelp;
    }

    public Form showAboutUsForm() {
        if (m_frmAboutUsScreen == null) {
            // Built once with the logo item. The product line joins the MIDlet-Name and
            // MIDlet-Version attributes with '-'.
            m_frmAboutUsScreen = new CustomForm("About Us", new Item[] { getLogoItem() }, this);

            final String appName = new String(getAppProperty("MIDlet-Name"));
            final String appVersion = new String(getAppProperty("MIDlet-Version"));
            final String appTitle = appName + "-" + appVersion;
            final StringItem productName = new StringItem("", appTitle + "\n", Item.PLAIN);
            productName.setLayout(Item.LAYOUT_CENTER);

            final StringItem tCopyRights = new StringItem("", "\u00a9 2009-2014 Example Apps Ltd \n", Item.PLAIN);
            tCopyRights.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER);

            final StringItem tDisclaimer = new StringItem("", "EXA and USync icons are Trademarks of EXA Ltd. All Rights Reserved.\n", Item.PLAIN);
            tDisclaimer.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER);

            final StringItem weblink = new StringItem("", "www.appvendor.example", StringItem.HYPERLINK);
            // The link's default command reaches executeCommand, which asks the platform to open
            // the web address.
            weblink.setDefaultCommand(Link());
            weblink.setItemCommandListener(this);
            m_frmAboutUsScreen.append(productName);
            m_frmAboutUsScreen.append(tCopyRights);
            m_frmAboutUsScreen.append(tDisclaimer);

            m_frmAboutUsScreen.append(weblink);
            m_frmAboutUsScreen.addCommand(Back());
            m_frmAboutUsScreen.setCommandListener(this);
        }
        mCurrentDisplay = m_frmAboutUsScreen;
        return m_frmAboutUsScreen;
    }

    /**
     * Reloads the settings that pauseApp saved.
     */
    public void resumeMIDlet() {
        loadPreferences(m_tUSyncPersistableConfig);
    }

    /**
     * Saves on pause so that a resume or a later start reads the same settings.
     */
    public void pauseApp() {
        m_bmidletPaused = true;
        savePreferences(m_tUSyncPersistableConfig);
    }

    /**
     * Clears the screen, saves through destroyApp, and then tells the platform the app has
     * finished. notifyDestroyed comes last so that the save completes first.
     */
    public void exitMIDlet() {
        switchDisplayable(null, null);
        destroyApp(true);
        notifyDestroyed();
    }

    // Just like a MIDlet destroyApp()
    public void destroyApp(final boolean unconditional) {

        // getSyncConfig runs before the settings are written.
        getSyncConfig();
        savePreferences(m_tUSyncPersistableConfig);
    }

    /**
     * The Back command is one object shared by every screen, so the screen d decides where it
     * leads. From sign-up and recharge it returns to the account form; from settings, about-us,
     * account and help it goes home.
     */
    public void commandAction(final Command command, final Displayable d) {
        if (command == m_cExit) {
            switchDisplayable(null, null);
            exitMIDlet();
        }
        else if (command == m_cBack && d == m_frmSettingsScreen) {
            switchDisplayable(null, showHomeScreen(false));
        }

        else if (command == m_cBack && d == m_frmAboutUsScreen) {
            switchDisplayable(null, showHomeScreen(false));
        }

        else if (command == m_cSettings && d == m_frmAccountScreen) {
            switchDisplayable(null, showAccountForm());
        }

        else if (command == m_cSave && d == m_frmAccountScreen) {
            // Save on the account screen goes through checkCredentials, which either switches user
            // or validates and saves.
            checkCredentials();
        } else if (command == m_cBack && d == m_frmSignUpScreen) {
            switchDisplayable(null, showAccountForm());
        } else if (command == m_cSignUp && d == m_frmAccountScreen) {
            switchDisplayable(null, getSignUpForm());
        } else if (command == m_cSignUp && d == m_frmSignUpScreen) {
            sendSignUpDetails();
        } else if (command == m_cActivate && d == m_frmAccountScreen) {
            switchDisplayable(null, showRechargeForm());
        } else if (command == m_cActivate && d == m_frmRechargeScreen) {
            sendRechargeCode();
        }

        else if (command == m_cBack && d == m_frmAccountScreen) {
            switchDisplayable(null, showHomeScreen(false));
        } else if (command == m_cAboutUS) {
            switchDisplayable(null, showAboutUsForm());
        } else if (command == m_cHelp) {
            switchDisplayable(null, getHelpForm());
        } else if (command == m_cBack && d == m_frmHelp) {
            switchDisplayable(null, showHomeScreen(false));
        } else if (command == m_cBack && d == m_frmRechargeScreen) {
            switchDisplayable(null, showAccountForm());

        }

    }

    /**
     * Returns false only when the field is blank and no user name is stored. A filled-in field
     * returns true without any check on the password.
     */
    public boolean checkSyncCredentials() {
        boolean bStatus = true;
        // Makes sure the account form and its text fields exist before m_txtUserName is read.
        showAccountForm();

        if (m_txtUserName.getString().trim().equals("")) {
            final String loadTxt = m_tUSyncPersistableConfig.getUserName();
            if (loadTxt.equals("")) {

                showAlert("Info", "Please Enter the Username before Sync.");
                bStatus = false;
            } else {
                bStatus = true;
            }
        }
        return bStatus;
    }

    /**
     * Compares the trimmed field text with the trimmed stored name. A different name goes through
     * userDifferent, which wipes the old state and saves; the same name goes through the checks in
     * performSave. For example, stored "abc" and typed " abc " count as the same name.
     */
    public boolean checkCredentials() {
        boolean bStatus = true;

        if (!m_txtUserName.getString().trim().equals(m_tUSyncPersistableConfig.getUserName().trim())) {
            userDifferent();
        } else {
            bStatus = performSave();
        }
        // The status flag is cleared whichever branch ran.
        setStatus(false);

        // After userDifferent this is still true, because that path does no field checks.
        return bStatus;
    }

    public Display getDisplay() {
        return (Display.getDisplay(this));
    }

    /**
     * With an alert, the alert shows first and nextDisplayable follows when it is dismissed. Every
     * call here passes null, so the screen changes directly.
     */
    private void switchDisplayable(final Alert alert, final Displayable nextDisplayable) {
        if (alert == null) {
            getDisplay().setCurrent(nextDisplayable);
        } else {
            getDisplay().setCurrent(alert, nextDisplayable);
        }
    }

    /**
     * The user name is checked first and only one alert is raised, so a blank name hides a blank
     * password until the name is filled in.
     */
    public boolean performSave() {
        boolean bDataValid = true;
        if (m_txtUserName.getString().trim().equals("")) {
            bDataValid = false;
            showAlert("Info", "Please Enter User Name");
        } else if (m_txtPassword.getString().trim().equals("")) {
            bDataValid = false;
            showAlert("Info", "Please Enter Password");
        }
        if (bDataValid && grabCredentials()) {
            // The alert goes up before the save. A save failure, which savePreferences only logs,
            // still shows this message.
            showAlert("Info", "User Credentials Saved");

            savePreferences(m_tUSyncPersistableConfig);

        }
        return bDataValid;
    }

    /**
     * Remembers the screen that is current now so that endProgressDialog can return to it.
     */
    public void showProgressDialog(final String title, final String label) {
        mCurrentDisplay = getDisplay().getCurrent();
        switchDisplayable(null, showStatusForm(title, label));

    }

    /**
     * Called from SyncThread rather than the event thread. It returns to the remembered screen,
     * waits half a second, then updates the last-sync item on the home form, which must already
     * have been built.
     */
    public void endProgressDialog() {
        switchDisplayable(null, mCurrentDisplay);

        try {
            Thread.sleep(500);
        } catch (final InterruptedException e) {
            e.printStackTrace();
        }

        final long lastSyncTime = m_tUSyncPersistableConfig.getLastSyncTime();

        // A time of 0 leaves the existing item, such as "Never Synced", in place.
        if (lastSyncTime != 0) {
            final String lastSyncDate = (new Date(lastSyncTime)).toString();
            final StringItem lastSync = new StringItem("Last Sync: ", lastSyncDate, Item.PLAIN);
            // Form.set replaces the item at the index from showHomeScreen, so the home form layout
            // must not have changed since then.
            m_frmHomeScreen.set(m_lastAnchorIndex, lastSync);
        }
    }

    /**
     * FOREVER keeps the alert up until the user dismisses it. setCurrent with only an alert
     * returns to the screen that was current before it.
     */
    public void showAlert(final String title, final String message) {

        final Alert infoAlert = new Alert(title, message, null, AlertType.WARNING);

        infoAlert.setTimeout(Alert.FOREVER);
        Display.getDisplay(this).setCurrent(infoAlert);

    }

    /**
     * Chooses a vendor property by matching a substring of the platform string. It then tries six
     * more property names in order, each only while the value is still null or empty. The result
     * is the platform string followed by that value.
     */
    public String getDeviceId() {
        String shortmsg = "";
        String platform = "";
        try {
            platform = new String(System.getProperty("microedition.platform"));
            if (platform.indexOf(NOKIA) != -1) {
                shortmsg = System.getProperty("com.nokia.mid.imei");
            } else if (platform.indexOf(SONYERICSSON) != -1) {
                shortmsg = System.getProperty("com.sonyericsson.imei");
            } else if ((platform.indexOf(SAMSUNG) != -1) || (platform.indexOf(GTSAMSUNG) != -1) || (platform.indexOf(SGHSAMSUNG) != -1) || (platform.equals("j2me"))) {
                shortmsg = System.getProperty("com.samsung.imei") + "Samsung";

            } else if (platform.indexOf(SIEMENS) != -1) {
                shortmsg = System.getProperty("com.siemens.IMEI");
            } else if (platform.indexOf(MOTOROLA) != -1) {
                shortmsg = System.getProperty("com.motorola.IMEI");
            }

            // Each fallback runs only if the value is still null or empty; the first non-empty one
            // is kept.
            if ((shortmsg == null) || shortmsg.equals("")) {
                shortmsg = System.getProperty("Phone.IMEI");
            }

            if ((shortmsg == null) || shortmsg.equals("")) {
                shortmsg = System.getProperty("IMEI");
            }

            if ((shortmsg == null) || shortmsg.equals("")) {
                shortmsg = System.getProperty("com.inq.imei");
            }

            if ((shortmsg == null) || shortmsg.equals("")) {
                shortmsg = System.getProperty("com.inq.IMEI");
            }
            if ((shortmsg == null) || shortmsg.equals("")) {
                shortmsg = System.getProperty("phone.imei");
            }

            if ((shortmsg == null) || shortmsg.equals("")) {
                shortmsg = System.getProperty("com.nokia.imei");
            }

        } catch (final Exception e) {
            shortmsg = "";
        }
        String message = "";
        // If every property was missing, Java string concatenation turns the null id into the text
        // "null".
        message = message + platform + shortmsg;
        System.out.print("Dev ID: " + message);
        ULog.infoLog("Device ID :" + message);
        return message;
    }

    public void showAlertDialog(final String title, final String message, final String strPosButton, final String strNegButton) {
        final Alert infoAlert = new Alert(title, message, null, AlertType.INFO);

        infoAlert.setTimeout(Alert.FOREVER);
        Display.getDisplay(this).setCurrent(infoAlert);

    }

    /**
     * nTime is in milliseconds, or Alert.FOREVER to wait for the user.
     */
    public void ShowAlertTimeOut(final String title, final String message, final int nTime) {
        final Alert infoAlert = new Alert(title, message, null, AlertType.WARNING);
        infoAlert.setTimeout(nTime);
        Display.getDisplay(this).setCurrent(infoAlert);

    }

    public void switchTabView(final int tidx) {

    }

    public boolean checkInternet() {

        return true;
    }

    public void ShowToast(final String stStr) {

    }

    /**
     * Each command factory creates its Command on the first call and returns the same object
     * afterwards; the identity checks in both dispatch methods rely on this. The type and priority
     * guide where the device places the command.
     */
    public Command SaveCred() {
        if (m_cSave == null) {

            m_cSave = new Command("Save", Command.OK, 1);

        }
        return m_cSave;
    }

    public Command Sync() {
        if (m_cSync == null) {
            m_cSync = new Command("Sync", Command.ITEM, 1);
        }
        return m_cSync;
    }

    public Command Settings() {
        if (m_cSettings == null) {
            m_cSettings = new Command("Settings", Command.OK, 1);
        }
        return m_cSettings;
    }

    public Command Config() {
        if (m_cConfig == null) {
            m_cConfig = new Command("Config", Command.ITEM, 1);
        }
        return m_cConfig;
    }

    public Command Help() {
        if (m_cHelp == null) {
            m_cHelp = new Command("Help", Command.HELP, 1);
        }
        return m_cHelp;
    }

    public Command Exit() {
        if (m_cExit == null) {

            m_cExit = new Command("Exit", Command.EXIT, 1);
        }
        return m_cExit;
    }

    public Command Back() {
        if (m_cBack == null) {
            m_cBack = new Command("Back", Command.BACK, 1);
        }
        return m_cBack;
    }

    public Command SignUp() {
        if (m_cSignUp == null) {
            m_cSignUp = new Command("Sign Up", Command.ITEM, 1);
        }
        return m_cSignUp;
    }

    public Command Recharge() {
        if (m_cActivate == null) {
            m_cActivate = new Command("Recharge", Command.ITEM, 1);
        }
        return m_cActivate;
    }

    public Command ShowLog() {
        if (m_cLog == null) {
            m_cLog = new Command("Log", Command.OK, 1);
        }
        return m_cLog;
    }

    public Command AboutUs() {
        if (m_cAboutUS == null) {
            // Priority 2 places it after the other commands, which use 1, when the device orders
            // them.
            m_cAboutUS = new Command("About Us", Command.OK, 2);
        }
        return m_cAboutUS;
    }

    public Command Link() {
        if (m_cLink == null) {
            m_cLink = new Command("Open Link", Command.ITEM, 1);
        }
        return m_cLink;
    }

    /**
     * Handles commands from image buttons and item links. The checks run in order and only the
     * first match acts.
     */
    public void executeCommand(final Command command, final Item item) {
        if (command == m_cSync) {
            // A sync starts only if a user name is typed or stored; performSync then checks that
            // at least one source is enabled.
            if (checkSyncCredentials()) {
                getSyncConfig();
                performSync();
            }
        }

        else if (command == m_cSettings) {
            // Opens the account form after reloading stored settings. Once that form exists, its
            // text fields keep their current text.
            loadPreferences(m_tUSyncPersistableConfig);
            switchDisplayable(null, showAccountForm());

        } else if (command == m_cAboutUS) {
            switchDisplayable(null, showAboutUsForm());
        } else if (command == m_cHelp) {
            switchDisplayable(null, getHelpForm());
        } else if (command == m_cLink) {
            try {
                // Asks the platform to open the vendor web page; a ConnectionNotFoundException is
                // printed and otherwise ignored.
                platformRequest("http://www.appvendor.example");
            } catch (final ConnectionNotFoundException e) {

                e.printStackTrace();
            }
        } else if (command == m_cConfig && item == accountButton) {
            loadPreferences(m_tUSyncPersistableConfig);
            switchDisplayable(null, showAccountForm());
        }

        else if (command == m_cSignUp) {
            switchDisplayable(null, getSignUpForm());
        } else if (command == m_cActivate) {
            switchDisplayable(null, showRechargeForm());
        }

        else if (command == m_cConfig && item == accountButton) {
            switchDisplayable(null, showAccountForm());
        } else if (command == m_cSave) {
            checkCredentials();
        } else if (command == m_cHelp) {
            switchDisplayable(null, getHelpForm());
        }
    }

    /**
     * Item commands from buttons and links go to the same handler as executeCommand.
     */
    public void commandAction(final Command command, final Item item) {
        executeCommand(command, item);
    }

    /**
     * Sends the stored credentials, not the form fields, together with the device details and the
     * typed code as CRLF-separated lines. For example:
     * "UserName:abc\r\nPassword:...\r\nDeviceDetails:...\r\nRechargeCode:123".
     */
    public void sendRechargeCode() {
        final String rechargeCode = m_txtActivateKey.getString().trim();

        final String userName = m_tUSyncPersistableConfig.getUserName().trim();
        final String password = m_tUSyncPersistableConfig.getUserPassword().trim();

        final String deviceDetails = getDeviceId() + getSoftwareInfo();

        final String requestType = "UserName:" + userName + "\r\n" + "Password:" + password + "\r\n" + "DeviceDetails:" + deviceDetails + "\r\n" + "RechargeCode:" + rechargeCode;
        final String stURL = "https://www.contactbackup.example/sync";
        // the password is left out of the log
        ULog.infoLog("Recharge Details:" + "UserName:" + userName + "\r\n" + "DeviceDetails:" + deviceDetails + "\r\n" + "RechargeCode:" + rechargeCode);
        // Runs on the thread that delivered the command.
        final HttpResponse tResponse = sendData(stURL, requestType);

        // Only status 200 shows the server's reply text; any other status gets the fixed
        // connection message.
        if (tResponse.Status() == 200) {
            showAlert("Info", tResponse.Response());
        } else {
            showAlert("Info", "Connection to Sever couldnot be established!\n" + " Please try again or after some time...");
        }
    }

    /**
     * There is no separator between the platform and the name. For example, platform "P", name
     * "App" and version "1.0" give "DEBUG LOG: PApp-1.0".
     */
    public String getSoftwareInfo() {
        final String platform = new String(System.getProperty("microedition.platform"));
        final String application = new String(getAppProperty("MIDlet-Name"));
        final String version = new String(getAppProperty("MIDlet-Version"));
        final String midletName = application + "-" + version;

        return "DEBUG LOG: " + platform + midletName;
    }

    /**
     * Checks the fields in a fixed order and stops at the first problem with a single alert; the
     * request is sent only when every check passes. The return value says whether the data passed
     * the checks, not whether the server accepted it.
     */
    private boolean sendSignUpDetails() {
        boolean bIsValidData = true;
        final String signUpPrefix = "SignUp\r\n";
        final String userName = m_txtSU_userName.getString().trim();
        final String password = m_txtSU_password.getString().trim();
        final String confirmPassword = m_txtSU_confirmPassword.getString().trim();
        final String firstName = m_txtSU_FirstName.getString().trim();
        final String lastName = m_txtSU_LastName.getString().trim();
        final String email = m_txtSU_Email.getString().trim();
        final String stURL = "https://www.contactbackup.example/sync";
        if (userName.equals(""))
        {
            bIsValidData = false;
            showAlert("Info", "Please Enter User Name");
        }
        else if (password.equals(""))
        {
            bIsValidData = false;
            showAlert("Info", "Please Enter Password");
        }
        else if (!confirmPassword.equals(password))
        {
            bIsValidData = false;
            showAlert("Info", "Confirm password field doesnot" + " match the password field");
        }
        else if (firstName.equals(""))
        {
            bIsValidData = false;
            showAlert("Info", "Please enter First Name");
        }
        else if (lastName.equals(""))
        {
            bIsValidData = false;
            showAlert("Info", "Please enter Last Name");
        }
        else if (email.equals(""))
        {
            bIsValidData = false;
            showAlert("Info", "Please enter valid Email id");
        }
        else if (stURL.equals(""))
        {
            bIsValidData = false;
            showAlert("Info", "Please enter valid Sync URL in Config form");
        }
        if (bIsValidData)
        {
            final String deviceDetails = getDeviceId() + getSoftwareInfo();
            // The request starts with a SignUp line, followed by key:value lines separated by
            // CRLF, and ends with a fixed plan value.
            final String request = signUpPrefix + "UserName:" + userName + "\r\n" + "Password:" + password + "\r\n" + "First Name:" + firstName + "\r\n" + "Last Name:" + lastName + "\r\n" + "Email:" + email + "\r\n" + "DeviceId:" + deviceDetails + "\r\n" + "Plan:" + "AircelOneMonth";
            // the password is left out of the log
            ULog.infoLog("Sign up Details : " + signUpPrefix + "UserName:" + userName + "\r\n" + "First Name:" + firstName + "\r\n" + "Last Name:" + lastName + "\r\n" + "Email:" + email + "\r\n" + "DeviceId:" + deviceDetails + "\r\n" + "Plan:" + "AircelOneMonth");
            final HttpResponse tResponse = sendData(stURL, request);
            // As in sendRechargeCode, only status 200 shows the server's text.
            if (tResponse.Status() == 200)
            {
                showAlert("Info", tResponse.Response());
            }
            else
            {
                showAlert("Info", "Connection to Sever couldnot be established !");
            }
        }
        return bIsValidData;
    }

    /**
     * Builds a new destination and a new transport for each call and returns the transport's
     * response.
     */
    public HttpResponse sendData(final String stURL, final String stRequest) {

        final HttpDestination tDestination = new HttpDestination(stURL);

        final HttpTransport httpTransport = new HttpTransport();

        httpTransport.setDestination(tDestination);

        return httpTransport.sendData(stRequest);

    }

    /**
     * Turns off all four sources in the shared config without saving; the record store changes
     * only at the next savePreferences.
     */
    public void syncConfigReset() {
        m_tUSyncPersistableConfig.setContactSync(false);
        m_tUSyncPersistableConfig.setPhotoSync(false);
        m_tUSyncPersistableConfig.setTodoSync(false);
        m_tUSyncPersistableConfig.setCalendarSync(false);
    }

    /**
     * Rebuilds the screen last recorded in mCurrentDisplay to fit the new size. Only the home,
     * about-us and account screens are handled; the others are left as they are.
     */
    public void sizeChanged(final int w, final int h) {
        if (mCurrentDisplay != null) {
            if (mCurrentDisplay == m_frmHomeScreen) {
                showHomeScreen(false);
            } else if (mCurrentDisplay == m_frmAboutUsScreen) {
                showAboutUsForm();
            } else if (mCurrentDisplay == m_frmAccountScreen) {
                showAccountForm();
            }
        }
    }

    /**
     * Perform sync. Creates SyncThread object which actually does sync.
     */
    public void performSync() {

        // Asks for a garbage collection before the sync allocates its data.
        System.gc();
        ULog.showStatus("");
        // If no source is enabled, only an alert is shown and no thread starts.
        if (m_tUSyncPersistableConfig.isAnySyncEnabled()) {
            showProgressDialog("Please wait ", "Syncing...");
            // The thread closes the progress form itself through endProgressDialog on every path,
            // and saves the settings when at least one source finished.
            msyncThread = new SyncThread(this, this);
            msyncThread.start();
        } else {
            showAlert("Info ", "No Items chosen," + "Please select Items to Sync in Settings");
        }
    }
}
