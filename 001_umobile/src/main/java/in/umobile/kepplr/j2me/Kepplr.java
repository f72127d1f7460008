/*
 * Runs a J2ME MIDlet that signs a user in, keeps the sync settings, and syncs contacts, calendar,
 * to-do items, photos and briefcase files with a server. startApp calls initialize, which loads
 * one shared USyncPersistableConfig from several record stores. startMIDlet then shows a splash
 * screen, opens the settings or home form and creates the sync folders on the memory card.
 * Commands from forms and custom buttons reach commandAction or executeCommand, which switch forms
 * or start LoginThread, forgotPasswordThread or SyncThread, so network work runs off the UI event
 * thread. SyncThread runs each enabled source, copies anchors and state back into the config, and
 * savePreferences persists it; pauseApp and destroyApp also save it.
 */
package in.umobile.kepplr.j2me;

import in.umobile.kepplr.U5;
import in.umobile.kepplr.U5File;
import in.umobile.kepplr.UContactSyncManager;
import in.umobile.kepplr.UEventSyncManager;
import in.umobile.kepplr.UFileSyncManager;
import in.umobile.kepplr.USyncPersistableConfig;
import in.umobile.kepplr.UToDoSyncManager;
import in.umobile.kepplr.utils.FileInfo;
import in.umobile.kepplr.utils.FileUtils;
import in.umobile.kepplr.utils.ImageDimensions;
import in.umobile.u5.exceptions.InvalidCredentials;
import in.umobile.u5.exceptions.InvalidSyncMLException;
import in.umobile.u5.usync.j2me.HttpTransport;
import in.umobile.u5.usync.j2me.ImageScaling;
import in.umobile.u5.usync.j2me.UFileLogger;
import in.umobile.u5.utils.CancelSync;
import in.umobile.u5.utils.StringUtil;
import in.umobile.u5.utils.UMABase64;
import in.umobile.u5.utils.log.ULog;
import in.umobile.u5.utils.log.ULogger;
import in.umobile.u5.utils.transport.HttpDestination;
import in.umobile.u5.utils.transport.HttpResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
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

public class Kepplr extends U5 implements CommandListener, ItemCommandListener {

    /**
     * Keys of the name|value records kept in SYNC_RECORD_STORE. savePreferences writes each enable
     * flag as "1" or "0", and loadPreferences treats only an exact "1" as enabled, so any other
     * stored text reads back as disabled.
     */
    public static final String CONTACT_SYNC_ENABLE = "Contact_Sync";
    public static final String PHOTO_SYNC_ENABLE = "Photo_Sync";
    public static final String FILE_SYNC_ENABLE = "File_Sync";
    public static final String TODO_SYNC_ENABLE = "Todo_Sync";
    public static final String CALENDER_SYNC_ENABLE = "Calender_Sync";
    /**
     * Credential and source-key record names. A source-key value is the state string that a sync
     * source returns from getState2Persist, which SyncThread copies into the config after each
     * contact, calendar or to-do sync.
     */
    public static final String SYNC_USER = "Sync_User";
    public static final String SYNC_PASSWORD = "Sync_Password";
    public static final String SYNC_CONTACT_SOURCE_KEYS = "Sync_Contact_Keys";
    public static final String SYNC_CALENDAR_SOURCE_KEYS = "Sync_Calendar_Keys";
    public static final String SYNC_TODO_SOURCE_KEYS = "Sync_Todo_Keys";
    public static final String SYNC_PHOTO_SOURCE_KEYS = "Sync_Photo_Keys";
    /**
     * Name of the record store that holds one "key|value" record per setting. savePreferences
     * removes every record and writes the whole set again, so the record IDs and their order carry
     * no meaning.
     */
    public static final String SYNC_RECORD_STORE = "Usync_RecordStore";
    /**
     * Sync times are stored as decimal strings of a long. The loaders map a stored "0" straight to
     * 0 and parse any other text with Long.parseLong.
     */
    public static final String SYNC_LAST_ANCHOR = "LastSyncTime";
    public static final String PHOTO_ENDSYNC_TIME = "PhotoEndSyncTime";
    public static final String FILE_ENDSYNC_TIME = "FileEndSyncTime";
    public static final String CALENDAR_ENDSYNC_TIME = "CalendarEndSyncTime";
    public static final String CONTACTS_ENDSYNC_TIME = "ContactsEndSyncTime";
    public static final String TODO_ENDSYNC_TIME = "TodoEndSyncTime";
    public static final String SYNC_CONTACT_LAST_ANCHOR = "LastContactSyncTime";
    public static final String SYNC_PHOTO_LAST_ANCHOR = "LastPhotoSyncTime";
    public static final String SYNC_FILE_LAST_ANCHOR = "LastFileSyncTime";
    public static final String SYNC_CALENDAR_LAST_ANCHOR = "LastCalendarSyncTime";
    public static final String SYNC_TODO_LAST_ANCHOR = "LastTodoSyncTime";
    public static final String SYNC_INFO = "Sync_Info";
    /**
     * Names of separate record stores. Each record in an incomplete store is one serialized
     * FileInfo or U5File; each record in a synced store is one string.
     */
    public static final String INCOMPLETE_PHOTOS = "Kepplr_IncompletePhotos";
    public static final String INCOMPLETE_FILES = "Kepplr_IncompleteFiles";
    public static final String INCOMPLETE_ITEMS = "Kepplr_IncompleteSyncedItems";

    public static final String SYNCED_FILES = "Kepplr_SyncedFiles";
    public static final String SYNCED_PHOTOS = "Kepplr_SyncedPhotos";
    
    /**
     * Fragments of platform names; getDeviceId searches microedition.platform for the same literal
     * texts.
     */
    public static final String NOKIA = "Nokia";
    public static final String SAMSUNG = "SAMSUNG";
    public static final String GTSAMSUNG = "GT-S";
    public static final String SGHSAMSUNG = "SGH";
    public static final String SONYERICSSON = "SonyEricsson";
    public static final String SIEMENS = "Siemens";
    public static final String MOTOROLA = "Motorola";
    public static final String BLACKBERRY = "BlackBerry";
    /**
     * Forms are built lazily and then reused, so the text-field and choice fields below stay bound
     * to the form that first created them.
     */
    private Form m_frmHomeScreen;
    private Form m_frmSplashScreen;
    private Form m_frmAccountScreen;
    private Form m_frmForgotPassScreen;
    private Form m_frmSignUpScreen;
    private Form m_frmStatusScreen;
    private Form m_frmLog;
    private TextField m_txtUserName;
    private TextField m_txtPassword;
    private TextField m_txtSyncURL;
    private TextField m_txtFPUserName;
    private TextField m_txtFPEmail;
    private Command m_cSave;
    private Command m_cCreateAcc;
    private Command m_cForgotUser;
    private Command m_cExit;
    private Command m_cSync;
    private Command m_cBack;
    private Command m_cSubmit;
    private Command m_cSettings;
    private Command m_cConfig;
    /**
     * Set by pauseApp so that the next startApp only reloads preferences instead of rebuilding the
     * logger, config and forms.
     */
    private boolean m_bmidletPaused = false;
    /**
     * The one config object that the forms, the login thread and SyncThread all read and write.
     * initialize creates it once, and every loadPreferences call refills it in place.
     */
    private USyncPersistableConfig mConfig = null;
    private CancelSync mCancelSync;
    /**
     * The form that sizeChanged rebuilds. The show* methods set it when they return their form,
     * and showProgressDialog sets it to whatever was on screen before progress.
     */
    private Displayable mCurrentDisplay;
    /**
     * Created on the first showStatusForm call and appended once; later calls leave its label
     * unchanged.
     */
    private Gauge m_tGuage;
    private UHttpLogger mLogger = null;
    private int mIgaugeIndex;
    /**
     * Position of the last-sync item on the home form, which endProgressDialog replaces. It is set
     * only when showHomeScreen runs with firstTime false.
     */
    private int m_lastAnchorIndex;
    private ImageItem m_imgLogoItem;
    private ImageDimensions m_tImageDimension;
    private Image m_imgLogo;
    private TextField m_txtSU_userName;
    private TextField m_txtSU_password;
    private TextField m_txtSU_confirmPassword;
    private TextField m_txtSU_FirstName;
    private TextField m_txtSU_LastName;
    private TextField m_txtSU_Email;
    private Command m_cSignUp;
    private Command m_cActivate;
    private Command m_cUrl;
    private ChoiceGroup m_choiceSyncEnable;
    private ChoiceGroup m_choiceTermsandcond;
    private StringItem m_tStatusBox;
    private StringItem accountButton;
    private StringItem termsCondition;
    private Image m_imgUsyncIcon;
    private SyncThread msyncThread;
    /**
     * Set by startMIDlet: true when no user name was stored and the settings form opened first,
     * false when the home screen opened.
     */
    private boolean m_bStatus = false;
    /**
     * Mirrors the terms checkbox on the sign-up form; sendSignUpDetails refuses to send while it
     * is false.
     */
    private boolean m_bPrivacyStatus = false;
    private Command m_cLink;
    private CustomButton settingsButton = null;
    private CustomButton syncButton = null;
    private CustomButton submitButton = null;
    private CustomButton signUpButton = null;
    private CustomButton helpButton = null;
    /**
     * Index of the login button on the settings form. Later showSettingsForm calls delete and
     * re-insert a button at this index, so the button keeps its place between the fields and the
     * spacers.
     */
    private int loginButtonIndex = 0;
    private int headerIndex = 0;
    private int footerIndex = 0;
    private int logoIndex = 0;
    /**
     * Screen size read in showSplashScreen. showSettingsForm and showHomeScreen hand it to
     * ImageDimensions before they add buttons.
     */
    private int windowHeight = 0;
    private int windowWidth = 0;
    /**
     * Memory-card folders that startMIDlet sets. SyncThread uses each as both the root and the
     * only selected entry of the photo or briefcase source.
     */
    private static String briefcaseDir = null;
    private static String photosDir = null;

    /**
     * Shows the splash screen, then opens the settings form when no user name is stored or the
     * home screen otherwise. Last, it makes sure the kepplr folder and its briefcase and pictures
     * subfolders exist on the memory card.
     */
    public void startMIDlet() {

        try {
            this.showSplashScreen();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Builds the settings form even when the home screen will be shown. checkCredentials,
        // resetSyncConfig and LoginThread read its fields and checkboxes, and they would be null
        // without this call.
        this.showSettingsForm();
        if (StringUtil.isNullOrEmpty(mConfig.getUserName())) {
            setStatus(true);
            switchDisplayable(null, showSettingsForm());
        } else {
            setStatus(false);
            switchDisplayable(null, showHomeScreen(false));
        }
        // The JSR-75 property gives the memory card's root as a file URL, and the app folder name
        // is appended to it directly. The briefcase and pictures folders below it are created one
        // level at a time, parent first, because mkdir makes a single level.
        String extLoc=System.getProperty("fileconn.dir.memorycard") +"kepplr";
        ULog.infoLog("External loc"+extLoc);
        makeDirectory(extLoc);
        this.briefcaseDir = extLoc+"/briefcase";
        makeDirectory(this.briefcaseDir);
        this.photosDir = extLoc+"/pictures";
        makeDirectory(this.photosDir);
    }

    /**
     * Returns true only when the folder was missing and mkdir created it. An existing folder gives
     * false, and so does an IOException, which is logged. The connection is opened READ_WRITE
     * because mkdir needs write access.
     */
    private boolean makeDirectory(String name) {

        boolean created = false;
        try {

            FileConnection fc = (FileConnection) Connector.open(name, Connector.READ_WRITE);
            if (!fc.exists()) {
                fc.mkdir();
                created = true;
            }
            fc.close();
        } catch (IOException e) {
            ULog.errorLog(e.getMessage());
        }
        return created;
    }

    public boolean getStatus() {
        return m_bStatus;
    }

    public void setStatus(boolean state) {
        m_bStatus = state;
    }

    /**
     * The first call builds a splash form holding the logo and waits until the display reports a
     * current screen, so that its width and height can be read. It then swaps the logo for the
     * loading image scaled to the splash dimensions and blocks for three seconds.
     */
    public void showSplashScreen() {

        if (m_frmSplashScreen == null) {
            m_frmSplashScreen = new Form("");
            m_frmSplashScreen.append(getUSyncLogoItem());
            switchDisplayable(null, m_frmSplashScreen);
            try {
                // setCurrent may be carried out later, on the event thread: wait for it
                while (getDisplay().getCurrent() == null) {
                    Thread.sleep(100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The size read here is stored and feeds every later ImageDimensions call. On later calls
        // the form already exists, so the wait loop is skipped and the size is read from whatever
        // screen is current.
        windowWidth = getDisplay().getCurrent().getWidth();
        windowHeight = getDisplay().getCurrent().getHeight();
        m_frmSplashScreen.deleteAll();
        m_tImageDimension.SplashScreenDimensions(windowWidth, windowHeight);
        m_frmSplashScreen.append(getLoadingScreen(m_tImageDimension.getWidth(), m_tImageDimension.getHeight()));
        switchDisplayable(null, m_frmSplashScreen);
        try {
            // This sleep runs on the thread that called startApp, so the splash stays up for the
            // whole three seconds before startMIDlet switches forms.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads and scales the image on the first call only. Later calls return the cached copy
     * whatever size they pass, and a failed load leaves it null so the next call tries again.
     */
    public Image getLoadingScreen(int nWidth, int nheight) {

        if (m_imgUsyncIcon == null) {
            try {
                m_imgUsyncIcon = ImageScaling.scaleImage(Image.createImage("/loadingscreen.png"), nWidth, nheight);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return m_imgUsyncIcon;
    }

    /**
     * Only checks that the user name and password fields are both non-empty; it does not copy them
     * into the config. LoginThread stores them after the server's reply contains Authenticated.
     */
    public boolean grabCredentials() {

        boolean isValid = true;
        // In any build whose Build application property is not Release, the URL typed on the
        // settings form replaces the configured sync URL before login.
        if (new String(this.getAppProperty("Build")).compareTo("Release") != 0) {
            mConfig.setSyncUrl(m_txtSyncURL.getString());
        }
        if (StringUtil.isNullOrEmpty(m_txtUserName.getString())) {
            isValid = false;
        } else if (StringUtil.isNullOrEmpty(m_txtPassword.getString())) {
            isValid = false;

        }

        return isValid;
    }

    /**
     * The platform calls startApp again after a pause. The flag set by pauseApp sends that call to
     * resumeMIDlet, so initialize and startMIDlet run only on the first start.
     */
    public void startApp() {

        if (m_bmidletPaused) {
            resumeMIDlet();
        } else {
            initialize();
            startMIDlet();
        }
        m_bmidletPaused = false;
    }

    /**
     * Creates the HTTP logger and the ULog logger, then the image-dimension helper and the config
     * only if they are missing, and finally loads the stored settings. It must run before
     * startMIDlet, which reads mConfig and m_tImageDimension.
     */
    public void initialize() {
        mLogger = new UHttpLogger();
        ULogger tLogger = new ULogger();
        ULog.setDebugLevel(ULog.DEBUG_LEVEL);
        ULog.setLogger(tLogger);
        if (m_tImageDimension == null) {
            m_tImageDimension = new ImageDimensions();
        }
        if (mConfig == null) {
            mConfig = new USyncPersistableConfig();
        }
        loadPreferences(mConfig);

    }

    /**
     * Reads each "key|value" record of SYNC_RECORD_STORE into config and then reloads the synced
     * and incomplete lists from their own stores. A key is split at the first '|', so a value may
     * itself contain '|'; for example "Sync_User|a|b" sets the user name to "a|b".
     */
    public void loadPreferences(USyncPersistableConfig config) {

        RecordStore rs = null;
        RecordEnumeration re = null;
        try {
            // Opening with createIfNecessary true lets a first run find an empty store, which
            // leaves the config at its defaults apart from the lists.
            rs = RecordStore.openRecordStore(SYNC_RECORD_STORE, true);
            // Get an enumeration of the records
            re = rs.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                byte[] bytes = re.nextRecord();
                String record = new String(bytes);
                int index = record.indexOf('|');
                String key = record.substring(0, index);
                String value = record.substring(index + 1);
                if (value == null) {
                    value = "";
                }

                // The sync URL comes from the Kepplr-Url application property and is set again for
                // each record. A URL typed on the settings form therefore lasts only until the
                // next load, and an empty store leaves the URL untouched.
                config.setSyncUrl(getAppProperty("Kepplr-Url"));
                if (key.compareTo(SYNC_USER) == 0) {
                    config.setUserName(value);
                } else if (key.compareTo(SYNC_PASSWORD) == 0) {
                    config.setUserPassword(value);
                } else if (key.compareTo(SYNC_CONTACT_SOURCE_KEYS) == 0) {
                    config.setContactSourceKeys(value);
                } else if (key.compareTo(SYNC_CALENDAR_SOURCE_KEYS) == 0) {
                    config.setCalendarSourceKeys(value);
                } else if (key.compareTo(SYNC_TODO_SOURCE_KEYS) == 0) {
                    config.setTodoSourceKeys(value);
                } else if (key.compareTo(CONTACT_SYNC_ENABLE) == 0) {
                    // The enable flags are written to mConfig rather than to the config argument.
                    // Every caller shown here passes mConfig, so both name the same object.
                    mConfig.setContactSync(value.equals("1"));
                } else if (key.compareTo(PHOTO_SYNC_ENABLE) == 0) {
                    mConfig.setPhotoSync(value.equals("1"));
                } else if (key.compareTo(FILE_SYNC_ENABLE) == 0) {
                    mConfig.setFileSync(value.equals("1"));
                } else if (key.compareTo(TODO_SYNC_ENABLE) == 0) {
                    mConfig.setTodoSync(value.equals("1"));
                } else if (key.compareTo(CALENDER_SYNC_ENABLE) == 0) {
                    mConfig.setCalendarSync(value.equals("1"));
                } else if (key.compareTo(PHOTO_ENDSYNC_TIME) == 0) {
                    // Example: a stored "12345" becomes 12345, and "0" stays 0 without being
                    // parsed. The same pattern repeats for every time key below.
                    long lastEndSyncTime = 0;
                    if (!value.equals("0")) {
                        lastEndSyncTime = Long.parseLong(value);
                    }
                    config.setPhotoEndSyncTime(lastEndSyncTime);
                } else if (key.compareTo(CALENDAR_ENDSYNC_TIME) == 0) {
                    long lastEndSyncTime = 0;
                    if (!value.equals("0")) {
                        lastEndSyncTime = Long.parseLong(value);
                    }
                    config.setCalendarEndSyncTime(lastEndSyncTime);
                } else if (key.compareTo(CONTACTS_ENDSYNC_TIME) == 0) {
                    long lastEndSyncTime = 0;
                    if (!value.equals("0")) {
                        lastEndSyncTime = Long.parseLong(value);
                    }
                    config.setContactsEndSyncTime(lastEndSyncTime);
                } else if (key.compareTo(TODO_ENDSYNC_TIME) == 0) {
                    long lastEndSyncTime = 0;
                    if (!value.equals("0")) {
                        lastEndSyncTime = Long.parseLong(value);
                    }
                    config.setTodoEndSyncTime(lastEndSyncTime);
                } else if (key.compareTo(SYNC_LAST_ANCHOR) == 0) {
                    long lastSyncTime = 0;
                    if (!value.equals("0")) {
                        lastSyncTime = Long.parseLong(value);
                    }
                    config.setLastSyncTime(lastSyncTime);

                } else if (key.compareTo(SYNC_CONTACT_LAST_ANCHOR) == 0) {
                    long lastSyncTime = 0;
                    if (!value.equals("0")) {
                        lastSyncTime = Long.parseLong(value);
                    }
                    config.setContactLastSyncTime(lastSyncTime);
                } else if (key.compareTo(SYNC_TODO_LAST_ANCHOR) == 0) {
                    long lastSyncTime = 0;
                    if (!value.equals("0")) {
                        lastSyncTime = Long.parseLong(value);
                    }
                    config.setTodoLastSyncTime(lastSyncTime);
                } else if (key.compareTo(SYNC_CALENDAR_LAST_ANCHOR) == 0) {
                    long lastSyncTime = 0;
                    if (!value.equals("0")) {
                        lastSyncTime = Long.parseLong(value);
                    }
                    config.setCalendarLastSyncTime(lastSyncTime);
                } else if (key.compareTo(SYNC_PHOTO_LAST_ANCHOR) == 0) {
                    long lastSyncTime = 0;
                    if (!value.equals("0")) {
                        lastSyncTime = Long.parseLong(value);
                    }
                    config.setPhotoLastSyncTime(lastSyncTime);
                } else if (key.compareTo(SYNC_FILE_LAST_ANCHOR) == 0) {
                    long lastSyncTime = 0;
                    if (!value.equals("0")) {
                        lastSyncTime = Long.parseLong(value);
                    }
                    config.setFileLastSyncTime(lastSyncTime);
                } else if (key.compareTo(FILE_ENDSYNC_TIME) == 0) {
                    long lastEndSyncTime = 0;
                    if (!value.equals("0")) {
                        lastEndSyncTime = Long.parseLong(value);
                    }
                    config.setFileEndSyncTime(lastEndSyncTime);
                }
            }
        } catch (RecordStoreException e) {
            ULog.errorLog(e.getMessage());
        } finally {
            // The enumeration and the store are released in finally, so a failed read still closes
            // the store. RMS counts each open, and the store stays open until each open is matched
            // by a close.
            if (re != null) {
                re.destroy();
            }
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreException e) {
                    ULog.errorLog(e.getMessage());
                }
            }
        }
        // These load after the main store is closed. Each one clears its list in mConfig before
        // refilling it, so repeated loads (resume, Settings, account change) never duplicate
        // entries.
        loadSyncedPhotos();
        loadSyncedFiles();
        loadIncompletePhotos();
        loadIncompleteFiles();
        loadIncompleteItems();
    }

    /**
     * Uses the same record parsing as loadPreferences but only for source keys and sync times.
     * SyncThread calls it first, so the managers start from the stored anchors. Credentials,
     * enable flags, the sync URL, the file last-sync time and the file end time are left as they
     * are in config.
     */
    public void loadSyncInformation(USyncPersistableConfig config) {

        RecordStore rs = null;
        RecordEnumeration re = null;
        try {
            rs = RecordStore.openRecordStore(SYNC_RECORD_STORE, true);
            // Get an enumeration of the records
            re = rs.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                byte[] bytes = re.nextRecord();
                String record = new String(bytes);
                int index = record.indexOf('|');
                String key = record.substring(0, index);
                String value = record.substring(index + 1);
                // substring never returns null, so value is at worst the empty string when nothing
                // follows the '|'.
                if (value == null) {
                    value = "";
                }
                if (key.compareTo(SYNC_CONTACT_SOURCE_KEYS) == 0) {
                    config.setContactSourceKeys(value);
                } else if (key.compareTo(SYNC_CALENDAR_SOURCE_KEYS) == 0) {
                    config.setCalendarSourceKeys(value);
                } else if (key.compareTo(SYNC_TODO_SOURCE_KEYS) == 0) {
                    config.setTodoSourceKeys(value);
                } else if (key.compareTo(PHOTO_ENDSYNC_TIME) == 0) {
                    long lastEndSyncTime = 0;
                    if (!value.equals("0")) {
                        lastEndSyncTime = Long.parseLong(value);
                    }
                    config.setPhotoEndSyncTime(lastEndSyncTime);
                } else if (key.compareTo(CALENDAR_ENDSYNC_TIME) == 0) {
                    long lastEndSyncTime = 0;
                    if (!value.equals("0")) {
                        lastEndSyncTime = Long.parseLong(value);
                    }
                    config.setCalendarEndSyncTime(lastEndSyncTime);
                } else if (key.compareTo(CONTACTS_ENDSYNC_TIME) == 0) {
                    long lastEndSyncTime = 0;
                    if (!value.equals("0")) {
                        lastEndSyncTime = Long.parseLong(value);
                    }
                    config.setContactsEndSyncTime(lastEndSyncTime);
                } else if (key.compareTo(TODO_ENDSYNC_TIME) == 0) {
                    long lastEndSyncTime = 0;
                    if (!value.equals("0")) {
                        lastEndSyncTime = Long.parseLong(value);
                    }
                    config.setTodoEndSyncTime(lastEndSyncTime);
                } else if (key.compareTo(SYNC_LAST_ANCHOR) == 0) {
                    long lastSyncTime = 0;
                    if (!value.equals("0")) {
                        lastSyncTime = Long.parseLong(value);
                    }
                    // Blank lines end here; the next branches handle the anchor of each source.
                    config.setLastSyncTime(lastSyncTime);


                } else if (key.compareTo(SYNC_CONTACT_LAST_ANCHOR) == 0) {
                    long lastSyncTime = 0;
                    if (!value.equals("0")) {
                        lastSyncTime = Long.parseLong(value);
                    }
                    config.setContactLastSyncTime(lastSyncTime);
                } else if (key.compareTo(SYNC_TODO_LAST_ANCHOR) == 0) {
                    long lastSyncTime = 0;
                    if (!value.equals("0")) {
                        lastSyncTime = Long.parseLong(value);
                    }
                    config.setTodoLastSyncTime(lastSyncTime);
                } else if (key.compareTo(SYNC_CALENDAR_LAST_ANCHOR) == 0) {
                    long lastSyncTime = 0;
                    if (!value.equals("0")) {
                        lastSyncTime = Long.parseLong(value);
                    }
                    config.setCalendarLastSyncTime(lastSyncTime);
                } else if (key.compareTo(SYNC_PHOTO_LAST_ANCHOR) == 0) {
                    long lastSyncTime = 0;
                    if (!value.equals("0")) {
                        lastSyncTime = Long.parseLong(value);
                    }
                    config.setPhotoLastSyncTime(lastSyncTime);
                }
            }
        } catch (RecordStoreException e) {
            ULog.errorLog(e.getMessage());
        } finally {
            if (re != null) {
                re.destroy();
            }
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreException e) {
                    ULog.errorLog(e.getMessage());
                }
            }
        }
    }

    /**
     * Clears mConfig's synced-photo list and refills it with one UTF-8 string per record. An
     * exception is logged and leaves the list holding what was read before it.
     */
    private void loadSyncedPhotos() {

        RecordStore rs = null;
        try {

            mConfig.getPhotosSynced().removeAllElements();
            rs = RecordStore.openRecordStore(SYNCED_PHOTOS, true);
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                byte[] bytes = re.nextRecord();
                String record = new String(bytes, "UTF-8");
                if (record != null) {
                    mConfig.getPhotosSynced().addElement(record);
                }
            }
            re.destroy();
        } catch (Exception e) {
            ULog.errorLog(e.getMessage());

        } finally {
            try {
                if (rs != null) {
                    try {
                        rs.closeRecordStore();
                    } catch (javax.microedition.rms.RecordStoreNotOpenException ex) {
                        ex.printStackTrace();
                    } catch (javax.microedition.rms.RecordStoreException ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception et) {
                et.printStackTrace();
            }
        }
    }

    /**
     * Same as loadSyncedPhotos, for the briefcase list in the SYNCED_FILES store.
     */
    private void loadSyncedFiles() {

        RecordStore rs = null;
        try {

            mConfig.getFilesSynced().removeAllElements();
            rs = RecordStore.openRecordStore(SYNCED_FILES, true);
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                byte[] bytes = re.nextRecord();
                String record = new String(bytes, "UTF-8");
                if (record != null) {
                    mConfig.getFilesSynced().addElement(record);
                }
            }
            re.destroy();
        } catch (Exception e) {
            ULog.errorLog(e.getMessage());

        } finally {
            try {
                if (rs != null) {
                    try {
                        rs.closeRecordStore();
                    } catch (javax.microedition.rms.RecordStoreNotOpenException ex) {
                        ex.printStackTrace();
                    } catch (javax.microedition.rms.RecordStoreException ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception et) {
                et.printStackTrace();
            }
        }
    }

    /**
     * Rewrites the store from scratch. Deleting it first leaves the list in mConfig as its only
     * content. deleteRecordStore throws when the store is missing, and then nothing is written;
     * the load methods create every store with createIfNecessary true, so a save that follows a
     * load finds it.
     */
    private void saveSyncedPhotos() {

        RecordStore rs = null;
        try {
            RecordStore.deleteRecordStore(SYNCED_PHOTOS);
            rs = RecordStore.openRecordStore(SYNCED_PHOTOS, true);
            Enumeration e = mConfig.getPhotosSynced().elements();
            while (e.hasMoreElements()) {
                byte[] bytes = null;
                String data = (String) e.nextElement();
                bytes = data.getBytes();
                rs.addRecord(bytes, 0, bytes.length);

            }
        } catch (Exception e) {
            ULog.errorLog(e.getMessage());
        } finally {
            try {
                if (rs != null) {
                    try {
                        rs.closeRecordStore();
                    } catch (javax.microedition.rms.RecordStoreNotOpenException ex) {
                        ex.printStackTrace();
                    } catch (javax.microedition.rms.RecordStoreException ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception et) {
                et.printStackTrace();
            }
        }
    }

    /**
     * Same delete-then-rewrite as saveSyncedPhotos, for the briefcase list in SYNCED_FILES.
     */
    private void saveSyncedFiles() {

        RecordStore rs = null;
        try {
            RecordStore.deleteRecordStore(SYNCED_FILES);
            rs = RecordStore.openRecordStore(SYNCED_FILES, true);
            Enumeration e = mConfig.getFilesSynced().elements();
            while (e.hasMoreElements()) {
                byte[] bytes = null;
                String data = (String) e.nextElement();
                bytes = data.getBytes();
                rs.addRecord(bytes, 0, bytes.length);

            }
        }catch (Exception e) {
            ULog.errorLog(e.getMessage());
        } finally {
            try {
                if (rs != null) {
                    try {
                        rs.closeRecordStore();
                    } catch (javax.microedition.rms.RecordStoreNotOpenException ex) {
                        ex.printStackTrace();
                    } catch (javax.microedition.rms.RecordStoreException ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception et) {
                et.printStackTrace();
            }
        }
    }

    /**
     * Writes each FileInfo as one record: a UTF path, a UTF parent, then the size, the transferred
     * size and the timestamp as longs. loadIncompletePhotos reads the fields in exactly this
     * order, so both must change together. Example: path "a/b.jpg" and parent "a" give 2+7 + 2+1 +
     * 3×8 = 36 bytes.
     */
    synchronized private void saveIncompletePhotos() {
        RecordStore rs = null;
        ByteArrayOutputStream out = null;
        DataOutputStream os = null;
        try {
            RecordStore.deleteRecordStore(INCOMPLETE_PHOTOS);
            rs = RecordStore.openRecordStore(INCOMPLETE_PHOTOS, true);
            Enumeration e = mConfig.getIncompletePhotos().elements();
            while (e.hasMoreElements()) {
                byte[] bytes = null;
                // A fresh stream pair for each record keeps every record's bytes separate; reusing
                // one ByteArrayOutputStream would add earlier records' bytes to each new record.
                out = new ByteArrayOutputStream();
                os = new DataOutputStream(out);
                FileInfo info = (FileInfo) e.nextElement();
                // writeUTF throws on a null string. The catch logs the error, and the entries
                // after that one are not written.
                os.writeUTF(info.getFileAbsPath());
                os.writeUTF(info.getParent());
                os.writeLong(info.getSize());
                os.writeLong(info.getRxTxSize());
                os.writeLong(info.getTimeStamp());
                os.flush();
                bytes = out.toByteArray();
                rs.addRecord(bytes, 0, bytes.length);
            }
        } catch (Exception e) {
            ULog.errorLog(e.getMessage());
        } finally {
            try {
                if (os != null && out != null) {
                    os.close();
                    out.close();
                }
                if (rs != null) {
                    try {
                        rs.closeRecordStore();
                    } catch (javax.microedition.rms.RecordStoreNotOpenException ex) {
                        ex.printStackTrace();
                    } catch (javax.microedition.rms.RecordStoreException ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds mConfig's incomplete-item list from U5File records laid out as three UTF strings
     * (path, parent, name) and then five longs (size, transferred size, timestamp, offset,
     * remaining size). This is the order saveIncompleteItems writes.
     */
    private void loadIncompleteItems() {
        RecordStore rs = null;
        ByteArrayInputStream in = null;
        DataInputStream is = null;

        try {
            mConfig.getIncompleteItems().removeAllElements();
            rs = RecordStore.openRecordStore(INCOMPLETE_ITEMS, true);
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                byte[] bytes = re.nextRecord();
                in = new ByteArrayInputStream(bytes);
                is = new DataInputStream(in);
                // A fresh U5File per record. Any field stored as -1 below keeps the value U5File
                // gives it by default.
                U5File file = new U5File();
                String data = is.readUTF();
                if (data != null) {
                    file.getFileInfo().setFileAbsPath(data);
                }
                data = is.readUTF();
                if (data != null) {
                    file.getFileInfo().setParent(data);
                }
                data = is.readUTF();
                if (data != null) {
                    file.setName(data);
                }
                // -1 marks a long as unset, so its setter is skipped. Any other value, including
                // 0, is applied.
                long info = is.readLong();
                if (info != -1) {
                    file.getFileInfo().setSize(info);
                }
                info = is.readLong();
                if (info != -1) {
                    file.getFileInfo().setRxTxSize(info);
                }
                info = is.readLong();
                if (info != -1) {
                    file.getFileInfo().setTimeStamp(info);
                }
                info = is.readLong();
                if (info != -1) {
                    file.setFileOffset(info);
                }
                info = is.readLong();
                if (info != -1) {
                    file.setRemainingSize(info);
                }
                // A record that fails to parse throws to the catch and ends the loop. Items read
                // before it stay in the list.
                mConfig.getIncompleteItems().addElement(file);
            }
            re.destroy();
        } catch (Exception e) {
            ULog.errorLog(e.getMessage());
        } finally {
            try {
                if (in != null && is != null) {
                    in.close();
                    is.close();
                }

                if (rs != null) {
                    try {
                        rs.closeRecordStore();
                    } catch (javax.microedition.rms.RecordStoreNotOpenException ex) {
                        ex.printStackTrace();
                    } catch (javax.microedition.rms.RecordStoreException ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Inverse of loadIncompleteItems: each U5File becomes three UTF strings and five longs.
     * Example: three empty strings plus five longs make 3×2 + 5×8 = 46 bytes. Changing the field
     * order without changing the loader would make stored items read back shifted.
     */
    private void saveIncompleteItems() {
        RecordStore rs = null;
        ByteArrayOutputStream out = null;
        DataOutputStream os = null;
        try {
            RecordStore.deleteRecordStore(INCOMPLETE_ITEMS);
            rs = RecordStore.openRecordStore(INCOMPLETE_ITEMS, true);
            Enumeration e = mConfig.getIncompleteItems().elements();
            while (e.hasMoreElements()) {
                byte[] bytes = null;
                out = new ByteArrayOutputStream();
                os = new DataOutputStream(out);
                U5File file = (U5File) e.nextElement();
                os.writeUTF(file.getFileInfo().getFileAbsPath());
                os.writeUTF(file.getFileInfo().getParent());
                os.writeUTF(file.getName());
                os.writeLong(file.getFileInfo().getSize());
                os.writeLong(file.getFileInfo().getRxTxSize());
                os.writeLong(file.getFileInfo().getTimeStamp());
                os.writeLong(file.getFileOffset());
                os.writeLong(file.getRemainingSize());
                os.flush();
                bytes = out.toByteArray();
                rs.addRecord(bytes, 0, bytes.length);
            }
        } catch (Exception e) {
            ULog.errorLog(e.getMessage());
        } finally {
            try {
                if (os != null && out != null) {
                    os.close();
                    out.close();
                }
                if (rs != null) {
                    try {
                        rs.closeRecordStore();
                    } catch (javax.microedition.rms.RecordStoreNotOpenException ex) {
                        ex.printStackTrace();
                    } catch (javax.microedition.rms.RecordStoreException ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reads the five-field FileInfo layout written by saveIncompletePhotos into mConfig's
     * incomplete-photo list. SyncThread hands this list to the photo source through
     * setIncompleteFile.
     */
    private void loadIncompletePhotos() {
        RecordStore rs = null;
        ByteArrayInputStream in = null;
        DataInputStream is = null;

        try {
            mConfig.getIncompletePhotos().removeAllElements();
            rs = RecordStore.openRecordStore(INCOMPLETE_PHOTOS, true);
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                byte[] bytes = re.nextRecord();
                in = new ByteArrayInputStream(bytes);
                is = new DataInputStream(in);
                FileInfo file = new FileInfo();
                String data = is.readUTF();
                if (data != null) {
                    file.setFileAbsPath(data);
                }
                data = is.readUTF();
                if (data != null) {
                    file.setParent(data);
                }
                // -1 means unset, so the setter is skipped; the FileInfo keeps its default for
                // that field.
                long info = is.readLong();
                if (info != -1) {
                    file.setSize(info);
                }
                info = is.readLong();
                if (info != -1) {
                    file.setRxTxSize(info);
                }
                info = is.readLong();
                if (info != -1) {
                    file.setTimeStamp(info);
                }
                mConfig.getIncompletePhotos().addElement(file);
            }
            re.destroy();
        } catch (Exception e) {
            ULog.errorLog(e.getMessage());
        } finally {
            try {
                if (in != null && is != null) {
                    in.close();
                    is.close();
                }
                if (rs != null) {
                    try {
                        rs.closeRecordStore();
                        rs = null;
                    } catch (javax.microedition.rms.RecordStoreNotOpenException ex) {
                        ex.printStackTrace();
                    } catch (javax.microedition.rms.RecordStoreException ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Same five-field FileInfo layout as loadIncompletePhotos, for the briefcase list in
     * INCOMPLETE_FILES.
     */
    private void loadIncompleteFiles() {
        RecordStore rs = null;
        ByteArrayInputStream in = null;
        DataInputStream is = null;

        try {
            mConfig.getIncompleteFiles().removeAllElements();
            rs = RecordStore.openRecordStore(INCOMPLETE_FILES, true);
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                byte[] bytes = re.nextRecord();
                in = new ByteArrayInputStream(bytes);
                is = new DataInputStream(in);
                FileInfo file = new FileInfo();
                String data = is.readUTF();
                if (data != null) {
                    file.setFileAbsPath(data);
                }
                data = is.readUTF();
                if (data != null) {
                    file.setParent(data);
                }
                long info = is.readLong();
                if (info != -1) {
                    file.setSize(info);
                }
                info = is.readLong();
                if (info != -1) {
                    file.setRxTxSize(info);
                }
                info = is.readLong();
                if (info != -1) {
                    file.setTimeStamp(info);
                }
                mConfig.getIncompleteFiles().addElement(file);
            }
            re.destroy();
        } catch (Exception e) {
            ULog.errorLog(e.getMessage());
        } finally {
            try {
                if (in != null && is != null) {
                    in.close();
                    is.close();
                }
                if (rs != null) {
                    try {
                        rs.closeRecordStore();
                    } catch (javax.microedition.rms.RecordStoreNotOpenException ex) {
                        ex.printStackTrace();
                    } catch (javax.microedition.rms.RecordStoreException ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Same record layout and delete-then-rewrite as saveIncompletePhotos, for the briefcase list
     * in INCOMPLETE_FILES.
     */
    private void saveIncompleteFiles() {
        RecordStore rs = null;
        ByteArrayOutputStream out = null;
        DataOutputStream os = null;
        try {
            RecordStore.deleteRecordStore(INCOMPLETE_FILES);
            rs = RecordStore.openRecordStore(INCOMPLETE_FILES, true);
            Enumeration e = mConfig.getIncompleteFiles().elements();
            while (e.hasMoreElements()) {
                byte[] bytes = null;
                out = new ByteArrayOutputStream();
                os = new DataOutputStream(out);
                FileInfo file = (FileInfo) e.nextElement();
                os.writeUTF(file.getFileAbsPath());
                os.writeUTF(file.getParent());
                os.writeLong(file.getSize());
                os.writeLong(file.getRxTxSize());
                os.writeLong(file.getTimeStamp());
                os.flush();
                bytes = out.toByteArray();
                rs.addRecord(bytes, 0, bytes.length);
            }
        } catch (Exception e) {
            ULog.errorLog(e.getMessage());
        } finally {
            try {
                if (os != null && out != null) {
                    os.close();
                    out.close();
                }
                if (rs != null) {
                    try {
                        rs.closeRecordStore();
                    } catch (javax.microedition.rms.RecordStoreNotOpenException ex) {
                        ex.printStackTrace();
                    } catch (javax.microedition.rms.RecordStoreException ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Gathers every setting as a string in a Hashtable, empties SYNC_RECORD_STORE record by record
     * and writes one "key|value" record per entry. It then saves the synced and incomplete lists
     * to their own stores. The sync URL is not saved here; loadPreferences takes it from the
     * application property.
     */
    public void savePreferences(USyncPersistableConfig config) {

        Hashtable nameValue = new Hashtable();
        // Hashtable.put throws NullPointerException on a null value. A null user name, password or
        // source-key string therefore makes this method throw before the store is opened.
        nameValue.put(SYNC_USER, config.getUserName());
        nameValue.put(SYNC_PASSWORD, config.getUserPassword());
        nameValue.put(SYNC_CONTACT_SOURCE_KEYS, config.getContactSourceKeys());
        nameValue.put(SYNC_LAST_ANCHOR, String.valueOf(config.getLastSyncTime()));
        nameValue.put(PHOTO_ENDSYNC_TIME, String.valueOf(config.getPhotoEndSyncTime()));
        nameValue.put(FILE_ENDSYNC_TIME, String.valueOf(config.getFileEndSyncTime()));
        nameValue.put(CONTACTS_ENDSYNC_TIME, String.valueOf(config.getContactsEndSyncTime()));
        nameValue.put(SYNC_CONTACT_LAST_ANCHOR, String.valueOf(config.getContactLastSyncTime()));
        nameValue.put(SYNC_PHOTO_LAST_ANCHOR, String.valueOf(config.getPhotoLastSyncTime()));
        nameValue.put(SYNC_FILE_LAST_ANCHOR, String.valueOf(config.getFileLastSyncTime()));
        nameValue.put(SYNC_CALENDAR_SOURCE_KEYS, config.getCalendarSourceKeys());
        nameValue.put(SYNC_CALENDAR_LAST_ANCHOR, String.valueOf(config.getCalendarLastSyncTime()));
        nameValue.put(CALENDAR_ENDSYNC_TIME, String.valueOf(config.getCalendarEndSyncTime()));
        nameValue.put(SYNC_TODO_SOURCE_KEYS, config.getTodoSourceKeys());
        nameValue.put(SYNC_TODO_LAST_ANCHOR, String.valueOf(config.getTodoLastSyncTime()));
        nameValue.put(TODO_ENDSYNC_TIME, String.valueOf(config.getTodoEndSyncTime()));
        // Flags are stored as "1" or "0", the only form loadPreferences reads back as enabled or
        // disabled.
        if (mConfig.isContactSyncEnabled()) {
            nameValue.put(CONTACT_SYNC_ENABLE, String.valueOf(1));
        } else {
            nameValue.put(CONTACT_SYNC_ENABLE, String.valueOf(0));
        }

        if (mConfig.isCalendarSyncEnabled()) {
            nameValue.put(CALENDER_SYNC_ENABLE, String.valueOf(1));
        } else {
            nameValue.put(CALENDER_SYNC_ENABLE, String.valueOf(0));
        }

        if (mConfig.isTodoSyncEnabled()) {
            nameValue.put(TODO_SYNC_ENABLE, String.valueOf(1));
        } else {
            nameValue.put(TODO_SYNC_ENABLE, String.valueOf(0));
        }
        if (mConfig.isPhotoSyncEnabled()) {
            nameValue.put(PHOTO_SYNC_ENABLE, String.valueOf(1));
        } else {
            nameValue.put(PHOTO_SYNC_ENABLE, String.valueOf(0));
        }
        if (mConfig.isFileSyncEnabled()) {
            nameValue.put(FILE_SYNC_ENABLE, String.valueOf(1));
        } else {
            nameValue.put(FILE_SYNC_ENABLE, String.valueOf(0));
        }
        RecordStore rs = null;
        RecordEnumeration re = null;
        try {

            // Open up a record store with the specified name. If it doesn't
            // exist, then create a new record store.
            rs = RecordStore.openRecordStore(SYNC_RECORD_STORE, true);
            // Deleting each record by ID keeps the store itself in place. nextRecordId advances
            // the enumeration, so every old record is gone before the new set is added.
            re = rs.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                int recID = re.nextRecordId();
                rs.deleteRecord(recID);
            }
            // Cycle through the nameValue elements.
            Enumeration e = nameValue.keys();
            while (e.hasMoreElements()) {
                // Get the key (name) and its associated value

                String key = (String) e.nextElement();
                String data = (String) nameValue.get(key);

                // The key and data must be put into byte arrays so they can
                // be placed in the record store. Create a String containing
                // the name and value separated by a | character.
                String concat = key + "|" + data;
                // Example: the user-name key with the value demo gives the record
                // "Sync_User|demo", which loadPreferences splits at the first '|'.
                byte[] bytes = concat.getBytes();

                // Place the bytes in the record store.
                rs.addRecord(bytes, 0, bytes.length);
            }
        }  catch (Exception e) {
            ULog.errorLog(e.getMessage());
        }finally {
            if (re != null) {
                re.destroy();
            }
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreException e) {
                    ULog.errorLog(e.getMessage());
                }
            }
        }
        // The list stores are saved even when writing the main store failed, because the
        // exceptions above are caught and logged.
        saveSyncedPhotos();
        saveSyncedFiles();
        saveIncompletePhotos();
        saveIncompleteFiles();
        saveIncompleteItems();
    }

    /**
     * Reuses one status form. The gauge and the status item are appended only on the first call,
     * so later calls only retitle the form; the status argument labels the gauge just that first
     * time.
     */
    public Form showStatusForm(String title, String status) {

        if (m_frmStatusScreen == null) {
            m_frmStatusScreen = new Form(title);
        } else {
            m_frmStatusScreen.setTitle(title);
        }
        if (m_tGuage == null) {
            m_tGuage = new Gauge(status, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
            mIgaugeIndex = m_frmStatusScreen.append(m_tGuage);
        }
        if (m_tStatusBox == null) {
            m_tStatusBox = new StringItem("Status", "", Item.PLAIN);
            m_frmStatusScreen.append(m_tStatusBox);
            // Registers a status logger built on this item with ULog, so text sent through
            // ULog.showStatus can be written into the form.
            ULog.setStatusLogger(new UStringItemStatusLogger(m_tStatusBox));
        }
        // Exit is the only command here; commandAction handles it by ending the MIDlet, including
        // while a sync runs.
        m_frmStatusScreen.addCommand(Exit());
        m_frmStatusScreen.setCommandListener(this);
        return m_frmStatusScreen;

    }

    /**
     * The first call builds the whole settings form from the current config. Later calls only
     * replace the login button at loginButtonIndex, so the fields and checkboxes keep their
     * current contents and are not reloaded from config. Both paths record the form as the current
     * display.
     */
    public Form showSettingsForm() {

        if (m_frmAccountScreen == null) {
            m_frmAccountScreen = new CustomForm("Settings", this);
            m_frmAccountScreen.deleteAll();

            // The dimensions come from windowWidth and windowHeight, which showSplashScreen sets;
            // the custom-button getters accept them but do not use them.
            m_tImageDimension.HomeScreenDimensions(windowWidth, windowHeight);

            String username = mConfig.getUserName();
            m_txtUserName = new TextField("UserName: ", username, 30, TextField.ANY);
            String passwd = mConfig.getUserPassword();
            m_txtPassword = new TextField("Password: ", passwd, 20, TextField.PASSWORD);

            m_frmAccountScreen.append(getSpacer());
            m_frmAccountScreen.append(m_txtUserName);
            m_frmAccountScreen.append(m_txtPassword);
            // grabCredentials reads the sync URL from this field in builds other than Release.
            if (new String(getAppProperty("Build")).compareTo("Release") != 0) {
                m_txtSyncURL = new TextField("Sync URL: ", mConfig.getSyncUrl(), 100, TextField.URL);
                m_frmAccountScreen.append(m_txtSyncURL);
            }
            m_frmAccountScreen.append(getSpacer());
            // The index returned by append is kept so later calls can swap in a new button at the
            // same position.
            loginButtonIndex = m_frmAccountScreen.append(getCustomLoginButton(m_tImageDimension.getWidth(), m_tImageDimension.getHeight()));
            m_frmAccountScreen.append(getSpacer());
            // The index order Photos, Briefcase, Contacts is the one the setSelectedIndex calls
            // below, the listener and resetSyncConfig all use; adding or reordering entries means
            // changing all of them.
            m_choiceSyncEnable = new ChoiceGroup("Sync Settings", ChoiceGroup.MULTIPLE);
            m_choiceSyncEnable.setLayout(Item.LAYOUT_CENTER);
            m_choiceSyncEnable.append("Photos", null);
            m_choiceSyncEnable.append("Briefcase", null);
            m_choiceSyncEnable.append("Contacts", null);
            m_frmAccountScreen.append(getSpacer());
            m_frmAccountScreen.append(getCustomSignUpButton(m_tImageDimension.getWidth(), m_tImageDimension.getHeight()));
            m_frmAccountScreen.append(getSpacer());
            m_frmAccountScreen.append(getCustomForgotPassButton(m_tImageDimension.getWidth(), m_tImageDimension.getHeight()));
            m_frmAccountScreen.append(getSpacer());
            m_frmAccountScreen.append(m_choiceSyncEnable);
            m_choiceSyncEnable.setSelectedIndex(0, mConfig.isPhotoSyncEnabled());
            m_choiceSyncEnable.setSelectedIndex(1, mConfig.isFileSyncEnabled());
            m_choiceSyncEnable.setSelectedIndex(2, mConfig.isContactSyncEnabled());
            // Each checkbox change writes all three flags to mConfig at once. They reach storage
            // only at the next savePreferences, and a loadPreferences before that (Settings,
            // resume, account change) replaces them with the stored values.
            ItemStateListener choiceListener = new ItemStateListener() {

                public void itemStateChanged(Item item) {
                    if (item == m_choiceSyncEnable) {
                        mConfig.setPhotoSync(m_choiceSyncEnable.isSelected(0));
                        mConfig.setFileSync(m_choiceSyncEnable.isSelected(1));
                        mConfig.setContactSync(m_choiceSyncEnable.isSelected(2));
                    }
                }
            };
            m_frmAccountScreen.append(getSpacer());
            m_frmAccountScreen.addCommand(Back());
            m_frmAccountScreen.addCommand(Exit());
            m_frmAccountScreen.setCommandListener(this);
            m_frmAccountScreen.setItemStateListener(choiceListener);

        } else {

            // Delete then insert at the same index keeps the login button between the same
            // spacers.
            m_frmAccountScreen.delete(loginButtonIndex);
            m_frmAccountScreen.insert(loginButtonIndex, getCustomLoginButton(m_tImageDimension.getWidth(), m_tImageDimension.getHeight()));
        }
        mCurrentDisplay = m_frmAccountScreen;
        return m_frmAccountScreen;
    }

    /**
     * Built once; later calls return the same form with whatever was typed. Its Sign Up command
     * reaches commandAction, which sends the details on a new thread, and the terms link reaches
     * executeCommand through the item listener.
     */
    public Form getSignUpForm() {

        if (m_frmSignUpScreen == null) {

            m_frmSignUpScreen = new Form("Sign Up");

            m_txtSU_userName = new TextField("UserName: ", "", 30, TextField.ANY);
            m_txtSU_password = new TextField("Password: ", "", 20, TextField.PASSWORD);
            m_txtSU_confirmPassword = new TextField("Confirm Password: ", "", 20, TextField.PASSWORD);
            m_txtSU_FirstName = new TextField("First Name: ", "", 30, TextField.ANY);
            m_txtSU_LastName = new TextField("Last Name: ", "", 30, TextField.ANY);
            m_txtSU_Email = new TextField("Email: ", "", 30, TextField.EMAILADDR);

            m_frmSignUpScreen.append(m_txtSU_userName);
            m_frmSignUpScreen.append(m_txtSU_password);
            m_frmSignUpScreen.append(m_txtSU_confirmPassword);
            m_frmSignUpScreen.append(m_txtSU_FirstName);
            m_frmSignUpScreen.append(m_txtSU_LastName);
            m_frmSignUpScreen.append(m_txtSU_Email);
            m_choiceTermsandcond = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
            m_choiceTermsandcond.setLayout(Item.LAYOUT_CENTER);
            m_choiceTermsandcond.append("I Accept the ", null);
            // A hyperlink item whose default command is the shared "Open Link" command;
            // executeCommand opens the terms page when it is chosen.
            termsCondition = new StringItem("", "Terms and Conditions." , Item.HYPERLINK);
            termsCondition.setDefaultCommand(openUrl());
            termsCondition.setLayout(Item.LAYOUT_CENTER);
            termsCondition.setItemCommandListener(this);

            // Keeps m_bPrivacyStatus in step with the single terms checkbox at index 0.
            ItemStateListener choiceListener = new ItemStateListener() {

                public void itemStateChanged(Item item) {
                    if (item == m_choiceTermsandcond) {
                        m_bPrivacyStatus = m_choiceTermsandcond.isSelected(0);
                    }
                }
            };
            m_frmSignUpScreen.append(getSpacer());
            m_frmSignUpScreen.append(m_choiceTermsandcond);
            m_frmSignUpScreen.append(termsCondition);
            // The same Command object backs the "Create Account" button on the settings form, so
            // commandAction tells the two apart by the displayable.
            m_frmSignUpScreen.addCommand(SignUp());
            m_frmSignUpScreen.addCommand(Back());
            m_frmSignUpScreen.setItemStateListener(choiceListener);
            m_frmSignUpScreen.setCommandListener(this);
        }
        return m_frmSignUpScreen;
    }

    public void getSyncConfig() {
    }

    public USyncPersistableConfig getConfig() {
        return mConfig;
    }

    /**
     * A new spacer on every call. An LCDUI Item may belong to only one form at a time, so one
     * shared spacer could not be appended several times.
     */
    public Spacer getSpacer() {
        return new Spacer(1, 20);
    }

    /**
     * A new ImageItem on each call, used only on the splash form.
     */
    private ImageItem getUSyncLogoItem() {
        return new ImageItem("", getUSyncLogoImage(), ImageItem.LAYOUT_CENTER | ImageItem.LAYOUT_NEWLINE_BEFORE | ImageItem.LAYOUT_NEWLINE_AFTER, "", ImageItem.BUTTON);
    }

    /**
     * Returns null when the resource cannot be loaded; the exception is only printed.
     */
    public Image getUSyncLogoImage() {

        Image logo = null;
        try {
            logo = Image.createImage("/USyncLogo.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return logo;
    }

    /**
     * Built once and cached, unlike the splash logo item.
     */
    private ImageItem getLogoItem() {
        if (m_imgLogoItem == null) {
            m_imgLogoItem = new ImageItem("", getLogoImage(), ImageItem.LAYOUT_CENTER | ImageItem.LAYOUT_NEWLINE_BEFORE | ImageItem.LAYOUT_NEWLINE_AFTER, "", ImageItem.BUTTON);
        }
        return m_imgLogoItem;
    }

    public Image getLogoImage() {
        if (m_imgLogo == null) {
            try {
                m_imgLogo = Image.createImage("/logo.png");
            } catch (IOException e) {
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
     * Reuses the form but creates new text fields on every call. Showing it again, including from
     * sizeChanged, therefore clears what was typed, and forgotPasswordThread reads whichever
     * fields exist when it runs.
     */
    public Form showForgotPassScreen() {

        if (m_frmForgotPassScreen == null) {
            m_frmForgotPassScreen = new CustomForm("Forgot Password", this);
        }
        m_txtFPUserName = new TextField("UserName: ", "", 30, TextField.ANY);
        m_txtFPEmail = new TextField("Email: ", "", 50, TextField.EMAILADDR);
        m_frmForgotPassScreen.deleteAll();
        m_frmForgotPassScreen.append(m_txtFPUserName);
        m_frmForgotPassScreen.append(m_txtFPEmail);
        m_frmForgotPassScreen.append(getSpacer());
        // The Submit button carries the shared Submit command; executeCommand starts
        // forgotPasswordThread for it.
        m_frmForgotPassScreen.append(getCustomForgotPasswordButton(m_tImageDimension.getWidth(), m_tImageDimension.getHeight()));
        m_frmForgotPassScreen.addCommand(Back());
        m_frmForgotPassScreen.setCommandListener(this);
        mCurrentDisplay = m_frmForgotPassScreen;
        return m_frmForgotPassScreen;

    }

    /**
     * Rebuilds the home form's contents on every call from the current config. Set firstTime to
     * hide the user name and the last-sync line; m_lastAnchorIndex is then not updated. Errors
     * while building are logged, and the partly built form is still returned.
     */
    public Form showHomeScreen(boolean firstTime) {
        if (m_frmHomeScreen == null) {
            m_frmHomeScreen = new CustomForm("Kepplr", this);
        }
        StringItem userName = new StringItem("", mConfig.getUserName(), Item.PLAIN);
        long lastSync = mConfig.getLastSyncTime();
        // new Date(0) gives the epoch; the check below replaces that text when the stored time is
        // 0.
        StringItem lastSyncTime = new StringItem("Last Sync:", new Date(mConfig.getLastSyncTime()).toString(), Item.PLAIN);
        lastSyncTime.setLayout(Item.LAYOUT_CENTER);
        // A stored time of 0 means no sync has happened yet, so "Never Synced" replaces the date
        // text.
        if (lastSync == 0) {
            lastSyncTime.setText("Never Synced");
        } 
        m_frmHomeScreen.deleteAll();
        try {

            m_tImageDimension.HomeScreenDimensions(windowWidth, windowHeight);
            m_frmHomeScreen.append(new StringItem("",""));
            // user name and last sync time are hidden when firstTime is set
            if(!firstTime){
            m_frmHomeScreen.append(userName);
            m_frmHomeScreen.append(getSpacer());
            m_lastAnchorIndex = m_frmHomeScreen.append(lastSyncTime);
            }
            m_frmHomeScreen.append(getCustomSyncButton(m_tImageDimension.getWidth(), m_tImageDimension.getHeight()));
            m_frmHomeScreen.append(getSpacer());
            m_frmHomeScreen.append(getCustomSettingsButton(m_tImageDimension.getWidth(), m_tImageDimension.getHeight()));
            m_frmHomeScreen.append(getSpacer());
            m_frmHomeScreen.setCommandListener(this);

        } catch (Exception e) {
            ULog.errorLog(e.getMessage());
        }
        
        mCurrentDisplay = m_frmHomeScreen;
        return m_frmHomeScreen;
    }

    /**
     * Returns a new image in which only exactly opaque white pixels become transparent. Masking
     * 0xFFFFFFFF with 0x00FFFFFF clears the alpha byte and gives 0x00FFFFFF; an off-white pixel
     * such as 0xFFFEFEFE stays opaque. The last argument true makes createRGBImage honour the
     * alpha bytes.
     */
    public Image getTransparentImage(Image image) {
        //This method sets the white pixels to transparent pixels

        int[] rgbData = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgbData, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());

        for (int i = 0; i < rgbData.length; i++) {
            if (rgbData[i] == 0xFFFFFFFF) //Pure white colour
            {
                rgbData[i] = rgbData[i] & 0x00FFFFFF; //Transparent
            }
        }
        return Image.createRGBImage(rgbData, image.getWidth(), image.getHeight(), true);
    }

    /**
     * Width and height are accepted but not passed on. Each button is built with this MIDlet and
     * one shared Command, and executeCommand branches on that Command.
     */
    public CustomButton getCustomLoginButton(int width, int height) {
        return new CustomButton("Login", this,SaveCred());
    }

    /**
     * The new button is also stored in syncButton, replacing any earlier one on each home-screen
     * rebuild.
     */
    public CustomButton getCustomSyncButton(int width, int height) {
        syncButton = new CustomButton("sync", this,Sync());
        return syncButton;
    }

    public CustomButton getCustomForgotPasswordButton(int width, int height) {
        submitButton = new CustomButton("Submit", this, ForgotPassword());
        return submitButton;
    }

    public CustomButton getCustomSettingsButton(int width, int height) {
        settingsButton = new CustomButton("settings", this,Settings());
        return settingsButton;
    }

    public CustomButton getCustomSignUpButton(int width, int height) {
        signUpButton = new CustomButton("Create Account", this,SignUp());
        return signUpButton;
    }

    public CustomButton getCustomForgotPassButton(int width, int height) {
        signUpButton = new CustomButton("Forgot Password?", this,ForgotUser());
        return signUpButton;
    }

    /**
     * Replaces the in-memory config with the state pauseApp saved; forms already built keep their
     * current fields.
     */
    public void resumeMIDlet() {
        loadPreferences(mConfig);
    }

    /**
     * Marks the pause for startApp and saves the config, so a resume, or a platform that destroys
     * a paused MIDlet, starts from the saved state.
     */
    public void pauseApp() {
        m_bmidletPaused = true;
        savePreferences(mConfig);

    }

    /**
     * destroyApp saves preferences, and notifyDestroyed then tells the platform the MIDlet has
     * finished.
     */
    public void exitMIDlet() {

        switchDisplayable(null, null);
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Saves the config whatever the unconditional flag says; getSyncConfig does nothing.
     */
    public void destroyApp(boolean unconditional) {
        getSyncConfig();
        savePreferences(mConfig);
    }

    /**
     * Handles form-level commands. Most branches also check the displayable, because Back and Sign
     * Up belong to several forms and must lead to different places.
     */
    public void commandAction(Command c, Displayable d) {

        // Exit works from any form, including the status form during a sync.
        if (c == m_cExit) {
            switchDisplayable(null, null);
            exitMIDlet();
        } else if (c == m_cSettings && d == m_frmAccountScreen) {
            switchDisplayable(null, showSettingsForm());
        } else if (c == m_cSave && d == m_frmAccountScreen) {
            checkCredentials();
        } else if (c == m_cBack && d == m_frmSignUpScreen) {
            switchDisplayable(null, showSettingsForm());
        } else if (c == m_cSignUp && d == m_frmAccountScreen) {
            switchDisplayable(null, getSignUpForm());
        } else if (c == m_cSignUp && d == m_frmSignUpScreen) {
            // The request goes out on its own thread, as login does, not on the event thread.
            new Thread() {
                public void run() {
                    sendSignUpDetails();
                }
            }.start();
        } else if (c == m_cBack && d == m_frmAccountScreen) {
            switchDisplayable(null, showHomeScreen(false));
        } else if (c == m_cBack && d == m_frmForgotPassScreen) {
            switchDisplayable(null, showSettingsForm());
        }
    }

    /**
     * Fails only when the stored user name and password are both empty. It calls showSettingsForm
     * first so that the settings form and its fields exist.
     */
    public boolean checkSyncCredentials() {
        boolean isAuthenticated = true;
        showSettingsForm();
        if (StringUtil.isNullOrEmpty(mConfig.getUserName()) && StringUtil.isNullOrEmpty(mConfig.getUserPassword())) {
            isAuthenticated = false;
        }
        return isAuthenticated;
    }

    public Display getDisplay() {
        return Display.getDisplay(this);
    }

    /**
     * With an alert, the platform shows it and moves to nextDisplayable once it is dismissed. A
     * null nextDisplayable without an alert, as exitMIDlet passes, asks the platform to move the
     * MIDlet to the background.
     */
    private void switchDisplayable(Alert alert, Displayable nextDisplayable) {

        Display display = getDisplay();
        if (alert == null) {
            display.setCurrent(nextDisplayable);
        } else {
            display.setCurrent(alert, nextDisplayable);
        }
    }

    /**
     * After grabCredentials accepts the fields, every branch starts a LoginThread. When an account
     * is already stored and the typed user name differs, the config is reset, the checkboxes
     * follow it, and the reset config is saved and reloaded first, so the old account's anchors
     * and file lists are dropped before the new login.
     */
    private void checkCredentials() {
        if (grabCredentials()) {
            // Nothing stored yet: first login.
            if (StringUtil.isNullOrEmpty(mConfig.getUserName()) && StringUtil.isNullOrEmpty(mConfig.getUserPassword())) {
                LoginThread login = new LoginThread(this);
                login.start();
            } else if (!StringUtil.isNullOrEmpty(mConfig.getUserName())
                    && !StringUtil.isNullOrEmpty(mConfig.getUserPassword())
                    && !mConfig.getUserName().equals(m_txtUserName.getString())) {
                // a different user logs in: start over with a fresh sync state
                mConfig.resetConfig();
                resetSyncConfig();
                savePreferences(mConfig);
                loadPreferences(mConfig);
                LoginThread login = new LoginThread(this);
                login.start();
            } else {
                LoginThread login = new LoginThread(this);
                login.start();
            }
        }
    }

    /**
     * Records the screen shown before progress and then shows the status form. SyncThread calls
     * this from its own thread, once for each contact, photo or briefcase sync.
     */
    public void showProgressDialog(String title, String status) {

        mCurrentDisplay = getDisplay().getCurrent();
        switchDisplayable(null, showStatusForm(title, status));


    }

    /**
     * Shows a freshly built home screen, waits half a second, then puts the current last-sync time
     * into the item at m_lastAnchorIndex. With a time of 0 the "Never Synced" text built by
     * showHomeScreen stays.
     */
    public void endProgressDialog() {
        switchDisplayable(null, showHomeScreen(false));
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        long lastSync = mConfig.getLastSyncTime();
        if (lastSync != 0) {
            Date lastSyncDate = new Date(lastSync);
            String result = lastSyncDate.toString();
            StringItem item = new StringItem("Last Sync: ", result, Item.PLAIN);
            m_frmHomeScreen.set(m_lastAnchorIndex, item);
        }
    }

    /**
     * Shows a warning alert that stays until the user dismisses it. With no next screen given, the
     * display returns to the screen that was current when the alert appeared.
     */
    public void showAlert(String title, String message) {

        Alert alert = new Alert(title, message, null, AlertType.WARNING);
        alert.setTimeout(Alert.FOREVER);
        Display.getDisplay(this).setCurrent(alert);
    }

    /**
     * Returns eight fields joined by "::": a fixed vendor label, the microedition.platform value,
     * the same label, microedition.profiles, a hardware identifier and three "None" fields. The
     * identifier comes from a vendor property chosen by matching the platform string, then from a
     * chain of general property names, each tried only while the result is still null or empty.
     * Example: platform X1, profile MIDP-2.0 and no identifier found give
     * "label::X1::label::MIDP-2.0::null::None::None::None".
     */
    public String getDeviceId() {
        String deviceIdentifier = "";
        String platform = "";

        try {
            platform = new String(System.getProperty("microedition.platform"));

            // Nokia
            if (platform.indexOf("Nokia") != -1) {
                deviceIdentifier = System.getProperty("com.nokia.mid.imei");
            }
            // Sony Ericsson
            else if (platform.indexOf("SonyEricsson") != -1) {
                deviceIdentifier = System.getProperty("com.sonyericsson.imei");
            }
            // Samsung
            else if ((platform.indexOf("SAMSUNG") != -1) || (platform.indexOf("GT-S") != -1) || (platform.indexOf("SGH") != -1) || platform.equals("j2me")) {
                // This branch also matches a platform equal to "j2me", and it appends a fixed
                // suffix. A missing property therefore still gives a non-empty string ("null" plus
                // the suffix), so none of the fallbacks below run.
                deviceIdentifier = System.getProperty("com.samsung.imei") + "Samsung";
            }
            // Siemens
            else if (platform.indexOf("Siemens") != -1) {
                deviceIdentifier = System.getProperty("com.siemens.IMEI");
            }
            //Motorola
            else if (platform.indexOf("Motorola") != -1) {
                deviceIdentifier = System.getProperty("com.motorola.IMEI");
            }

            // Each fallback runs only while nothing usable has been found; the first non-empty
            // property wins.
            if (deviceIdentifier == null || deviceIdentifier.equals("")) {
                deviceIdentifier = System.getProperty("Phone.IMEI");
            }
            if (deviceIdentifier == null || deviceIdentifier.equals("")) {
                deviceIdentifier = System.getProperty("IMEI");
            }
            if (deviceIdentifier == null || deviceIdentifier.equals("")) {
                deviceIdentifier = System.getProperty("com.inq.imei");
            }
            if (deviceIdentifier == null || deviceIdentifier.equals("")) {
                deviceIdentifier = System.getProperty("com.inq.IMEI");
            }
            if (deviceIdentifier == null || deviceIdentifier.equals("")) {
                deviceIdentifier = System.getProperty("phone.imei");
            }
            if (deviceIdentifier == null || deviceIdentifier.equals("")) {
                deviceIdentifier = System.getProperty("com.nokia.imei");
            }
            if (deviceIdentifier == null || deviceIdentifier.equals("")) {
                deviceIdentifier = System.getProperty("com.nokia.mid.cellid");
            }
            if (deviceIdentifier == null || deviceIdentifier.equals("")) {
                deviceIdentifier = System.getProperty("Cell-ID");
            }
        } catch (Exception e) {
            // Any exception while reading properties leaves the identifier empty, but the platform
            // and profile are still included below.
            deviceIdentifier = "";
        }
        String profile = System.getProperty("microedition.profiles");
        String deviceid = "Nokia" + "::" + platform + "::" + "Nokia" + "::" + profile + "::" + deviceIdentifier + "::" + "None" + "::" + "None" + "::" + "None" ;
        ULog.infoLog("Device ID :" + deviceid);
        return deviceid;
    }

    public void showAlertDialog(String title, String message, String positive, String negative) {

        Alert alert = new Alert(title, message, null, AlertType.INFO);
        alert.setTimeout(Alert.FOREVER);
        Display.getDisplay(this).setCurrent(alert);
    }

    /**
     * timeOut is in milliseconds, or Alert.FOREVER for an alert that the user must dismiss.
     */
    public void ShowAlertTimeOut(String title, String message, int timeOut) {

        Alert alert = new Alert(title, message, null, AlertType.WARNING);
        alert.setTimeout(timeOut);
        Display.getDisplay(this).setCurrent(alert);

    }

    public void switchTabView(int index) {
    }

    public boolean checkInternet() {
        return true;
    }

    public void ShowToast(String message) {
    }

    /**
     * Each command getter creates its Command once and returns the same object afterwards.
     * commandAction and executeCommand compare commands with ==, so a new Command on each call
     * would never match.
     */
    public Command SaveCred() {
        if (m_cSave == null) {
            m_cSave = new Command("Login", Command.OK, 1);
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

    public Command CreateAccount() {
        if (m_cCreateAcc == null) {
            m_cCreateAcc = new Command("Create", Command.ITEM, 1);
        }
        return m_cCreateAcc;
    }

    public Command ForgotUser() {
        if (m_cForgotUser == null) {
            m_cForgotUser = new Command("Forgot Password", Command.ITEM, 1);
        }
        return m_cForgotUser;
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

    public Command ForgotPassword() {
        if (m_cSubmit == null) {
            m_cSubmit = new Command("Submit", Command.ITEM, 1);
        }
        return m_cSubmit;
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

    public Command openUrl() {
        if (m_cUrl == null) {
            m_cUrl = new Command("Open Link", Command.ITEM, 1);
        }
        return m_cUrl;
    }
    //ITEM Interface    

    public void executeCommand(Command c, Item item) {
        // Handles commands from items such as the custom buttons and the terms link. Apart from
        // the accountButton cases it branches on the command alone, because each of these commands
        // comes from one kind of item.
        if (c == m_cSync) {
            if (!checkSyncCredentials()) {
                showAlert("Info", "Please enter the Valid Username before Sync.");
            } else {
                // The sync type 200 is passed to SyncThread, which hands it only to the contact
                // sync manager.
                performSync(200);
            }
        } else if (c == m_cSettings) {
            // Settings reloads the stored preferences before showing the form, so in-memory values
            // not yet saved are replaced by the last saved ones.
            loadPreferences(mConfig);
            switchDisplayable(null, showSettingsForm());
        } else if (c == m_cConfig && item == accountButton) {
            loadPreferences(mConfig);
            switchDisplayable(null, showSettingsForm());
        } else if (c == m_cSignUp) {
            switchDisplayable(null, getSignUpForm());
        } else if (c == m_cConfig && item == accountButton) {
            switchDisplayable(null, showSettingsForm());
        } else if (c == m_cSave) {
            checkCredentials();
        } else if (c == m_cForgotUser) {
            switchDisplayable(null, showForgotPassScreen());
        } else if (c == m_cSubmit) {
            // A new thread for each Submit, so the request does not block the event thread.
            forgotPasswordThread forgetPassword = new forgotPasswordThread(this);
            forgetPassword.start();
        } else if (c == m_cUrl) {
            try {
                String url = "https://www.syncservice.example" + "/terms.jsp";
                ULog.infoLog("Opening URL " + url);
                // Asks the device to open the terms page with its browser or handler. A failure is
                // only logged, and the boolean result of platformRequest is not read.
                this.platformRequest(url);
            } catch (ConnectionNotFoundException e) {
                ULog.errorLog(e.getMessage());
            }
        }
    }

    /**
     * ItemCommandListener entry point; every item command goes through executeCommand.
     */
    public void commandAction(Command c, Item item) {
        executeCommand(c, item);
    }

    /**
     * Example: platform P, MIDlet-Name App and version 1.0 give "DEBUG LOG: PApp-1.0"; there is no
     * separator between the platform and the name.
     */
    public String getSoftwareInfo() {

        String platform = new String(System.getProperty("microedition.platform"));
        String deviceType = new String(getAppProperty("MIDlet-Name"));
        String softwareVersion = new String(getAppProperty("MIDlet-Version"));
        String softwareInfo = deviceType + "-" + softwareVersion;
        return "DEBUG LOG: " + platform + softwareInfo;
    }

    /**
     * Runs on a worker thread started by commandAction. The fields are trimmed and checked in
     * order, and only the first failing check shows its alert. The terms check runs separately, so
     * its alert replaces any earlier one. Returns whether the details passed the checks, not
     * whether the server accepted them.
     */
    private boolean sendSignUpDetails() {

        String serviceName = "SignUp\r\n";
        boolean bInfo = true;
        String userName = m_txtSU_userName.getString().trim();
        String password = m_txtSU_password.getString().trim();
        String confirmPassword = m_txtSU_confirmPassword.getString().trim();
        String firstName = m_txtSU_FirstName.getString().trim();
        String lastName = m_txtSU_LastName.getString().trim();
        String emailId = m_txtSU_Email.getString().trim();
        String url = mConfig.getSyncUrl();
        if (userName.equals("")) {
            bInfo = false;
            showAlert("Info", "Please Enter User Name");
        } else if (password.equals("")) {
            bInfo = false;
            showAlert("Info", "Please Enter Password");
        } else if (!confirmPassword.equals(password)) {
            bInfo = false;
            showAlert("Info", "Confirm password field doesnot match the password field");
        } else if (firstName.equals("")) {
            bInfo = false;
            showAlert("Info", "Please enter First Name");
        } else if (lastName.equals("")) {
            bInfo = false;
            showAlert("Info", "Please enter Last Name");
        } else if (emailId.equals("")) {
            bInfo = false;
            showAlert("Info", "Please enter valid Email id");
        } else if (url.equals("")) {
            bInfo = false;
            showAlert("Info", "Please enter valid Sync URL in Config form");
        }

        if (!m_bPrivacyStatus) {
            bInfo = false;
            showAlert("Info", "Please accept Terms and Conditions");
        }

        if (bInfo) {

            String deviceinfo = getDeviceId() + getSoftwareInfo();
            // Fields travel as "Label:value" lines joined by CRLF, with the plan fixed to Free.
            // The whole text is Base64 encoded and follows a plain first line naming the service.
            String signupData = "UserName:" + userName + "\r\n" + "Password:" + password + "\r\n" + "First Name:" + firstName + "\r\n" + "Last Name:" + lastName + "\r\n" + "Email:" + emailId + "\r\n" + "DeviceId:" + deviceinfo + "\r\n" + "Plan:" + "Free";
            UMABase64 tBase64 = new UMABase64();
            String request = serviceName + new String(tBase64.encode(signupData.getBytes()));
            ULog.infoLog("Sign up Details : " + serviceName);
            HttpResponse response = sendData(url, request);
            // Any status other than 200 gets the same connection alert; on 200 the server's reply
            // text is shown as it is.
            if (response.Status() == 200 ) {
                showAlert("Info", response.Response());
            } else {
                showAlert("Info", "Connection to Sever couldnot be established !");
            }
        }
        return bInfo;
    }

    /**
     * Builds a new destination and transport for each call and returns the transport's response.
     * The request is blocking, and the callers shown here run it on worker threads.
     */
    public HttpResponse sendData(String url, String data) {

        HttpDestination destination = new HttpDestination(url);
        HttpTransport sender = new HttpTransport();
        sender.setDestination(destination);
        return sender.sendData(data);
    }

    /**
     * Sends the typed credentials and the device id as a Base64 Login request. The credentials go
     * into the config only when the reply contains Authenticated, and they reach storage only at
     * the next savePreferences. Either way the reply text is shown in an alert.
     */
    private static class LoginThread extends Thread {

        private final Kepplr outer;

        private LoginThread(Kepplr u5) {
            this.outer = u5;
        }

        public void run() {
            super.run();
            String serviceName = "Login\r\n";
            HttpResponse response = null;
            // Reads the text fields directly, so the request carries whatever the fields hold when
            // the thread runs.
            String requestData = "UserName:" + outer.m_txtUserName.getString() + "\r\n" + "Password:" + outer.m_txtPassword.getString() + "\r\n" + outer.getDeviceId();
            UMABase64 tBase64 = new UMABase64();
            String request = serviceName + new String(tBase64.encode(requestData.getBytes()));
            ULog.infoLog("Login up Details : " + serviceName);
            HttpDestination loginDestination = new HttpDestination(outer.mConfig.getSyncUrl());
            HttpTransport loginSender = new HttpTransport();
            loginSender.setDestination(loginDestination);
            try {
                response = loginSender.sendData(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // response stays null when sendData threw, which leads to the connection error alert.
            if (response != null && response.Status() == 200) {
                ULog.infoLog("Response " + response.m_strResponse);
                if (response.m_strResponse.indexOf("Authenticated") != -1) {
                    outer.mConfig.setUserName(outer.m_txtUserName.getString());
                    outer.mConfig.setUserPassword(outer.m_txtPassword.getString());
                }
                outer.showAlert("Info", response.m_strResponse);
            } else {
                outer.showAlert("Error", "Connection to Sever couldnot be established !");
            }

        }
    }

    /**
     * Sends the user name and email from the forgot-password form as a Base64 ForgotPassword
     * request and shows the server's reply, or a connection error when there is no 200 response.
     */
    private static class forgotPasswordThread extends Thread {

        private final Kepplr outer;

        private forgotPasswordThread(Kepplr u5) {
            this.outer = u5;
        }

        public void run() {
            super.run();
            String serviceName = "ForgotPassword\r\n";
            HttpResponse response = null;
            String requestData = "UserName:" + outer.m_txtFPUserName.getString() + "\r\n" + "Email:" + outer.m_txtFPEmail.getString();
            ULog.infoLog("Before Encoding " + requestData);
            UMABase64 tBase64 = new UMABase64();
            String request = serviceName + new String(tBase64.encode(requestData.getBytes()));
            ULog.infoLog("Forgot Password Details : " + request);
            HttpDestination loginDestination = new HttpDestination(outer.mConfig.getSyncUrl());
            HttpTransport loginSender = new HttpTransport();
            loginSender.setDestination(loginDestination);
            try {
                response = loginSender.sendData(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (response != null && response.Status() == 200) {
                ULog.infoLog("Response " + response.m_strResponse);
                outer.showAlert("Info ", response.m_strResponse);
            } else {
                outer.showAlert("Error", "Connection to Sever couldnot be established !");
            }

        }
    }

    /**
     * Copies the config's enable flags back onto the checkboxes, in the order Photos, Briefcase,
     * Contacts. The settings form must already be built.
     */
    private void resetSyncConfig() {

        m_choiceSyncEnable.setSelectedIndex(0, mConfig.isPhotoSyncEnabled());
        m_choiceSyncEnable.setSelectedIndex(1, mConfig.isFileSyncEnabled());
        m_choiceSyncEnable.setSelectedIndex(2, mConfig.isContactSyncEnabled());
    }

    /**
     * Rebuilds the form last recorded in mCurrentDisplay. The w and h arguments are not read; the
     * rebuilt forms use the stored windowWidth and windowHeight. The status and sign-up forms are
     * not rebuilt.
     */
    public void sizeChanged(int w, int h) {
        if (mCurrentDisplay != null) {
            if (mCurrentDisplay == m_frmHomeScreen) {
                showHomeScreen(false);
            } else if (mCurrentDisplay == m_frmAccountScreen) {
                showSettingsForm();
            } else if (mCurrentDisplay == m_frmForgotPassScreen) {
                showForgotPassScreen();
            }
        }

    }

    /**
     * One CancelSync created on first use and shared by every sync manager in SyncThread.
     */
    public CancelSync getCancelSync() {
        if (mCancelSync == null) {
            mCancelSync = new CancelSync();
        }
        return mCancelSync;
    }

    /**
     * Logs memory before and after a garbage collection, clears the status text, and starts a
     * SyncThread only when at least one source is enabled. Everything up to the thread start runs
     * on the caller's thread.
     */
    public void performSync(int type) {
        try {

            ULog.debugLog("Total mem Before gc:" + Runtime.getRuntime().totalMemory());
            ULog.debugLog("Free mem before gc:" + Runtime.getRuntime().freeMemory());
            System.gc();
            ULog.debugLog("Total mem After gc:" + Runtime.getRuntime().totalMemory());
            ULog.debugLog("Free mem After gc:" + Runtime.getRuntime().freeMemory());
            ULog.showStatus("");
            if (mConfig.isAnySyncEnabled()) {
                showProgressDialog("Please wait ", "Syncing...");
                msyncThread = new SyncThread(this, this, type);
                msyncThread.start();
            } else {
                showAlert("Info ", "No Items chosen,Please select Items to Sync in Settings");
            }
        } catch (Exception ex) {
            ULog.errorLog(ex.getMessage());
        }
    }

    /**
     * Runs the enabled sources in a fixed order: contacts, calendar, to-do, photos, briefcase.
     * After each source finishes, its anchor, end time and state are copied into the shared
     * config. An exception skips the remaining sources and goes to the matching catch.
     */
    static class SyncThread extends Thread {

        /**
         * Error codes count up from 1; error keeps 0 while no exception has been caught.
         */
        public static final int INVALID_CRED = 1;
        public static final int CONNECTION_ERROR = INVALID_CRED + 1;
        public static final int SYNCML_ERROR = CONNECTION_ERROR + 1;
        public static final int GENERIC_ERROR = SYNCML_ERROR + 1;
        Kepplr mU5;
        int error;
        int syncMode;
        String buffer;
        UFileLogger fileLog ;
        private final Kepplr outer;

        /**
         * Stores both u5 and tabbedU5; performSync passes the same MIDlet for both.
         */
        public SyncThread(Kepplr u5, Kepplr tabbedU5, int type) {
            outer = u5;
            error = 0;
            buffer = "";
            fileLog = new UFileLogger();
            mU5 = tabbedU5;
            syncMode = type;
        }

        public void run() {
            long freeMem;
            boolean isAnySyncPerformed = false;
            // Reloads the stored anchors, end times and source keys, so the managers start from
            // the last saved state rather than from values changed in memory since.
            mU5.loadSyncInformation(mU5.mConfig);
            try {

                freeMem = Runtime.getRuntime().freeMemory();
                // freeMem >> 8 is the free memory divided by 256: with 1,048,576 bytes free the
                // logged size is 4096. The text only goes into the buffer written to the file log
                // at the end.
                String info = "Contact Sync - Total free Memory :" + freeMem + "Configured Max Msg size: " + (freeMem >> 8);
                buffer = buffer + "::" + info;
                if (outer.mConfig.isContactSyncEnabled()) {
                    ULog.showStatus("Syncing Contacts");
                    mU5.showProgressDialog("Info", "Syncing Contacts");
                    UContactSyncManager contactsyncManager = new UContactSyncManager(outer.mConfig, mU5, syncMode);
                    contactsyncManager.syncProcess(outer.getCancelSync());
                    outer.mConfig.setContactSourceKeys(contactsyncManager.getSyncSource().getState2Persist());
                    System.out.println("keys: " + contactsyncManager.getSyncSource().getState2Persist());
                    outer.mConfig.setContactLastSyncTime(contactsyncManager.getNextAnchor());
                    outer.mConfig.setContactsEndSyncTime(contactsyncManager.getSyncSource().getEndSyncTime());
                    // Set only after this source's sync and copy-back finish, so a failure inside
                    // the source leaves the flag as it was.
                    isAnySyncPerformed = true;
                }
                if (outer.mConfig.isCalendarSyncEnabled()) {
                    ULog.showStatus("Syncing Calendar");
                    UEventSyncManager eventsyncManager = new UEventSyncManager(outer.mConfig, mU5);
                    eventsyncManager.syncProcess(outer.getCancelSync());
                    outer.mConfig.setCalendarSourceKeys(eventsyncManager.getSyncSource().getState2Persist());
                    outer.mConfig.setCalendarLastSyncTime(eventsyncManager.getNextAnchor());
                    outer.mConfig.setCalendarEndSyncTime(eventsyncManager.getSyncSource().getEndSyncTime());
                    isAnySyncPerformed = true;
                }
                if (outer.mConfig.isTodoSyncEnabled()) {
                    ULog.showStatus("Syncing ToDo");
                    UToDoSyncManager todosyncManager = new UToDoSyncManager(outer.mConfig, mU5);
                    todosyncManager.syncProcess(outer.getCancelSync());
                    outer.mConfig.setTodoSourceKeys(todosyncManager.getSyncSource().getState2Persist());
                    outer.mConfig.setTodoLastSyncTime(todosyncManager.getNextAnchor());
                    outer.mConfig.setTodoEndSyncTime(todosyncManager.getSyncSource().getEndSyncTime());
                    isAnySyncPerformed = true;
                }
                if (outer.mConfig.isPhotoSyncEnabled()) {
                    UFileSyncSourceJ2ME fs = null;
                    freeMem = Runtime.getRuntime().freeMemory();
                    info = "Photo Sync - Total free Memory :" + freeMem + "Configured Max Msg size: " + (freeMem >> 4);
                    ULog.showStatus("Syncing Photos");
                    mU5.showProgressDialog("Info", "Syncing Photos");
                    UFileSyncManager filesyncManager = new UFileSyncManager(outer.mConfig, mU5, "photos");
                    fs = (UFileSyncSourceJ2ME) filesyncManager.getSyncSource();
                    // The pictures folder is both the root and the only selected entry, so the
                    // whole folder is offered for sync.
                    fs.setRoot(outer.photosDir);
                    Vector selectedPhotos = new Vector();
                    selectedPhotos.addElement(outer.photosDir);
                    // Photo state flows in before syncProcess (last anchor, synced and incomplete
                    // lists, end time) and back out after it, so the next run resumes unfinished
                    // transfers and skips photos already sent.
                    filesyncManager.setLastAnchor(outer.mConfig.getPhotoLastSyncTime());
                    fs.setSyncedFiles(outer.mConfig.getPhotosSynced());
                    fs.setEndSyncTime(outer.mConfig.getPhotoEndSyncTime());
                    fs.setIncompleteFile(outer.mConfig.getIncompletePhotos());
                    fs.setSelectedFiles(selectedPhotos);
                    filesyncManager.syncProcess(outer.getCancelSync());
                    filesyncManager.getSyncSource().getState2Persist();
                    // The lists read back from the source replace the config's lists;
                    // savePreferences writes them to SYNCED_PHOTOS and INCOMPLETE_PHOTOS.
                    outer.mConfig.setPhotosSynced(((UFileSyncSourceJ2ME) filesyncManager.getSyncSource()).getSyncedFiles());
                    outer.mConfig.setIncompletePhotos(((UFileSyncSourceJ2ME) filesyncManager.getSyncSource()).getIncompleteFiles());
                    outer.mConfig.setPhotoLastSyncTime(filesyncManager.getNextAnchor());
                    outer.mConfig.setPhotoEndSyncTime(filesyncManager.getSyncSource().getEndSyncTime());
                    isAnySyncPerformed = true;
                    fs = null;
                }
                if (outer.mConfig.isFileSyncEnabled()) {
                    UFileSyncSourceJ2ME fs = null;
                    freeMem = Runtime.getRuntime().freeMemory();
                    info = "Briefcase Sync - Total free Memory :" + freeMem + "Configured Max Msg size: " + (freeMem >> 4);
                    ULog.showStatus("Syncing Briefcase");
                    mU5.showProgressDialog("Info", "Syncing Briefcase");
                    UFileSyncManager filesyncManager = new UFileSyncManager(outer.mConfig, mU5, "briefcase");
                    fs = (UFileSyncSourceJ2ME) filesyncManager.getSyncSource();
                    // Same flow as the photo sync, with the briefcase folder as root and selection
                    // and the file anchor, end time and lists.
                    fs.setRoot(outer.briefcaseDir);
                    filesyncManager.setLastAnchor(outer.mConfig.getFileLastSyncTime());
                    fs.setSyncedFiles(outer.mConfig.getFilesSynced());
                    fs.setEndSyncTime(outer.mConfig.getFileEndSyncTime());
                    fs.setIncompleteFile(outer.mConfig.getIncompleteFiles());
                    Vector selectedFiles = new Vector();
                    selectedFiles.addElement(outer.briefcaseDir);
                    fs.setSelectedFiles(selectedFiles);
                    filesyncManager.syncProcess(outer.getCancelSync());
                    filesyncManager.getSyncSource().getState2Persist();
                    outer.mConfig.setFilesSynced(((UFileSyncSourceJ2ME) filesyncManager.getSyncSource()).getSyncedFiles());
                    outer.mConfig.setIncompleteFiles(((UFileSyncSourceJ2ME) filesyncManager.getSyncSource()).getIncompleteFiles());
                    outer.mConfig.setFileLastSyncTime(filesyncManager.getNextAnchor());
                    outer.mConfig.setFileEndSyncTime(filesyncManager.getSyncSource().getEndSyncTime());
                    isAnySyncPerformed = true;
                    fs = null;
                }
                // On success the progress form gives way to the home screen here; each catch below
                // does the same before its alert or log.
                mU5.endProgressDialog();
                System.gc();

            } //Handle Invalid Credentials
            catch (InvalidCredentials ice) {
                // Credential errors show the exception's message straight away, so the summary
                // below adds no alert for them.
                error = SyncThread.INVALID_CRED;
                mU5.endProgressDialog();
                mU5.showAlert("Error !!!", ice.getMessage());
            } catch (InvalidSyncMLException e) {
                error = SyncThread.SYNCML_ERROR;
                mU5.endProgressDialog();

                ULog.errorLog(e.getMessage());
            } //Error condition -  Transport Error
            catch (IOException ex) {
                // Connection errors also show their own alert here; the summary below adds nothing
                // for them.
                error = SyncThread.CONNECTION_ERROR;
                mU5.endProgressDialog();
                mU5.showAlert("Error !!!", "Connection Could not be established :");
            } catch (NullPointerException e) {
                mU5.endProgressDialog();
                error = SyncThread.GENERIC_ERROR;
                ULog.errorLog(e.getMessage() + "Null Pointer Exception");
            } catch (Exception ex) {
                error = SyncThread.GENERIC_ERROR;
                mU5.endProgressDialog();
                ULog.errorLog(ex.getMessage() + "Exception");
            }

            // State is saved only when at least one source completed. A failure in the first
            // enabled source saves nothing, and only SyncML or generic errors get a "not
            // successful" alert, because credential and connection errors already showed one.
            if (!isAnySyncPerformed) {
                if(error == SyncThread.SYNCML_ERROR || error == SyncThread.GENERIC_ERROR)
                    mU5.showAlert("Info", "Sync Not Succesfull");
            } else {
                // A later source's error keeps its alert; the sources that finished are saved.
                if (error == 0) {
                    mU5.showAlert("Info", "Sync Completed");
                } else if (error == SyncThread.SYNCML_ERROR || error == SyncThread.GENERIC_ERROR) {
                    mU5.showAlert("Info", "Sync Not Succesfull");
                }
                // Saves every completed source's anchors and lists, together with the credentials
                // and flags.
                mU5.savePreferences(outer.mConfig);
            }
            // Clears the ULog log, then writes the collected memory notes to the file log as one
            // entry.
            ULog.clearLog();
            fileLog.Log(buffer);
        }
    }
}
