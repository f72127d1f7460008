/*
 * Base class for a data source in a sync session. A subclass loads its items into mHashMgr in
 * RetrieveAllItems, and beginSync then fills allItems or the new, updated and deleted arrays for
 * the chosen mode. A sender drains those arrays through the getNext* methods. Each of them steps
 * an index along its list and compares a running message size with the device's maximum message
 * size, so a message fills up until the limit and then gets null. resendItem rewinds an index,
 * isDone reports whether the current mode's lists are used up, and endSync drops the lists.
 * beginSync must run first, because isDone and resendItem read the mode it records.
 */
package in.umobile.u5.ds;

import in.umobile.u5.exceptions.CancelSyncException;
import in.umobile.u5.exceptions.InvalidSyncMLException;
import in.umobile.u5.utils.CancelSync;
import in.umobile.u5.utils.UMABase64;
import in.umobile.u5.utils.log.ULog;

public abstract class DSSyncSource {
	
	public UMABase64 getBase64() {
		return base64;
	}


	public void setBase64(UMABase64 base64) {
		this.base64 = base64;
	}

	// important parameters
	public UMABase64 base64;
	
	// Current Status
	// Current mode of synchronization

	protected int syncMode;

	/**
	 * Checked once in beginSync: a cancelled sync stops there, before RetrieveAllItems loads
	 * anything.
	 */
	private CancelSync mSync;

	// metrics
	private int 
	clientItemsNumber,
	clientAddItemsNumber,
	clientReplaceItemsNumber,
	clientDeleteItemsNumber,
	serverItemsNumber;


	public abstract void deleteAllItems();
	public abstract void RetrieveAllItems();

	/**
	 * allItems serves modes 201 and 203, and the other three lists serve 200 and 202. Each getter
	 * sets its list to null once it has walked past the end, and after that a null list gives
	 * null.
	 */
	public U5Item[] allItems; 
	public U5Item[] newItems; 
	public U5Item[] updItems; 
	public U5Item[] delItems; 
	// indexes in the lists
	public int allIndex,newIndex, updIndex, delIndex;

	/**
	 * beginSync zeroes these through ResetItemCount, and this class otherwise changes them only
	 * through the setters.
	 */
	protected int m_NumItemsAdded = 0;
	protected int m_NumItemsDeleted = 0;
	protected int m_NumItemsUpdated = 0;

	protected void ResetItemCount()
	{
		m_NumItemsAdded = 0;
		m_NumItemsDeleted = 0;
		m_NumItemsUpdated = 0;
	}
	public int getNumItemsAdded() {
		return m_NumItemsAdded;
	}


	public void setNumItemsAdded(int mNumItemsAdded) {
		m_NumItemsAdded = mNumItemsAdded;
	}


	public int getNumItemsDeleted() {
		return m_NumItemsDeleted;
	}


	public void setNumItemsDeleted(int mNumItemsDeleted) {
		m_NumItemsDeleted = mNumItemsDeleted;
	}


	public int getNumItemsUpdated() {
		return m_NumItemsUpdated;
	}


	public void setNumItemsUpdated(int mNumItemsUpdated) {
		m_NumItemsUpdated = mNumItemsUpdated;
	}


	/**
	 * The getNext* methods compare this running byte count with getMaxMsgSize, and willMessageFit
	 * adds to it the whole remaining size of each item that fits.
	 */
	protected long m_CurrentMessageSize = 0;
	protected long mEndSyncTime = 0;

	public long getEndSyncTime() {
		return mEndSyncTime;
	}


	public void setEndSyncTime(long mEndSyncTime) {
		this.mEndSyncTime = mEndSyncTime;
	}


	public long getCurrentMessageSize() {
		return m_CurrentMessageSize;
	}


	public void setCurrentMessageSize(long mCurrentMessageSize) {
		m_CurrentMessageSize = mCurrentMessageSize;
	}


	/**
	 * Must be reset before each new message: once the size is over the maximum, every getNext*
	 * call returns null until it is reset.
	 */
	public void resetCurrentMessageSize() {
		m_CurrentMessageSize = 0;
	}
	/**
	 * Counts bytes the caller writes itself, because willMessageFit only charges items that fit
	 * whole.
	 */
	public void addToMessageSize(int len) {
		m_CurrentMessageSize += len;

	}

	public void setState2Persist(String state2Persist) {
		this.state2Persist = state2Persist;
	}



	protected int globalStatus;


	public static final int SUCCESS = 200;
	public static final int ERROR = 500;

	// Configuration of the client

	

	DSConfig mConfig;

	// items are stored in the HashManager
	public HashManager mHashMgr;
	public abstract String getState2Persist();

	/**
	 * Starts with a fresh default DSConfig, empty lists and every index at 0. The client and
	 * server counts stay at -1 until beginSync or setServerItemsNumber sets them.
	 */
	public DSSyncSource(CancelSync sync) {

		mHashMgr = new HashManager();
		mSync = sync;
		base64 = new UMABase64();
		SyncConfig scfg = new SyncConfig();
		DeviceConfig dcfg = new DeviceConfig();

		mConfig = new DSConfig(dcfg,scfg);

		syncMode = 0;

		allItems  = null;
		newItems = null;
		updItems = null;
		delItems = null;

		delIndex = 0;
		updIndex = 0;
		newIndex = 0;
		allIndex = 0;

		serverItemsNumber = -1;
		clientItemsNumber = -1;

		clientAddItemsNumber = -1;
		clientReplaceItemsNumber = -1;
		clientDeleteItemsNumber = -1;

		currentProgress = 0;
		maxProgress = 0;

	}



	public String state2Persist;


	public void setConfig(DSConfig config){
		mConfig=config; 
	}

	public DSConfig getConfig(){
		return mConfig; 
	}

	public String getSourceUri() {
		return mConfig.getSyncConfig().getRemoteUri();
	}

	public String getType() {	// mime type
		return mConfig.getSyncConfig().getType();
	}

	public String getEncoding() {// Transport encoding of items
		return mConfig.getSyncConfig().getEncoding();  
	}

	/**
	 * This returns the configured mode, while isDone and resendItem use the syncMode field that
	 * beginSync records, so the two can differ.
	 */
	public int getSyncMode() {
		return mConfig.getSyncConfig().getSyncMode();
	}

	public void setSyncMode(int syncmode){
		ULog.infoLog("setSyncMode "+syncmode);
		mConfig.getSyncConfig().setSyncMode(syncmode);
	}

	public abstract String addItem(U5Item item) throws InvalidSyncMLException;
	public abstract  int updateItem(U5Item item) throws InvalidSyncMLException;
	public abstract  int deleteItem(String id) throws InvalidSyncMLException;

	

	/**
	 * Modes 200 and 202 stay open while any of the three change lists has items past its index,
	 * and 201 and 203 look only at allItems. Every other mode reports done at once, including 204,
	 * 205 and the 0 set before the first beginSync.
	 */
	public boolean isDone() {

		boolean bRes = true;
		switch(syncMode) {

		case 200: 
		case 202:

			if ((newItems != null  && newIndex < newItems.length)
					|| (updItems != null       && updIndex < updItems.length) 
					|| (delItems != null       && delIndex < delItems.length)) {
				bRes = false;
			}			
			break;		

		case 201: 
		case 203:

			if ( allItems != null &&	 allIndex < allItems.length){
				bRes = false;
			}

			break;

		}
		return bRes;
	}	



	/**
	 * Null can mean three things here: the message is already over the limit, the list is gone, or
	 * a non-file item does not fit. A file item that does not fit is returned without moving
	 * allIndex, so the same item comes back on the next call for its next chunk.
	 */
	public U5Item getNextItem() throws InvalidSyncMLException {


		if ( getCurrentMessageSize() > mConfig.getDeviceConfig().getMaxMsgSize()) return null;

		U5Item item = null;
		if (allItems == null){ // No more items to be send return null
			return item;
		}

		if (allIndex < allItems.length) {


			U5Item nextItem = allItems[allIndex];

			// Example: with a maximum of 10000, a current size of 9000 and 2000 bytes remaining,
			// 11000 is not below 10000, so allowedSize becomes 1000. A file is then returned as a
			// chunk, while a contact gives null and waits for the next message.
			if ( willMessageFit(nextItem)){
				// The item handed out is the one mHashMgr stores under this entry's id, not the
				// list entry itself.
				item = getItemContent(allItems[allIndex++]);
			}
			else {
				// we nedd to return first chunk of next file item
				if ( nextItem.getType().equals(U5Item.FILE_TYPE)) {
					item = getItemContent(allItems[allIndex]);
				}
				else {
					item = null;
				}

			}
		}
		else {
			allItems = null;
			allIndex = 0;
			item = null;
		}
		return item;
	}
	/**
	 * The test is strictly less-than, so an item that would exactly fill the message counts as not
	 * fitting. On a fit, the whole remaining size is charged to the message and allowedSize is
	 * raised to at least that size. On a miss, allowedSize becomes the room left and the message
	 * size stays unchanged. In both cases setAllowedSize marks the item split.
	 */
	private boolean willMessageFit(U5Item u5Item) { 


		// check if item will full into Current Message
		if (getCurrentMessageSize()+u5Item.getRemainingSize() < mConfig.getDeviceConfig().getMaxMsgSize()) {

			setCurrentMessageSize(getCurrentMessageSize()+u5Item.getRemainingSize());
		
				if ( u5Item.getAllowedSize() < u5Item.getRemainingSize())
					u5Item.setAllowedSize( (u5Item.getRemainingSize() ));
		
			return true;
		}


			u5Item.setAllowedSize(mConfig.getDeviceConfig().getMaxMsgSize() - getCurrentMessageSize());
		

		return false;
	}
	/**
	 * Same steps as getNextItem, over newItems and newIndex.
	 */
	public U5Item getNextNewItem() throws InvalidSyncMLException {

		if ( getCurrentMessageSize() > mConfig.getDeviceConfig().getMaxMsgSize()) return null;


		U5Item item = null;
		if (newItems == null){ // No more items to be send return null
			return item;
		}

		if (newIndex < newItems.length) {

			U5Item nextItem = newItems[newIndex];

			if ( willMessageFit(nextItem)){
				item = getItemContent(newItems[newIndex++]);
			}
			else {
				// we nedd to return first chunk of next file item
				if ( nextItem.getType().equals(U5Item.FILE_TYPE)) {
					item = getItemContent(newItems[newIndex]);
				}
				else {
					item = null;
				}

			}

		}

		else {
			newItems = null;
			newIndex = 0;
			item = null;
		}
		return item;
	}

	/**
	 * Same steps as getNextItem, over updItems and updIndex.
	 */
	public U5Item getNextUpdatedItem() throws InvalidSyncMLException{
		if ( getCurrentMessageSize() > mConfig.getDeviceConfig().getMaxMsgSize()) return null;


		U5Item item = null;
		if (updItems == null){ // No more items to be send return null
			return item;
		}

		if (updIndex < updItems.length) { 

			U5Item nextItem = updItems[updIndex];

			if ( willMessageFit(nextItem)){
				item = getItemContent(updItems[updIndex++]);
			}
			else {
				// we nedd to return first chunk of next file item
				if ( nextItem.getType().equals(U5Item.FILE_TYPE)) {
					item = getItemContent(updItems[updIndex]);
				}
				else {
					item = null;
				}

			}
		}
		else {
			updItems = null;
			updIndex = 0;

			item = null;
		}
		return item;
	}

	/**
	 * Deletes skip both the fit check and the hash-manager lookup: the list entry is returned as
	 * it is, and the message size is not charged.
	 */
	public U5Item getNextDeletedItem() throws InvalidSyncMLException {

		if ( getCurrentMessageSize() > mConfig.getDeviceConfig().getMaxMsgSize()) return null;


		U5Item item = null;
		if (delItems == null){ // No more items to be send return null
			return item;
		}

		if (delIndex < delItems.length ) {
			item = delItems[delIndex++];
		}
		else {
			delItems = null;
			delIndex = 0;
		}

		return item;
	}

	public void setItemStatus(String id, int status) throws InvalidSyncMLException{


	}


	public int getClientItemsNumber() {
		return clientItemsNumber;
	}

	public int getClientAddNumber(){ 	
		return clientAddItemsNumber;
	}

	public int getClientReplaceNumber(){ 	
		return clientReplaceItemsNumber;
	}

	public int getClientDeleteNumber(){ 	
		return clientDeleteItemsNumber;
	}

	public int getServerItemsNumber() {
		return serverItemsNumber;
	}
	public void setServerItemsNumber(int serverItemsNumber) {
		this.serverItemsNumber = serverItemsNumber;
	}

	/**
	 * Resends the whole item: the remaining size goes back to the full size, and the index steps
	 * back one. The slot before the index is overwritten with this item, whatever was there. Modes
	 * 201 and 203 rewind allItems; every other mode rewinds the list that matches the item's state.
	 * Nothing happens if the index is already 0 or the id is unknown.
	 */
	public void resendItem(String oid) {

		U5Item item = mHashMgr.getItem(oid);

		if (item != null) {
			item.setRemainingSize(item.getSize());

			if (syncMode == 201 || syncMode == 203) {

				if (allIndex > 0) {
					allItems[--allIndex] = item;
				}
			}
			else 
			{
				switch(item.getCurrentState()) {
				case U5Item.STATE_DELETED:				
					if (delIndex > 0) {
						delItems[--delIndex] = item;
					}
					break;
				case U5Item.STATE_NEW:
					if (newIndex > 0) {
						newItems[--newIndex] = item;
					}
					break;
				case U5Item.STATE_UPDATED:

					if (updIndex > 0) {
						updItems[--updIndex] = item; 
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Passes the chunk event to the stored item with this id, and an unknown id is ignored;
	 * lastChunkNotReceived below works the same way.
	 */
	public void chunkReceived(String oid) {

		U5Item item = mHashMgr.getItem(oid);
		if (item != null)
			item.chunkReceived();

	}
	public void lastChunkNotReceived(String oid)
	{
		U5Item item = mHashMgr.getItem(oid);
		if (item != null)
			item.lastChunkNotReceived();
	}

	public void dataReceived(String oid, int length ) {

	}

	public long getLastAnchor() {
		return mConfig.getSyncConfig().getLastAnchor();		  	
	}

	public void setLastAnchor(long lastAnchor) {
		mConfig.getSyncConfig().setLastAnchor(lastAnchor);
	}

	public long getNextAnchor() {
		return mConfig.getSyncConfig().getNextAnchor();		  
	}

	public void setNextAnchor(long nextAnchor) {
		mConfig.getSyncConfig().setNextAnchor(nextAnchor);
	}

	/**
	 * The order matters. Counts are zeroed, mode 205 wipes the source's items, cancellation is
	 * checked, and only then does the subclass load items and the lists get built. An unknown mode
	 * throws after all of those steps and keeps the previous syncMode, because the field is set
	 * last.
	 */
	public void beginSync(int syncMode) 
	throws InvalidSyncMLException,CancelSyncException {
		
		ULog.infoLog("SYNC Started");
		ULog.debugLog("Total mem Before gc:"+Runtime.getRuntime().totalMemory());
		ULog.debugLog("Free mem before gc:"+Runtime.getRuntime().freeMemory());
		System.gc();
		ULog.debugLog("Total mem After gc:"+Runtime.getRuntime().totalMemory());
		ULog.debugLog("Free mem After gc:"+Runtime.getRuntime().freeMemory());
		
		ResetItemCount();
		if ( syncMode == 205) 
			deleteAllItems();
		if (mSync.isSyncCancelled()) {
			
			throw new CancelSyncException("Sync Cancelled");
		}
		
		RetrieveAllItems();

		switch(syncMode) {
		case 201:
		case 203:
			// Only allItems is built in this branch. The add, replace and delete counts come from
			// whatever the other three lists hold at this point, which is null after endSync or
			// the constructor.
			initAllItems();
			allIndex = 0;

			clientItemsNumber = ((allItems != null) ? allItems.length : 0);
			
			clientAddItemsNumber = ((newItems != null) ? newItems.length : 0);
			clientReplaceItemsNumber = ((updItems != null) ? updItems.length : 0);
			clientDeleteItemsNumber = ((delItems != null) ? delItems.length : 0);
			
			//For Progress.
			maxProgress=(clientItemsNumber*100)/40;
			currentProgress=(maxProgress*30)/100;
			
			break;
		case 202:
		case 200:
			initNewItems();
			initUpdItems();
			initDelItems();
			delIndex = 0;
			updIndex = 0;
			newIndex = 0;



			clientAddItemsNumber = ((newItems != null) ? newItems.length : 0);
			clientReplaceItemsNumber = ((updItems != null) ? updItems.length : 0);
			clientDeleteItemsNumber = ((delItems != null) ? delItems.length : 0);
			clientItemsNumber = clientAddItemsNumber + clientReplaceItemsNumber + clientDeleteItemsNumber;
			
			//For Progress.
			maxProgress=(clientItemsNumber*100)/40;
			currentProgress=(maxProgress*30)/100;
			
			break;

		// Modes 204 and 205 send nothing from the client, so all lists are cleared and all counts
		// set to 0.
		case 204:
			newItems = null;
			updItems = null;
			delItems = null;
			delIndex = 0;
			updIndex = 0;
			newIndex = 0;

			clientItemsNumber = 0;
			clientAddItemsNumber = 0;
			clientReplaceItemsNumber = 0;
			clientDeleteItemsNumber = 0;

			break;

		case 205: 
			newItems = null;
			updItems = null;
			delItems = null;
			delIndex = 0;
			updIndex = 0;
			newIndex = 0;

			clientItemsNumber = 0;
			clientAddItemsNumber = 0;
			clientReplaceItemsNumber = 0;
			clientDeleteItemsNumber = 0;

			break;

		default:
			throw new InvalidSyncMLException();	 	
		}

		this.syncMode = syncMode;

	}

	/**
	 * Afterwards every getNext* call returns null until beginSync runs again; the end time is in
	 * milliseconds since the epoch.
	 */
	public void endSync() throws InvalidSyncMLException{

		delItems = null;
		updItems = null;
		newItems = null;
		allItems = null;

		delIndex = 0;
		updIndex = 0;
		newIndex = 0;
		allIndex = 0;
		setEndSyncTime(System.currentTimeMillis());


	}



	public int getStatus() {
		return globalStatus;
	}

	protected void initAllItems() throws InvalidSyncMLException {
		allItems = mHashMgr.getAllItemsList();	
	}

	protected void initNewItems() throws InvalidSyncMLException {
		newItems = mHashMgr.getNewItemsList();			
	}

	protected void initUpdItems() throws InvalidSyncMLException {
		updItems = mHashMgr.getUpdItemsList();			
	}

	protected void initDelItems() throws InvalidSyncMLException {
		delItems = mHashMgr.getDelItemsList();			
	}

	/**
	 * The argument only supplies the id; the result is whatever mHashMgr holds under that id.
	 */
	protected U5Item getItemContent(U5Item item) 
	throws InvalidSyncMLException {
		// fetch the stored item by its id
		return mHashMgr.getItem(item.getId());		
	}

	
	//Progress
	public int currentProgress=0;
	/**
	 * Only the constructor and beginSync write these, and they are public, so outside code reads
	 * them directly.
	 */
	public int maxProgress=0;

};
