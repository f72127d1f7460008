package in.umobile.u5.ds;

import in.umobile.u5.exceptions.InvalidSyncMLException;
import in.umobile.u5.utils.log.ULog;

/**
 * Base for one synced data store: the subclass fills mHashMgr in RetrieveAllItems, and the engine
 * drains the lists below one message at a time.
 */
public abstract class DSSyncSource {

	
	/**
	 * The subclass fills this through RetrieveAllItems, which beginSync calls before building any
	 * list.
	 */
	public HashManager mHashMgr;

	DSConfig mConfig;

	// Sync mode of the current session, set by beginSync
	protected int syncMode;

	// These will contain connector data to pass to the engine
	public U5Item[] allItems;

	public U5Item[] newItems;

	public U5Item[] updItems;

	public U5Item[] delItems;
	
	/**
	 * Each index marks the next unsent entry of its list; an index advances only when its item
	 * fits in the current message.
	 */
	public int allIndex;

	public int newIndex;

	public int updIndex;

	public int delIndex;
	
	/**
	 * These counts stay -1 until beginSync sets them.
	 */
	private int clientItemsNumber;

	private int serverItemsNumber;

	private int clientAddItemsNumber;

	private int clientReplaceItemsNumber;

	private int clientDeleteItemsNumber;

	// Result status of the sync
	protected int globalStatus;
	
	/**
	 * 200 and 500 as in the HTTP status codes.
	 */
	public static final int SUCCESS = 200;
	public static final int ERROR = 500;
	
	protected int m_NumItemsAdded = 0;
	protected int m_NumItemsDeleted = 0;
	protected int m_NumItemsUpdated = 0;
	
	/**
	 * Running byte total of the message being built; willMessageFit checks it against the device
	 * maximum, and resetCurrentMessageSize starts a new message.
	 */
	protected long m_CurrentMessageSize = 0;

	protected long mEndSyncTime = 0;
	
	public long getEndSyncTime() {
		return mEndSyncTime;
	}

	public void setEndSyncTime(long endSyncTime) {
		this.mEndSyncTime = endSyncTime;
	}
  
  public long getCurrentMessageSize() {
		return m_CurrentMessageSize;
	}

	public void setCurrentMessageSize(long value) {
		this.m_CurrentMessageSize = value;
	}

   public void resetCurrentMessageSize() {
		this.m_CurrentMessageSize = 0;
	}
   public void addToMessageSize(int value) {
   		this.m_CurrentMessageSize = this.m_CurrentMessageSize + value;
   }
	protected void ResetItemCount() {
		m_NumItemsAdded = 0;
		m_NumItemsDeleted = 0;
		m_NumItemsUpdated = 0;
	}
	
	public int getNumItemsAdded () {
		return m_NumItemsAdded;
	}
	public void setNumItemsAdded (int value) {
		this.m_NumItemsAdded = value;
	}
	public int getNumItemsDeleted () {
		return m_NumItemsDeleted;
	}
	public void setNumItemsDeleted (int value) {
		this.m_NumItemsDeleted = value;
	}
	public int getNumItemsUpdated () {
		return m_NumItemsUpdated;
	}
	public void setNumItemsUpdated (int value) {
		this.m_NumItemsUpdated = value;
	}
	public void setConfig(DSConfig config) {
		mConfig = config;
	}
	
	public  DSConfig getConfig() {
		return mConfig;
	}
	
	public String getSourceUri() {
		return mConfig.getSyncConfig().getRemoteUri();
	}
	
	public String getType() {
		return mConfig.getSyncConfig().getType();
	}
	
	public String getEncoding() {
		return mConfig.getSyncConfig().getEncoding();
	}
	/**
	 * This reads the configured mode, while isDone and the list handling use the syncMode field
	 * set by beginSync; the two can differ.
	 */
	public int getSyncMode() {
		return mConfig.getSyncConfig().getSyncMode();
	}
	public void setSyncMode(int mode) {
		mConfig.getSyncConfig().setSyncMode(mode);
	}
	
	public String state2Persist;
	
	public void setState2Persist(String name){
		state2Persist = name;
	}
	public abstract String getState2Persist();
	
	public DSSyncSource() {
		mHashMgr = new HashManager();
		SyncConfig sConfig = new SyncConfig();
		DeviceConfig dConfig = new DeviceConfig();
		mConfig = new DSConfig(dConfig,sConfig);
		
		syncMode = 0;

		allItems = null;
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
	}
	 
	/*
	 * This method has to be implemented by the application.
	 * Typically you can derive the behaviour of this method based on the source
	 * implementation by checking the source item using the itemID contained in the item.
	 */
	public abstract String addItem(U5Item item) throws InvalidSyncMLException;
	
	/*
	 * This method has to be implemented by the application.
	 * Typically you can derive the behaviour of this method based on the source
	 * implementation by checking the source item using the itemID contained in the item.
	 */
	public abstract int updateItem(U5Item item) throws InvalidSyncMLException;
	
	
	/*
	 * This method has to be implemented by the application.
	 * Typically you can derive the behaviour of this method based on the source
	 * implementation by checking the source item using the itemID contained in the item.
	 */
	public abstract int deleteItem(String itemId) throws InvalidSyncMLException;
	

	/*
	 * This method returns true if all items in the lists are consumed,
	 * false otherwise.
	 */
	public boolean isDone() {	
		// Any mode other than 200 to 203 always counts as done.
		boolean done = true;
		switch(syncMode)
		{
			case 201: 
				case 203:
				{
					if ((allItems != null) && 
					    (allIndex < allItems.length)) {					
						done = false;
					}
					break;
				}
			case 200: 
			case 202:
				{					
					// For 200 and 202 this reports unfinished while any of the three lists still
					// has entries left; a list that was used up and cleared counts as done.
					if ((newItems != null && newIndex < newItems.length)
							|| (updItems != null && updIndex < updItems.length)
							|| (delItems != null && delIndex < delItems.length)) {
						done = false;
					}
					break;
				}
			default:
					break;
		}
		return done;
	}
	
	
	/*
	 * This method returns a reference to the next item (consuming the list
	 * allItems).
	 * When there are no items to consume, this method returns null.
	 */
	public U5Item getNextItem() throws InvalidSyncMLException {
		if (allItems == null) {
			return null;
		}
		
		// An item that fits is returned and the index moves on. A file that does not fit is
		// returned without advancing, with its allowed size set, so it is offered again for the
		// next chunk. Any other item that does not fit returns null and waits for the next
		// message.
		if (allIndex < allItems.length) {
			
			U5Item item = allItems[allIndex];
			if (willMessageFit(item)) {					
				return getItemContent(allItems[allIndex++]);
			} else if (item.getType().equals(U5Item.FILE_TYPE)) {
				return getItemContent(allItems[allIndex]);
			} else {
				return null;
			}
		}
		// Clearing the list at the end makes isDone report done for modes 201 and 203.
		allItems = null;
		allIndex = 0;
		return null;
	}

	/*
	 * This method returns a reference to the next NEW item (consuming the list
	 * newItems).
	 * When there are no items to consume, this method returns null.
	 */
	public U5Item getNextNewItem() throws InvalidSyncMLException {
		if (newItems == null) {
			return null;
		}
		
		if (newIndex < newItems.length) {
			U5Item item = newItems[newIndex];
			if (willMessageFit(item)) {					
				return getItemContent(newItems[newIndex++]);
			} else if (item.getType().equals(U5Item.FILE_TYPE)) {
				return getItemContent(newItems[newIndex]);
			} else {
				return null;
			}
		}
		newItems = null;
		newIndex = 0;
		return null;
	}
	

	/*
	 * This method returns a reference to the next UPDATED item (consuming
	 * the list updItems).
	 * When there are no items to consume, this method returns null.
	 */
	public U5Item getNextUpdatedItem() throws InvalidSyncMLException {
		if (updItems == null) {
			return null;
		}
		
		if (updIndex < updItems.length) {
			U5Item item = updItems[updIndex];
			if (willMessageFit(item)) {					
				return getItemContent(updItems[updIndex++]);
			} else if (item.getType().equals(U5Item.FILE_TYPE)) {
				return getItemContent(updItems[updIndex]);
			} else {
				return null;
			}
		}
		updItems = null;
		updIndex = 0;
		
		return null;
	}
	/*
	 * This method returns a reference to the next DELETED item (consuming
	 * the list delItems).
	 * When there are no items to consume, this method returns null.
	 */
	public U5Item getNextDeletedItem() throws InvalidSyncMLException {
		if (delItems == null) {
			return null;
		}
		
		// Deletions carry only an id, so they skip the size check and the content lookup.
		if (delIndex < delItems.length) {
			return delItems[delIndex++];
		}
		delItems = null;
		delIndex = 0;
		return null;
	}
	/*
	 * Hook for the status of the item with the given ID; does nothing by default.
	 */
	public void setItemStatus(String id, int status) throws InvalidSyncMLException {
	}
	
	public int getClientItemsNumber() {
		return clientItemsNumber;
	}
	public int getClientAddNumber() {
		return clientAddItemsNumber;
	}
	public int getClientReplaceNumber() {
		return clientReplaceItemsNumber;
	}
	public int getClientDeleteNumber() {
		return clientDeleteItemsNumber;
	}
	public int getServerItemsNumber() {
		return serverItemsNumber;
	}
	public  void setServerItemsNumber(int serverItemsNumber) {
		this.serverItemsNumber = serverItemsNumber;
	}
	public void dataReceived(String data, int type) {
	}
	
	public long getLastAnchor() {
		return mConfig.getSyncConfig().getLastAnchor();
	}
	public void setLastAnchor(long anchor) {
		mConfig.getSyncConfig().setLastAnchor(anchor);
	}
	public long getNextAnchor() {
		return mConfig.getSyncConfig().getNextAnchor();
	}
	public void setNextAnchor(long anchor) {
		mConfig.getSyncConfig().setNextAnchor(anchor);
	}
	
	
	/*
	 * This method is called when a SYNC alert (to start a synchronization)
	 * is received from the server.
	 * According to the sync mode, the lists are initialized as follows:
	 * - 200, 202:
	 *   delItems = items marked D
	 *   newItems = items marked N
	 *   updItems = items marked U
	 * - 201, 203:
	 *   allItems = all items not marked D
	 * - 204, 205:
	 *   delItems, newItems and updItems = null
	 * Any other mode throws InvalidSyncMLException.
	 */
	public void beginSync(int type) throws InvalidSyncMLException {
		ULog.infoLog("SYNC Started");

		// The item lists below can be large, so memory is reclaimed first.
		System.gc();

		ResetItemCount();
		// The hash table must be refilled before the lists are built from it.
		RetrieveAllItems();

		switch(type)
		{
			case 200: 
			case 202:
				{
					initNewItems();
					initUpdItems();
					initDelItems();
					delIndex = 0;
					updIndex = 0;
					newIndex = 0;
					clientAddItemsNumber = (newItems != null) ? newItems.length : 0;
					clientReplaceItemsNumber = (updItems != null) ? updItems.length : 0;
					clientDeleteItemsNumber = (delItems != null) ? delItems.length : 0;
					// For example, 3 new, 2 updated and 1 deleted give a total of 6.
					clientItemsNumber = clientAddItemsNumber + clientReplaceItemsNumber + clientDeleteItemsNumber;
					break;
				}
			case 201: 
			case 203:
				{
					initAllItems();
					allIndex = 0;
					clientItemsNumber = (allItems != null) ? allItems.length : 0;
					// These three lists are not rebuilt in this mode, so the counts reflect
					// whatever lists were last set.
					clientAddItemsNumber = (newItems != null) ? newItems.length : 0;
					clientReplaceItemsNumber = (updItems != null) ? updItems.length : 0;
					clientDeleteItemsNumber = (delItems != null) ? delItems.length : 0;
					break;
				}
			case 204:
			{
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
		    }
			case 205:
			{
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
		    }
			default:
					// The mode is stored only after the switch, so an unknown type keeps the
					// earlier mode.
					throw new InvalidSyncMLException();
		}
		syncMode = type;
 	}
	
	/*
	 * This method is called at the end of the current synchronization session.
	 */
	public void	endSync() throws InvalidSyncMLException {
		// The item counts and the mode are kept until the next beginSync.
		delItems = null;
		updItems = null;
		newItems = null;
		allItems = null;
		
		delIndex = 0;
		updIndex = 0;
		newIndex = 0;
		allIndex = 0;
		this.setEndSyncTime(System.currentTimeMillis());
 	} 
	
	
	public int getStatus() {
		return globalStatus;

	}

	protected void initAllItems() throws InvalidSyncMLException {
		// This is null when every stored item is marked deleted; the other three lists are empty
		// arrays, never null.
		this.allItems = mHashMgr.getAllItemsList();
	}
	
	protected void initNewItems() throws InvalidSyncMLException {
    	this.newItems = mHashMgr.getNewItemsList();

	}

	protected void initUpdItems() throws InvalidSyncMLException {
		this.updItems = mHashMgr.getUpdItemsList();
	}

	protected void initDelItems() throws InvalidSyncMLException {
		this.delItems = mHashMgr.getDelItemsList();
	}
	/*
	 * Returns the stored item with the same id, including its content.
	 */
	protected U5Item getItemContent(U5Item item) throws InvalidSyncMLException {
		
		// Returns the stored object with that id, or null if the id is null, empty or not stored.
		return mHashMgr.getItem(item.getId());
	}
	
	public abstract void RetrieveAllItems();

	/**
	 * The test adds the remaining size, and on success the running total grows by that size.
	 * For example, with a maximum of 16384, 15000 used and 2000 remaining, the item does not fit,
	 * and its allowed size becomes 1384, which also marks it split.
	 */
	private boolean willMessageFit(U5Item item) {
		if(((this.getCurrentMessageSize() + item.getRemainingSize())) < this.mConfig.getDeviceConfig().getMaxMsgSize()) {
			this.setCurrentMessageSize(this.getCurrentMessageSize() + item.getRemainingSize());
			return true;
		} else {
			item.setAllowedSize(this.mConfig.getDeviceConfig().getMaxMsgSize() - this.getCurrentMessageSize());
		}
  		
  		return false;
	}
}
