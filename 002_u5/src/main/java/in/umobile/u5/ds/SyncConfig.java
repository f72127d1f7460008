/*
 * Holds the settings for one sync source: its name, URIs, MIME type, encoding, anchors, sync mode,
 * credentials and item cap. The constructor fills in defaults for a contacts source. DSSyncSource
 * reaches these values through DSConfig, reading the remote URI, type, encoding, mode and anchors.
 */
package in.umobile.u5.ds;

/**
 * This class collects information used to manage configurations,
 * like device info, remote info, auth info etc.
 * 
 * According to SyncML specs, this information is used in the Alert message.
 * 
 */


public class SyncConfig {
	private String name;
	private String locUri;
	private String type;
	private String encoding; 
	private String remoteUri;
	private long lastAnchor;
	private long nextAnchor;
	/**
	 * syncMode starts at 201 and is what DSSyncSource.getSyncMode returns. beginSync stores the
	 * mode passed to it in a separate field, and isDone switches on that field instead of this
	 * one.
	 */
	protected int syncMode;
	protected String syncURL = null;
	protected String password = null;
	protected String userName = null;
	public String authType;
	public int maxItems;
	 
	public String getLocUri() {
		return locUri;
	}
	public  String getName() {
		return name;
	}
	
	public  void setName(String name) {
		this.name = name;
	}
	
	public  String getType() {
		return type;
	}
	
	public  void setType(String type) {
		this.type = type;
	}
	
	public  String getEncoding() {
		return encoding;
	}
	
	public  void setEncoding(String encoding) {
		this.encoding = encoding;
	}
	
	public  String getRemoteUri() {
		return remoteUri;
	}
	
	public  void setRemoteUri(String remoteUri) {
		this.remoteUri = remoteUri;
	}
	public  long getLastAnchor() {
		return lastAnchor;
	}
	
	public  void setLastAnchor(long paramAnchor) {
		this.lastAnchor = paramAnchor;
	}
	public  long getNextAnchor() {
		return nextAnchor;
	}
	
	public  void setNextAnchor(long paramAnchor) {
		this.nextAnchor = paramAnchor;
	}
	public int getSyncMode() {
		return syncMode;
	}
	public void setSyncMode(int mode) {
		syncMode = mode;
	}
	public String getSyncURL() {
		return syncURL;
	}
	public void setSyncURL(String Url) {
		syncURL = Url;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String pwd) {
		password = pwd;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String name) {
		userName = name;
	}
	public String getAuthType() {
		return authType;
	}
	public void setAuthType(String type) {
		authType = type;
	}
	public int getMaxItemsPerSync() {
		return maxItems;
	}
	public void setMaxItemsPerSync(int value) {
		maxItems = value;
	}
	
	public SyncConfig() {
		name = "U5Item";
		// The default type equals U5Item.CONTACT_TYPE, and the default encoding is "b64".
		type = "text/x-vcard";
		encoding = "b64";
		authType = "syncml:auth-basic";
		syncMode = 201;
		remoteUri = "contacts";
		locUri = "contacts";
		lastAnchor = 0;
		nextAnchor = 0;
		// maxItems defaults to 50. It is public and can also be reached through getMaxItemsPerSync
		// and setMaxItemsPerSync.
		maxItems = 50;
	}
	
	public void setLocUri(String locUri) {
		this.locUri = locUri;
	}
}
