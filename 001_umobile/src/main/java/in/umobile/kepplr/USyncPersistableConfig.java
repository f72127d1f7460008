/*
 * Holds one user's sync settings and progress as a plain mutable object: credentials, the sync
 * URL, per-source enable flags, source keys, last and end sync times, and vectors of synced,
 * selected and incomplete photos, files and items. Each per-source last-sync setter also raises
 * the shared overall last sync time when its value is newer. forgetOldUser clears the user's
 * credentials and progress but keeps the enable flags, while resetConfig clears nearly everything.
 * Callers choose between the two by how much state must survive.
 */
package in.umobile.kepplr;

import in.umobile.u5.utils.log.ULog;

import java.util.Vector;

public class USyncPersistableConfig {
	public static final String LOCAL_SYNC_URL ="http://192.168.1.23:8080/sync";
	public static final String DEFAULT_SYNC_URL = "https://www.sync-service.example/sync";

	/**
	 * Root returned by getFilePath; no method in this class changes it.
	 */
	private String m_strRoot = "Phone memory/";
	private String mUserName = "";
	private String mUserPassword = "";
	private String mSyncUrl = "";
	private String mContactSourceKeys = "";
	private String mCalendarSourceKeys = "";
	private String mTodoSourceKeys = "";

	/**
	 * Per-source last sync times; each of their setters also feeds mLastSyncTime, so that field
	 * holds the newest of them.
	 */
	private long mContactLastSyncTime = 0;
	private long mCalendarLastSyncTime = 0;
	private long mPhotoLastSyncTime = 0;
	private long mFileLastSyncTime = 0;
	private long mTodoLastSyncTime = 0;
	/**
	 * Overall last sync time, raised by the per-source setters and lowered only by setLastSyncTime
	 * or resetConfig.
	 */
	private long mLastSyncTime = 0;

	private Vector mPhotosSynced;
	private Vector mFilesSynced;
	private Vector mFilesSelected;
	private Vector mIncompletePhotos;
	private Vector mIncompleteFiles;
	private Vector mIncompleteItems;

	/**
	 * End sync times, kept apart from the last sync times; a manager passes its value back to its
	 * sync source, as UToDoSyncManager does with the to-do value.
	 */
	private long mPhotoEndSyncTime = 0;
	private long mFileEndSyncTime = 0;
	private long mContactsEndSyncTime = 0;
	private long mCalendarEndSyncTime = 0;
	private long mTodoEndSyncTime = 0;
	private String brand;
	private String  m_strNewUser = "";
	
	private boolean mIsContactSyncEnabled = false;
	private boolean mIsCalendarSyncEnabled = false;
	private boolean mIsTodoSyncEnabled = false;
	private boolean mIsPhotoSyncEnabled = false;
	private boolean mIsFileSyncEnabled = false;
	
	
	
	public String getBrand(){
		return brand;
	}
	
	public void setBrand(String brand){
		this.brand=brand;
	}

	
	public long getCalendarLastSyncTime() {
		return mCalendarLastSyncTime;
	}

	/**
	 * Raises mLastSyncTime only when the new value is larger: with mLastSyncTime at 500, passing
	 * 300 stores 300 here but leaves 500, while passing 800 moves both to 800. The contact, photo,
	 * file and to-do setters follow the same rule.
	 */
	public void setCalendarLastSyncTime(long calendarLastSyncTime) {
		mCalendarLastSyncTime = calendarLastSyncTime;
		
		if(mCalendarLastSyncTime>mLastSyncTime)
			mLastSyncTime = mCalendarLastSyncTime;
	}

	public long getContactLastSyncTime() {
		return mContactLastSyncTime;
	}

	public void setContactLastSyncTime(long contactLastSyncTime) {
		mContactLastSyncTime = contactLastSyncTime;
		if (mContactLastSyncTime > mLastSyncTime)
			mLastSyncTime = mContactLastSyncTime;
				
	}

	public long getPhotoLastSyncTime() {
		return mPhotoLastSyncTime;
	}

	public void setPhotoLastSyncTime(long photoLastSyncTime) {
		mPhotoLastSyncTime = photoLastSyncTime;
		
		if(mPhotoLastSyncTime>mLastSyncTime)
			mLastSyncTime = mPhotoLastSyncTime;
	}

	public long getFileLastSyncTime() {
		return mFileLastSyncTime;
	}

	public void setFileLastSyncTime(long fileLastSyncTime) {
		mFileLastSyncTime = fileLastSyncTime;
		
		if(mFileLastSyncTime>mLastSyncTime)
			mLastSyncTime = mFileLastSyncTime;
	}

	public long getTodoLastSyncTime() {
		return mTodoLastSyncTime;
	}

	public void setTodoLastSyncTime(long todoLastSyncTime) {
		mTodoLastSyncTime = todoLastSyncTime;
		
		if(mTodoLastSyncTime>mLastSyncTime)
			mLastSyncTime = mTodoLastSyncTime;
	}

	public boolean isCalendarSyncEnabled() {
		return mIsCalendarSyncEnabled;
	}

	public void setCalendarSync(boolean isCalendarSyncEnabled) {
		mIsCalendarSyncEnabled = isCalendarSyncEnabled;
	}

	public boolean isContactSyncEnabled() {
		return mIsContactSyncEnabled;
	}

	public void setContactSync(boolean isContactSyncEnabled) {
		mIsContactSyncEnabled = isContactSyncEnabled;
	}

	public boolean isPhotoSyncEnabled() {
		return mIsPhotoSyncEnabled;
	}

	public void setPhotoSync(boolean isPhotoSyncEnabled) {
		mIsPhotoSyncEnabled = isPhotoSyncEnabled;
	}

	public boolean isFileSyncEnabled() {
		return mIsFileSyncEnabled;
	}

	public void setFileSync(boolean isFileSyncEnabled) {
		mIsFileSyncEnabled = isFileSyncEnabled;
	}

	public boolean isTodoSyncEnabled() {
		return mIsTodoSyncEnabled;
	}

	public void setTodoSync(boolean isTodoSyncEnabled) {
		mIsTodoSyncEnabled = isTodoSyncEnabled;
	}
	
	/**
	 * True when contact, photo or file sync is on; the calendar and to-do flags are not checked,
	 * so with only those two enabled this returns false.
	 */
	public boolean isAnySyncEnabled() {

		return (mIsContactSyncEnabled || 
				mIsPhotoSyncEnabled ||
				mIsFileSyncEnabled );
	} 
	
	public String getFilePath(){
		return m_strRoot;
	}

	/**
	 * Drops the credentials, the synced photo and file lists, the source keys and every per-source
	 * last sync time. The enable flags, mLastSyncTime, the end sync times and the incomplete and
	 * selected vectors are left as they were.
	 */
	public void forgetOldUser()
	{
		mUserName = "";
		mUserPassword = "";
		
		//Cleanup the old user photos, files synced.
		mPhotosSynced = new Vector();
		mFilesSynced = new Vector();
		
		//Reset all the sync timers & times
		mContactLastSyncTime = 0;
		mPhotoLastSyncTime = 0;
		mFileLastSyncTime = 0;
		
		//Reset all the source keys
		mContactSourceKeys = "";
		mCalendarSourceKeys = "";
		mTodoSourceKeys ="";
		
		mPhotosSynced = new Vector();
		mFilesSynced = new Vector();
		
		//Reset different sync timers.
		mContactLastSyncTime = 0;
		mCalendarLastSyncTime = 0;
		mPhotoLastSyncTime = 0;
		mFileLastSyncTime = 0;
		mTodoLastSyncTime = 0;
		
		
	}

	/**
	 * Returns the object to the constructor's state except for the URL, brand, root and selected
	 * files. The vectors are emptied in place with removeAllElements, so a caller still holding
	 * one sees it emptied. A null passed earlier to one of their setters makes this throw
	 * NullPointerException.
	 */
	public void resetConfig()
	{
		//Reset stored data
		mContactLastSyncTime = 0;
		mCalendarLastSyncTime = 0;
		mPhotoLastSyncTime = 0;
		mFileLastSyncTime = 0;
		mTodoLastSyncTime=0;
		mLastSyncTime = 0;
		mIsContactSyncEnabled = false;
		mIsCalendarSyncEnabled =false;
		mIsTodoSyncEnabled =false;
		mIsPhotoSyncEnabled =false;
		mIsFileSyncEnabled =false;
		mUserName = "";
		mUserPassword = "";
		
		mContactSourceKeys = "";
		mCalendarSourceKeys = "";		
		mPhotosSynced.removeAllElements();
		mFilesSynced.removeAllElements();
		mIncompletePhotos.removeAllElements();
		mIncompleteFiles.removeAllElements();
		mIncompleteItems.removeAllElements();
		mTodoSourceKeys ="";
		
		mPhotoEndSyncTime = 0;
		mFileEndSyncTime = 0;
		mContactsEndSyncTime = 0;
		mCalendarEndSyncTime = 0;
		mTodoEndSyncTime=0;
		m_strNewUser = "";
		
		//Reset config elements in run time.
		mIsContactSyncEnabled = false;
		mIsCalendarSyncEnabled =false;
		mIsTodoSyncEnabled =false;
		mIsPhotoSyncEnabled =false;
		mIsFileSyncEnabled =false;

	}

	public long getLastSyncTime() {
		return mLastSyncTime;
	}

	/**
	 * Sets the overall time directly with no comparison, so unlike the per-source setters it can
	 * move the value backwards.
	 */
	public void setLastSyncTime(long lastSyncTime) {
		mLastSyncTime = lastSyncTime;
	}
	

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}

	public String getUserPassword() {
		return mUserPassword;
	}

	public void setUserPassword(String userPassword) {
		mUserPassword = userPassword;
	}

	/**
	 * Overwrites mSyncUrl with DEFAULT_SYNC_URL on every call, so a value given to setSyncUrl is
	 * never returned and LOCAL_SYNC_URL is not used here.
	 */
	public String getSyncUrl() {
		//force prod url..
		mSyncUrl = DEFAULT_SYNC_URL;
		
		return mSyncUrl;
	}

	public void setSyncUrl(String syncUrl) {
		mSyncUrl = syncUrl;
	}

	public String getContactSourceKeys() {
		return mContactSourceKeys;
	}

	public void setContactSourceKeys(String contactSourceKeys) {
		mContactSourceKeys = contactSourceKeys;
	}

	public String getCalendarSourceKeys() {
		return mCalendarSourceKeys;
	}

	public void setCalendarSourceKeys(String calendarSourceKeys) {
		mCalendarSourceKeys = calendarSourceKeys;
	}

	public String getTodoSourceKeys() {
		return mTodoSourceKeys;
	}

	public void setTodoSourceKeys(String todoSourceKeys) {
		mTodoSourceKeys = todoSourceKeys;
	}

	/**
	 * Returns the stored vector itself, so changes the caller makes to it show up in this config.
	 */
	public Vector getPhotosSynced() {
		return mPhotosSynced;
	}

	/**
	 * The argument must not be null, because the debug log calls toString on it and would throw;
	 * the same holds for the other vector setters that log.
	 */
	public void setPhotosSynced(Vector photosSynced) {
		
		mPhotosSynced = photosSynced;
		ULog.debugLog("Photos Synced"+mPhotosSynced.toString());
	}

	public Vector getFilesSynced() {
		return mFilesSynced;
	}

	public void setFilesSynced(Vector filesSynced) {
		 mFilesSynced = filesSynced;
		 ULog.debugLog("Files Synced"+mFilesSynced.toString());
	}

	public Vector getFilesSelected() {
		return mFilesSelected;
	}

	public void setFilesSelected(Vector filesSelected) {
		mFilesSelected = filesSelected;
	}
	
	/**
	 * Creates every vector empty, so the getters and resetConfig start from non-null lists.
	 */
	public USyncPersistableConfig(){

		mPhotosSynced = new Vector();
		mFilesSynced = new Vector();
		mFilesSelected = new Vector();
		mIncompletePhotos = new Vector();
		mIncompleteFiles = new Vector();
		mIncompleteItems = new Vector();
	}
	
	public long getCalendarEndSyncTime() {
		return mCalendarEndSyncTime;
	}

	public void setCalendarEndSyncTime(long calendarEndSyncTime) {
		mCalendarEndSyncTime = calendarEndSyncTime;
	}
	
	public long getContactsEndSyncTime() {
		return mContactsEndSyncTime;
	}

	public void setContactsEndSyncTime(long contactsEndSyncTime) {
		mContactsEndSyncTime = contactsEndSyncTime;
	}
	
	public long getPhotoEndSyncTime() {
		return mPhotoEndSyncTime;
	}

	public void setPhotoEndSyncTime(long photoEndSyncTime) {
		mPhotoEndSyncTime = photoEndSyncTime;
	}

	public long getFileEndSyncTime() {
		return mFileEndSyncTime;
	}

	public void setFileEndSyncTime(long fileEndSyncTime) {
		mFileEndSyncTime = fileEndSyncTime;
	}
	
	public long getTodoEndSyncTime() {
		return mTodoEndSyncTime;
	}

	public void setTodoEndSyncTime(long todoEndSyncTime) {
		mTodoEndSyncTime = todoEndSyncTime;
	}
	
	public Vector getIncompletePhotos() {
		return mIncompletePhotos;
	}

	public void setIncompletePhotos(Vector incompletePhotos) {
		mIncompletePhotos = incompletePhotos;
		ULog.debugLog("Incomplete Photos"+mIncompletePhotos.toString());
	}
	
	public Vector getIncompleteFiles() {
		return mIncompleteFiles;
	}

	
	public void setIncompleteFiles(Vector incompleteFiles) {
		mIncompleteFiles= incompleteFiles;
		ULog.debugLog("Incomplete Files"+mIncompleteFiles.toString());
	}
	
	public void setIncompleteItems(Vector incompleteItems){
		mIncompleteItems = incompleteItems;
		
		ULog.debugLog("Incomplete Items"+mIncompleteItems.toString());
		
	}
	
	public Vector getIncompleteItems(){
		return mIncompleteItems;
	}
	
}
