/*
 * Holds one sync item: its id, MIME type, change state, format, content bytes, timestamp, name and
 * parent, plus three sizes that drive chunked sending. size is the full length, remainingSize is
 * the bytes still to send, and allowedSize is the room granted for the next chunk. The sync source
 * reads remainingSize to decide whether the item fits, and writes allowedSize when it must be
 * split.
 */
package in.umobile.u5.ds;

public class U5Item {
	
	public final static String CONTACT_TYPE  = "text/x-vcard";
	public final static String CALENDAR_TYPE = "text/x-vcal";
	public final static String FILE_TYPE = "application/vnd.omads-file+xml";
	public final static String DIR_TYPE = "application/vnd.omads-folder+xml";	

	public final static int CONTACT = 10;	
	public final static int NORMAL_DIR = 30;
	public final static int NORMAL_FILE = 40;
	public final static int LOCKR_PHOTO = 50;
	public final static int LOCKR_BRIEFCASE = 60;
	
	protected long size = 0;
	protected long allowedSize = 0;
	
	protected boolean bSplit = false;
	protected boolean bFirstChunk = true;
	public long getAllowedSize() {
		return allowedSize;
	}

	/**
	 * Setting any allowed size also marks the item split, even when the item fits whole, and only
	 * resetSplit clears the flag.
	 */
	public void setAllowedSize(long allowedSize) {
		this.allowedSize = allowedSize;
		setSplit();
	}

	public boolean isSplit() {
		return bSplit;
	}

	public void setSplit() {
		bSplit = true;
	}
	public void resetSplit() {
		bSplit = false;
	}

	public boolean isFirstChunk() {
		return bFirstChunk;
	}

	public void setFirstChunk() {
		bFirstChunk = true;
	}
	public void resetFirstChunk() {
		bFirstChunk = false;
	}

	
	

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public U5Item() {
		size = 0;
		allowedSize = 0;
		bSplit = false;
		bFirstChunk = true;
		remainingSize = 0;
	}

	long remainingSize = 0;
	
	public long getRemainingSize() {
		return remainingSize;
	}

	public void setRemainingSize(long remainingSize) {
		this.remainingSize = remainingSize;
	
	}

	private String id;
	/**
	 * Stays the vCard type unless setType changes it, and the copy constructor does not carry it
	 * over.
	 */
	private String type = CONTACT_TYPE;
	private long lastOptimeStamp;
	
	/**
	 * The sync source matches on these when it rewinds a resent item, and STATE_UNDEF matches none
	 * of its cases.
	 */
	public static final char STATE_NEW = 'N'; 
	public static final char STATE_UPDATED = 'U'; 
	public static final char STATE_DELETED= 'D'; 
	public static final char STATE_UNDEF = ' ';

	protected char currentState;
    protected int format;    
    protected byte []content;
    
    
    public String locName;
    public String sourceParent;
    
    /**
     * Gives a new item with format 1 and no content.
     */
    public U5Item(String id) {
		this(id, 1, STATE_NEW, null);  
    }
    
    /**
     * Leaves the id null and the type at the vCard default.
     */
    public U5Item(char state) {	
    	currentState = state;	
    }

    public U5Item(String id, int format, char state, byte[] content) {
    	this.id = id;
    	this.format = format;
    	currentState = state;
        this.content = content;
    }

    /**
     * Copies id, format, state and the content array reference, so both items share the same
     * bytes. Sizes, type, name, parent and timestamp keep their defaults.
     */
    public U5Item(U5Item tmp) {
    	this.id = tmp.id;
    	this.format = tmp.format;
    	currentState = tmp.currentState;
    	content = tmp.content;
    }
    
    
   
    public String getType(){
        return this.type;
    }

    public void setType(String type){
        this.type = type;
    }
    
    public String getId() {    	
        return id;
    }

    public void setId(String id){
        this.id = id;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content){
        this.content = content;
    }

    public char getCurrentState(){
        return currentState;
    }
    public void chunkReceived() {

    }


    public void setCurrentState(char state) {
        currentState = state;
    }


    public int getFormat(){

        return format;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    
    public long getTimeStamp(){
    	return lastOptimeStamp;
    }
    
    public void setTimeStamp(long timeStamp){
    	lastOptimeStamp = timeStamp;
    }

	public void setName(String name) {
		locName = name;	
	}
	public String getName() {
		return locName;	
	}
	
	public void setSourceParent(String sourceParent){
		this.sourceParent = sourceParent;
	}
	
	public String getSourceParent() {
		return sourceParent;
	}
	
	public String toString(){
		
		return "in.umobile.u5.ds" + "[id=" + id + "]";
	}

	public void lastChunkNotReceived() {
		
		
	}

	/**
	 * Returns 100 when size is 0 or less. Otherwise the product is taken in long, divided by size
	 * and truncated before the cast, so 250 bytes remaining of 1000 gives 25.
	 */
	public int getPercentageRemaining() {
		
		
		int percentRemaining = 100;
		
		if ( this.getSize() > 0 ) {
			
			percentRemaining = (int) ( ( 100 * this.getRemainingSize() ) / this.getSize() ) ;
		}
		
		return  percentRemaining;
	}

}
