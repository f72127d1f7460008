package in.umobile.kepplr.j2me;

import in.umobile.u5.ds.DSSyncSource;
import in.umobile.u5.ds.U5Item;
import in.umobile.u5.exceptions.InvalidSyncMLException;
import in.umobile.u5.usync.U5Event;
import in.umobile.u5.utils.CancelSync;
import in.umobile.u5.utils.StringUtil;
import in.umobile.u5.utils.log.ULog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.pim.Event;
import javax.microedition.pim.EventList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;

// data synchronization object for the device calendar events, on Kepplr's DSSyncSource

public class UEventsSyncSourceJ2ME extends DSSyncSource {

	/**
	 * The list is opened in beginSync, closed and set to null in endSync, and reopened on demand
	 * by deleteItem, RetrieveAllItems, findEvent and persist whenever it is null.
	 */
	PIM mPIMInstance;
	EventList mEventList;

	public UEventsSyncSourceJ2ME() {
		super(new CancelSync());
	}

	/**
	 * If opening the event list throws, the exception is only printed and super.beginSync is not
	 * reached.
	 */
	public void beginSync(int syncMode) throws InvalidSyncMLException {
		try {
			mPIMInstance = PIM.getInstance();
			mEventList = (EventList) mPIMInstance.openPIMList(PIM.EVENT_LIST,	PIM.READ_WRITE);
			super.beginSync(syncMode);
		} catch (PIMException e) {
			e.printStackTrace();
			// Without the list there is nothing to sync from, so the sync stops here.
			throw new InvalidSyncMLException();
		}
	}

	public void endSync() throws InvalidSyncMLException {
		try {
			if (mEventList != null)
				mEventList.close();
		} catch (PIMException e) {
			e.printStackTrace();
		}
		// super.endSync runs even when closing the list throws.
		mEventList=null;
		super.endSync();
	}


	/**
	 * Adds an item to the data source, item by item
	 */
	public String addItem(U5Item item) throws InvalidSyncMLException {
		ULog.infoLog("New item " + item.getId() + " from server.");

		// cannot update item if one-way from client sync (203 / 202)
		if (syncMode == 203
				|| syncMode == 202) {
			ULog.errorLog("Server is trying to update items for a one way sync! (syncMode: "
					+ syncMode + ")");
			// Update for slow/refresh sync from client only
			return null;
		}
		String itemKey = null;
		if (item != null) {
			//update the usync-item fields with data from the platformitem.
			U5Event ue = new U5Event();
			// The content bytes are decoded with the platform default charset.
			try {
				ue.parse(new String (item.getContent(), "UTF-8"));
			} catch (java.io.UnsupportedEncodingException uee) {
				ue.parse(new String (item.getContent()));
				ULog.errorLog("UTF-8 Encoding exception");
			}
			ue.setId(item.getId());
			// persist replaces the id with the UID the device assigned, or with null when no field
			// could be written, so the id is read back afterwards.
			persist(ue);
			itemKey= ue.getId();
			// Only events that were committed to the device enter the hash manager.
			if(itemKey!=null) {
				mHashMgr.insert(ue);
				ULog.infoLog("Added Event with ID:"+ue.getId());
			}
			else
				ULog.infoLog("Error Adding  "+ue.getId());
		}
		// Counted even when the item could not be added.
		m_NumItemsAdded++;
		return itemKey;
	}

	/**
	 * Updates an item in the device data source
	 */
	public int updateItem(U5Item item) throws InvalidSyncMLException {
		ULog.infoLog("Updated item " + item.getId() + " from server.");

		// cannot update item if one-way from client sync (203 / 202)
		if (syncMode == 203
				|| syncMode == 202) {
			// Update for slow/refresh sync from client only
			return ERROR;
		}
		// persist looks the event up by id and rewrites it, so an update goes through the add path
		// and is counted in both m_NumItemsAdded and m_NumItemsUpdated. An event that could not be
		// stored gives 500.
		if (addItem(item) == null)
			return ERROR;
		m_NumItemsUpdated++;
		return SUCCESS;
	}

	/**
	 * Deletes an item in the device data source
	 */
	public int deleteItem(String targetId) throws InvalidSyncMLException {
		ULog.infoLog("Delete from server for item " + targetId);

		// cannot update item if one-way from client sync (203 / 202)
		if (syncMode == 203
				|| syncMode == 202) {
			// Update for slow/refresh sync from client only
			return ERROR;
		}

		// Returns 200 whether or not a matching event exists or the PIM call fails, and the delete
		// counter is incremented in every case.
		try {
			mPIMInstance = PIM.getInstance();

			if (mEventList == null) {
				mEventList = (EventList) PIM.getInstance().openPIMList(PIM.EVENT_LIST,	PIM.READ_WRITE);
			}
			Event event=null;
			Event match = findEvent(targetId);
			if(match!=null) {
				event=match;
				mEventList.removeEvent(event);
				mHashMgr.deleteItem(targetId);
				ULog.infoLog("Deleted Event with the id :"+targetId);
			}
		} catch (PIMException e) {
			e.printStackTrace();
			ULog.errorLog(e.getMessage());
		}
		m_NumItemsDeleted++;
		return SUCCESS;
	}

	/** Serializes an event to a string in the first supported format */
	public String exportvCal(Event theEvent)
	{
		ByteArrayOutputStream vCal = new ByteArrayOutputStream();

		//get the supported serial formats for events
		String supportedVersions[] = 	PIM.getInstance().supportedSerialFormats(PIM.EVENT_LIST);
		//write the event into the stream
		try {
			// Uses the first serial format the platform reports; if writing fails, the text
			// written so far (possibly empty) is returned.
			PIM.getInstance().toSerialFormat(theEvent, vCal, "UTF-8",supportedVersions[0] );
			return new String(vCal.toByteArray(), "UTF-8");
		}catch (PIMException pime)
		{
			ULog.errorLog(pime.getMessage());
		}catch (IOException ioe)
		{
			ULog.errorLog(ioe.getMessage());
		}
		return vCal.toString();
	}

	public void RetrieveAllItems() {
		// Starts from an empty table so that only events now on the device are listed.
		mHashMgr.reset();
		int i=0;
		try {
			if (mEventList == null) {
				mPIMInstance = PIM.getInstance();
				mEventList = (EventList) mPIMInstance.openPIMList(PIM.EVENT_LIST,	PIM.READ_WRITE);
			}
			Enumeration items = mEventList.items();
			while (items.hasMoreElements()) {
				i++;
				Event event = (Event) items.nextElement();
				U5Event ue = new U5Event();
				String vCal=exportvCal(event);
				ue.parse(vCal);

				// The item key is the first UID value of the device event.
				ue.setId(event.getString(Event.UID,0));

				ULog.debugLog("ID: "+ue.getId());


				ue.setContent(vCal.getBytes("UTF-8"));
				mHashMgr.insert(ue);
			}
			ULog.infoLog("Retrieved "+i+ " Events");
		}
		catch(Exception e)
		{
			ULog.errorLog(e.getMessage());
			// A list that could not be read would have every stored key marked deleted, so the
			// sync of this source stops here.
			throw new RuntimeException(e.getMessage());
		}
		updateStatus(state2Persist);
	}

	public Event findEvent(String itemId) throws PIMException {
		if (mEventList == null) {
			mPIMInstance = PIM.getInstance();
			mEventList = (EventList) mPIMInstance.openPIMList(PIM.EVENT_LIST,	PIM.READ_WRITE);
		}

		Enumeration items = mEventList.items();
		while (items.hasMoreElements()) {
			Event event = (Event) items.nextElement();
			if (event.getString(Event.UID, 0).equals(itemId))
				return event;
		}
		return null;
	}

	private void cleanupEvent(Event event){
		ULog.debugLog("Cleaning up  Event First");
		// Every value of each listed field is removed so that updateEvent can add fresh values
		// without duplicates.
		int[] fields={Event.LOCATION,Event.NOTE,Event.SUMMARY,Event.END,Event.REVISION,Event.START,Event.ALARM,Event.CLASS};
		for(int i=0;i<fields.length;i++){
			try {
				if(mEventList.isSupportedField(fields[i]))
				{
					// The count is taken before the loop and index 0 is always removed, because
					// the remaining values shift down after each removal.
					int alarmValues=event.countValues(fields[i]);
					for(int jf=0;jf<alarmValues;jf++){
						event.removeValue(fields[i],0);
						ULog.debugLog("Removed Field  : "+fields[i]+ " index : "+jf);
					}
				}}catch(Exception pime){
					ULog.errorLog("Field is Read Only : "+fields[i]);
				}
		}

	}

	private boolean updateEvent(Event event, U5Event ue ) {
		boolean isSupported = false;
		//get all the fields from the parsed event.
		String location=ue.getLOCATION();
		String summary=ue.getSUMMARY();
		String note=ue.getNOTE();
		long revision =ue.getREVISION();
		int alarm=ue.getALARM();
		long endTime=ue.getEND();
		long startTime=ue.getSTART();
		int eventClass=ue.getCLASS();
		ULog.infoLog("Updating Event  "+ ue.getId());
		// Text fields are added only when non-empty, CLASS only when nonzero, and dates and ALARM
		// whenever the list supports them, even when zero.
		if (mEventList.isSupportedField(Event.LOCATION) && !StringUtil.isNullOrEmpty(location)) {
			isSupported = true;
			event.addString(Event.LOCATION, Event.ATTR_NONE, location);
		}
		if (mEventList.isSupportedField(Event.SUMMARY) && !StringUtil.isNullOrEmpty(summary)) {
			isSupported = true;
			event.addString(Event.SUMMARY, Event.ATTR_NONE, summary);
		}
		if (mEventList.isSupportedField(Event.NOTE) && !StringUtil.isNullOrEmpty(note)) {
			isSupported = true;
			event.addString(Event.NOTE, Event.ATTR_NONE, note);
		}
		if (mEventList.isSupportedField(Event.REVISION)) {
			isSupported = true;
			event.addDate(Event.REVISION, Event.ATTR_NONE, revision);
		}
		if (mEventList.isSupportedField(Event.START)) {
			isSupported = true;
			event.addDate(Event.START, Event.ATTR_NONE, startTime);
		}
		if (mEventList.isSupportedField(Event.END)) {
			isSupported = true;
			event.addDate(Event.END, Event.ATTR_NONE, endTime);
		}
		if (mEventList.isSupportedField(Event.ALARM)) {
			isSupported = true;
			event.addInt(Event.ALARM, Event.ATTR_NONE, alarm);
		}
		if (mEventList.isSupportedField(Event.CLASS) && eventClass!=0) {
			isSupported = true;
			event.addInt(Event.CLASS, Event.ATTR_NONE, eventClass);
		}
		// A false result makes persist skip the commit.
		return isSupported;
	}

	private void persist(U5Event ue){
		String itemId=ue.getId(); Event event=null;
		try {
			if (mEventList == null) {
				mEventList = (EventList) PIM.getInstance().openPIMList(PIM.EVENT_LIST, PIM.READ_WRITE);
			}
			if(itemId!=null){
				event =findEvent(itemId);
				//existing event: clear its fields before rewriting them
				cleanupEvent(event);
			}
			if(event==null)
				//no matching event on the device, create a new one
				event = mEventList.createEvent();
			//update the event parameter parsed _from vevent object
			if(updateEvent(event, ue)) {
				// The UID is read only after commit, so a newly created event reports the id its
				// list assigned.
				event.commit();
				String keyAdded=event.getString(Event.UID, 0);
				ULog.debugLog("After Commit"+ keyAdded);
				ue.setId(keyAdded);
			} else
				ue.setId(null);
		} catch (PIMException e) {
			ULog.errorLog(e.getMessage());
			ue.setId(null);
		}catch(Exception e){
			ULog.errorLog(e.getMessage());
			ue.setId(null);
		}
	}

	/**
	 * After a sync session - updates the hashtable with status of the
	 * events
	 */
	public void updateStatus(String keys){
		//get the status from the string and persist
		ULog.debugLog("Persisted Keys "+keys);
		// Items with a timestamp later than the last anchor are marked as updated.
		long lastSyncTime=getConfig().getSyncConfig().getLastAnchor();
		// Keys are separated by ':', the same separator getState2Persist uses, so a key must not
		// contain ':'.
		String keyList[] = StringUtil.split(keys, ':');
		for(int keyItr=0;keyItr<keyList.length;keyItr++)
		{
			//search for the keyList in the item lists.
			String key=keyList[keyItr];
			// Skips empty segments, for example from an empty persisted string.
			if(key.length()>0)
				if(!mHashMgr.isKeyPresent(key))
				{   //ITEM NOT FOUND
					ULog.debugLog("Key not found "+key);
					// A key that was persisted but is no longer on the device comes back as a
					// placeholder marked 'D'.
					U5Event item=new U5Event();
					item.setId(key);
					item.setCurrentState(U5Item.STATE_DELETED);
					mHashMgr.insert(item);
				}
				else
				{
					U5Event item=(U5Event)mHashMgr.getItem(key);
					long timeStamp=item.getTimeStamp();
					ULog.debugLog("Item found with time: "+timeStamp +" lastSyncTime :"+lastSyncTime);
					//found process further
					mHashMgr.deleteItem(key);

					//changed since the last sync: mark as updated, otherwise ok
					if(timeStamp>lastSyncTime)
						item.setCurrentState(U5Item.STATE_UPDATED);
					else
						item.setCurrentState(U5Item.STATE_UNDEF);
					mHashMgr.insert(item);
				}
		}
	}

	public String getState2Persist(){
		String persistStatus="";
		// Items marked 'D' are dropped first so they are not persisted again.
		mHashMgr.removeDeletedItems();
		// Keys follow Hashtable enumeration order, and an empty table gives "". For keys a and b
		// the result is "a:b" or "b:a".
		Enumeration keys=mHashMgr.getHashTable().keys();
		while(keys.hasMoreElements()){
			String key=(String)keys.nextElement();
			//add the key to the persist String.
			if(persistStatus.length()==0)
				persistStatus=key;
			else persistStatus=persistStatus+':'+key;
		}
		return persistStatus;
	}

	public void deleteAllItems() {
	}
}
