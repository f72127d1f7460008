/*
 * Represents one sync record: its id, MIME type, state character, format and content bytes, plus
 * size fields used when an item must be split across messages. HashManager keys items by getId and
 * filters them by getCurrentState. DSSyncSource compares getRemainingSize against the message
 * limit. When an item does not fit, setAllowedSize records the space left and marks the item
 * split.
 */
package in.umobile.u5.ds;

public class U5Item {
	
	public static final String CONTACT_TYPE = "text/x-vcard";
	public static final String CALENDAR_TYPE = "text/x-vcal";
	/**
	 * DSSyncSource still returns an item of this type when it does not fit, without advancing the
	 * list index. Items of any other type produce null in that case.
	 */
	public static final String FILE_TYPE = "image/jpeg";
	public static final String DIR_TYPE = "application/vnd.omads-folder+xml";
	
	protected long size = 0;
	protected long allowedSize = 0;
	protected boolean bSplit = false;
	protected boolean bFirstChunk = true;
	
	
	public long getAllowedSize() {
		return this.allowedSize;
	}
	
	/**
	 * Any call sets bSplit, whatever the value passed. resetSplit is the only way to clear it
	 * again.
	 */
	public void setAllowedSize(long allowedSize) {
		this.allowedSize = allowedSize;
		setSplit();
	}
	
	public boolean isSplit() {
    	return this.bSplit;
	}
	
	public void setSplit() {
    	this.bSplit = true;
	}
	
	public void resetSplit() {
		this.bSplit = false;
	}
	
	public boolean isFirstChunk() {
		return this.bFirstChunk;
	}
	public void setFirstChunk() {
		this.bFirstChunk = true;
	}
	public void resetFirstChunk() {
		this.bFirstChunk = false;
	}
	public long getSize() {
		return size;
	}
	
	public void setSize(long size) {
		this.size = size;
	}
	/**
	 * remainingSize is kept apart from size. setContent updates size but not this field, so
	 * remainingSize stays 0 until setRemainingSize is called.
	 */
	long remainingSize = 0;
	public long getRemainingSize() {
		return remainingSize;
	}
	public void setRemainingSize(long size) {
		this.remainingSize = size;
	}
	
	private String id;
	
	/**
	 * No constructor assigns type, so it stays CONTACT_TYPE until setType is called. The copy
	 * constructor does not carry it over.
	 */
	private String type = CONTACT_TYPE;
	/** Time Stamp of last modification */
	private long lastOptimeStamp;
	
	public static final char STATE_NEW = 'N';
	public static final char STATE_UPDATED = 'U';
	public static final char STATE_DELETED = 'D';
	/**
	 * An item in this state is included by HashManager.initAllItems, because it is not deleted. It
	 * matches none of the N, U or D filters in getItemsList.
	 */
	public static final char STATE_UNDEF = ' ';
	
	protected char currentState;
	protected int format;
	protected byte[] content;

	public U5Item() {
	}
	
	public U5Item(String itemId) {
		// calls other constructor with default format 1 and state NEW
		this(itemId, 1, STATE_NEW, null);
	}
	public U5Item (char state) {
		currentState = state;
	}
	/** U5Item constructor */
	public U5Item(String itemId, int itemFormat, char state, byte[] itemContent) {
		id = itemId;
		format = itemFormat;
		currentState = state;
		content = itemContent;
	}
	
	/*
	 * Copy Constructor
	 */
	public U5Item(U5Item anItem) {
		// The new item shares the same content array as anItem. Type, sizes, split and chunk
		// flags, timestamp, name and parent all start at their defaults.
		this.id = anItem.id;
		this.format = anItem.format;
		this.currentState = anItem.currentState;
		this.content = anItem.content;
	}
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getId() {
		return id;
	}
	
	public void setId (String itemId) {
		id = itemId;
	}

	/** Return the item contents */
	public byte[] getContent() {
		return content;
	}

	public void setContent (byte[] itemContent) {
		content = itemContent;
		// Reading itemContent.length makes a null argument throw NullPointerException, although
		// the four-argument constructor accepts null content.
		size = itemContent.length;
	}

	/** Return the currentState of a item */
	public char getCurrentState() {
		return currentState;
	}

	/** Set the currentState of a item */
	public void setCurrentState(char state) {
		currentState = state;
	}

	/** Return the format of the item */
	public int getFormat() {
		return format;
	}

	/** Set the format of the item */
	public void setFormat(int itemFormat) {
		format = itemFormat;
	}

	/** Return the date of lastOptimeStamp */
	public long getTimeStamp() {
		return lastOptimeStamp;
	}

	/** Set the date of lastOptimeStamp */
	public void setTimeStamp(long date) {
		lastOptimeStamp = date;
	}
    
	
	public String locName;
	
	public void setName(String name) {
		locName = name;
	}
	public String getName() {
		return locName;
	}

	public String sourceParent;
	
	public void setSourceParent(String sourceParent) {
		this.sourceParent = sourceParent;
	}
	public String getSourceParent() {
		return sourceParent;
	}
	public String toString() {
		return "in.umobile.u5.ds" + "[id=" + id + "]";
	}
}
