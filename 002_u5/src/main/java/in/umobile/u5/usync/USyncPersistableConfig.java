package in.umobile.u5.usync;

public class USyncPersistableConfig {
    public static final String DEFAULT_SYNC_URL = "https://sync-service.example/sync";
    // User Name
    // Password
    // Sync Url
    private String          mUserName = "";
    private String          mUserPassword = "";
    /**
     * Starts at DEFAULT_SYNC_URL. Each manager copies it into its sync config when constructed.
     */
    private String          mSyncUrl = DEFAULT_SYNC_URL;
    /**
     * Opaque strings handed to each source's setState2Persist. An empty string means nothing
     * saved, and forgetOldUser resets all four to empty.
     */
    private String          mContactSourceKeys = "";
    private String          mCalendarSourceKeys= "";
    private String          mPhotoSourceKeys= "";
    private String          mTodoSourceKeys= "";
    /**
     * Fixed root path returned by getFilePath.
     */
    private String          m_strRoot = "Phone memory/";

    /**
     * Per-type last sync times, each passed as its source's last anchor. 0 means no sync yet, or
     * that forgetOldUser has run.
     */
    private long            mContactLastSyncTime = 0;
    private long            mCalendarLastSyncTime = 0;
    private long            mPhotoLastSyncTime = 0;
    private long            mTodoLastSyncTime = 0;
    /**
     * Largest value passed to any per-type last-sync setter, unless setLastSyncTime has since
     * overwritten it.
     */
    private long            mLastSyncTime = 0;
    /**
     * End sync times passed to each source's setEndSyncTime. forgetOldUser leaves these unchanged.
     */
    private long            mPhotoEndSyncTime = 0;
    private long            mContactsEndSyncTime = 0;
    private long            mCalendarEndSyncTime = 0;
    private long            mTodoEndSyncTime = 0;
    private Boolean         mIsFirstSync = new Boolean(true);

    // Should we do contact sync.
    private boolean         mIsContactSyncEnabled = true;
    // Should we do calendar
    private boolean         mIsCalendarSyncEnabled = false;
    //Should we do todo
    private boolean         mIsTodoSyncEnabled = false;
    //Should we do photo
    private boolean         mIsPhotoSyncEnabled = false;
    /**
     *
     * @return Last calendar sync time
     */
    public long getCalendarLastSyncTime() {
        return mCalendarLastSyncTime;
    }

    /**
     *
     * @param calendarLastSyncTime Last sync time for calendar.
     */
    public void setCalendarLastSyncTime(long calendarLastSyncTime) {
        this.mCalendarLastSyncTime = calendarLastSyncTime;
        // The overall time is raised only when the new value is later. With mLastSyncTime at 500,
        // passing 300 stores 300 here but leaves 500; passing 700 lifts both to 700.
        if(calendarLastSyncTime > mLastSyncTime)
            mLastSyncTime = calendarLastSyncTime;
    }

    /**
     *
     * @return Contacts last sync time.
     */
    public long getContactLastSyncTime() {
        return mContactLastSyncTime;
    }

    /**
     *
     * @param contactLastSyncTime Last Contact sync at this time
     */
    public void setContactLastSyncTime(long contactLastSyncTime) {
        this.mContactLastSyncTime = contactLastSyncTime;
        // Same only-if-later rule as for calendar, so an earlier contact time never lowers the
        // overall time.
        if(contactLastSyncTime > mLastSyncTime)
            mLastSyncTime = contactLastSyncTime;
    }

    /**
     *
     * @return Last Photo sync time.
     */
    public long getPhotoLastSyncTime() {
        return mPhotoLastSyncTime;
    }

    /** Set last photo sync time
    *
    * @param photoLastSyncTime Last photo sync at this time.
    */
    public void setPhotoLastSyncTime(long photoLastSyncTime) {
        this.mPhotoLastSyncTime = photoLastSyncTime;
        // Same only-if-later rule applied to photo times.
        if(photoLastSyncTime > mLastSyncTime)
            mLastSyncTime = photoLastSyncTime;
    }

    /**
     *
     * @return ToDo Last Sync time.
     */
    public long getTodoLastSyncTime() {
        return mTodoLastSyncTime;
    }

    /**
     *
     * @param todoLastSyncTime Todo last sync at this time.
     */
    public void setTodoLastSyncTime(long todoLastSyncTime) {
        this.mTodoLastSyncTime = todoLastSyncTime;
        if(todoLastSyncTime > mLastSyncTime)
            mLastSyncTime = todoLastSyncTime;
    }

    /**
     *
     * @return Whether calendar sync is enabled.
     */
    public boolean isCalendarSyncEnabled() {
        return mIsCalendarSyncEnabled;
    }

    /**
     *
     * @param stat Should we do calendar sync?
     */
    public void setCalendarSync(boolean stat) {
        this.mIsCalendarSyncEnabled = stat;
    }

    /**
     *
     * @return Whether contact sync is enabled.
     */
    public boolean isContactSyncEnabled() {
        return mIsContactSyncEnabled;
    }

    public void setContactSync(boolean stat) {
        this.mIsContactSyncEnabled = stat;
    }

    /**
     *
     * @return whether Photo sync is enabled.
     */
    public boolean isPhotoSyncEnabled() {
        return mIsPhotoSyncEnabled;
    }

    /**
     *
     * @param stat Should we do photo sync?
     */
    public void setPhotoSync(boolean stat) {
        this.mIsPhotoSyncEnabled = stat;
    }

    /**
     *
     * @return whether todo sync is enabled.
     */
    public boolean isTodoSyncEnabled() {
        return mIsTodoSyncEnabled;
    }

    /**
     *
     * @param stat Should we do Todo sync?
     */
    public void setTodoSync(boolean stat) {
        this.mIsTodoSyncEnabled = stat;
    }

    public boolean isAnySyncEnabled(){
        // True if any of the four flags is set. A new instance returns true, since contact sync
        // starts enabled.
        return mIsTodoSyncEnabled || mIsCalendarSyncEnabled || mIsContactSyncEnabled || mIsPhotoSyncEnabled;
    }

    public String getFilePath(){
        return m_strRoot;
    }

    public void forgetOldUser(){
        // Clears the saved keys and the four per-type times, so managers built afterwards start
        // from anchor 0. mLastSyncTime, end sync times, credentials, URL and enable flags are
        // kept.
        mContactSourceKeys = "";
        mCalendarSourceKeys = "";
        mTodoSourceKeys = "";
        mPhotoSourceKeys = "";
        mContactLastSyncTime = 0;
        mCalendarLastSyncTime = 0;
        mPhotoLastSyncTime = 0;
        mTodoLastSyncTime = 0;

    }

    public long getLastSyncTime(){
        return mLastSyncTime;
    }

    public void setLastSyncTime(long stime){
        // Writes the value directly, unlike the per-type setters, so it can lower the overall
        // time.
        mLastSyncTime = stime;
    }
    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public String getUserPassword() {
        return mUserPassword;
    }

    public void setUserPassword(String mUserPassword) {
        this.mUserPassword = mUserPassword;
    }

    public String getSyncUrl() {
        return mSyncUrl;
    }

    /**
     * Read once by UContactSyncManager's constructor; a later change reaches only managers built
     * after it.
     */
    public String getContactSourceKeys() {
        return mContactSourceKeys;
    }

    public void setContactSourceKeys(String mContactSourceKeys) {
        this.mContactSourceKeys = mContactSourceKeys;
    }

    public String getCalendarSourceKeys() {
        return mCalendarSourceKeys;
    }

    public void setCalendarSourceKeys(String mCalendarSourceKeys) {
        this.mCalendarSourceKeys = mCalendarSourceKeys;
    }

    public String getTodoSourceKeys() {
        return mTodoSourceKeys;
    }

    public void setTodoSourceKeys(String mTodoSourceKeys) {
        this.mTodoSourceKeys = mTodoSourceKeys;
    }

    public String getPhotoSourceKeys() {
        return mPhotoSourceKeys;
    }

    public void setPhotoSourceKeys(String mPhotoSourceKeys) {
        this.mPhotoSourceKeys = mPhotoSourceKeys;
    }

    public long getCalendarEndSyncTime() {
        return mCalendarEndSyncTime;
    }

    public void setCalendarEndSyncTime(long mCalendarEndSyncTime) {
        this.mCalendarEndSyncTime = mCalendarEndSyncTime;
    }

    public long getContactsEndSyncTime() {
        return mContactsEndSyncTime;
    }

    public void setContactsEndSyncTime(long mContactsEndSyncTime) {
        this.mContactsEndSyncTime = mContactsEndSyncTime;
    }

    public long getPhotoEndSyncTime() {
        return mPhotoEndSyncTime;
    }

    public void setPhotoEndSyncTime(long mPhotoEndSyncTime) {
        this.mPhotoEndSyncTime = mPhotoEndSyncTime;
    }

    public long getTodoEndSyncTime() {
        return mTodoEndSyncTime;
    }

    public void setTodoEndSyncTime(long mTodoEndSyncTime) {
        this.mTodoEndSyncTime = mTodoEndSyncTime;
    }
}
