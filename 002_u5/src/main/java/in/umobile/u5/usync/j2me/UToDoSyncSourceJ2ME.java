/*
 * Connects the device's PIM to-do list to the sync engine of DSSyncSource. beginSync opens the
 * list and endSync closes it. deleteItem, RetrieveAllItems, findToDo and persist reopen the list
 * themselves whenever the shared mToDoList field is null. Server items are parsed into U5ToDo,
 * written to the device by persist, and their keys kept in mHashMgr. RetrieveAllItems rebuilds
 * mHashMgr from the device, and updateStatus then compares it with the colon-separated key list
 * saved from the last run (state2Persist), which is the format getState2Persist builds.
 */
package in.umobile.u5.usync.j2me;

import in.umobile.u5.ds.DSSyncSource;
import in.umobile.u5.ds.U5Item;
import in.umobile.u5.exceptions.InvalidSyncMLException;
import in.umobile.u5.usync.U5ToDo;
import in.umobile.u5.utils.StringUtil;
import in.umobile.u5.utils.log.ULog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.ToDo;
import javax.microedition.pim.ToDoList;

public class UToDoSyncSourceJ2ME extends DSSyncSource {

	PIM mPIMInstance;
	ToDoList mToDoList;

	public UToDoSyncSourceJ2ME() {
	}

	/**
	 * The list is opened before super.beginSync so it is ready when items arrive; on a
	 * PIMException super.beginSync is never reached.
	 */
	public void beginSync(int syncMode) throws InvalidSyncMLException {
		try {
			mPIMInstance = PIM.getInstance();
			mToDoList = (ToDoList) mPIMInstance.openPIMList(PIM.TODO_LIST,
					PIM.READ_WRITE);

			super.beginSync(syncMode);
		} catch (PIMException e) {
			e.printStackTrace();
			// Without the list there is nothing to sync from, so the sync stops here.
			throw new InvalidSyncMLException();
		}

	}

	/**
	 * A failed close is only printed; the field is still cleared and super.endSync still runs.
	 */
	public void endSync() throws InvalidSyncMLException {
		try {
			if (mToDoList != null)
				mToDoList.close();
		} catch (PIMException e) {
			e.printStackTrace();
		}
		mToDoList = null;
		super.endSync();
	}

	/**
	 * Returns the device UID the to-do was stored under, or null in a one-way mode or when persist
	 * stored nothing. The added counter grows on every call past the mode check, whether or not
	 * anything was stored.
	 */
	public String addItem(U5Item item) throws InvalidSyncMLException {
		ULog
				.infoLog("New item " + item.getId() + " from server."); //$NON-NLS-1$ //$NON-NLS-2$

		String changedID = null;
		// one way sync modes 203 and 202 accept no changes from the server
		if (syncMode == 203
				|| syncMode == 202) {
			ULog.errorLog("Server is trying to update items for a one way sync! (syncMode: "
					+ syncMode + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
		if (item != null) {
			U5ToDo utd = new U5ToDo();
			try {
				utd.parse(new String(item.getContent(), "UTF-8"));
			} catch (java.io.UnsupportedEncodingException uee) {
				utd.parse(new String(item.getContent()));
				ULog.errorLog("UTF-8 Encoding exception");
			}
			// The server id goes in first because persist uses it to find an existing to-do, then
			// overwrites it with the device UID or null.
			utd.setId(item.getId());
			persist(utd);
			changedID = utd.getId();
			
			// track the key only if the to-do was stored on the device
			if (changedID != null) {
				mHashMgr.insert(utd);
				ULog.infoLog(new StringBuffer().append("Added ToDo with ID:").append(utd.getId()).toString());
			} else {
				ULog.infoLog(new StringBuffer().append("Error Adding  ").append(utd.getId()).toString());
			}
		}

		m_NumItemsAdded++;
		return changedID;
	}

	/**
	 * Goes through addItem, so the to-do is replaced by UID or newly created; each such update
	 * also raises m_NumItemsAdded as well as m_NumItemsUpdated.
	 */
	public int updateItem(U5Item item) throws InvalidSyncMLException {
		ULog.infoLog("Updated item " + item.getId() + " from server."); //$NON-NLS-1$ //$NON-NLS-2$

		// Returns 500 in one-way modes or when the add stored nothing, otherwise 200.
		if (syncMode == 203
				|| syncMode == 202)
			return ERROR;

		// we handle this on an add/replace basis, instead of doing fancy
		// programming.
		if (addItem(item) == null) // TODO: maybe do something more efficient
			return ERROR;
		m_NumItemsUpdated++;

		return SUCCESS;
	}

	/**
	 * This method is called by the protocol stack to delete a to-do. The
	 * server sends us the ID of the to-do that it wants to be deleted.
	 */

	public int deleteItem(String toDoID) throws InvalidSyncMLException {
		ULog.infoLog("Delete from server for item " + toDoID); //$NON-NLS-1$

		if (	syncMode == 203 || 
				syncMode == 202)
			return ERROR;

		try {
			mPIMInstance = PIM.getInstance();
			if(mToDoList == null) {
				mToDoList = (ToDoList) PIM.getInstance().openPIMList(PIM.TODO_LIST,
					PIM.READ_WRITE);
			}
			
			ToDo toDo = null;			
			toDo = findToDo(toDoID);
			// A UID not on the device is skipped, yet SUCCESS is still returned and the deleted
			// counter still grows, as they also are after a caught PIMException.
			if( toDo != null) {
				mToDoList.removeToDo(toDo);
				mHashMgr.deleteItem(toDoID);
				ULog.infoLog(new StringBuffer().append("Deleted ToDo with the id :")
						.append(toDoID).toString());
				
			}
		} catch (PIMException e) {
			e.printStackTrace();
			ULog.errorLog(e.getMessage());
		}

		m_NumItemsDeleted++;
		return SUCCESS;
	}
	
	/**
	 * Uses the first serial format the PIM reports for to-do lists, in UTF-8. After a PIM or IO
	 * failure it returns whatever the stream holds, decoded with the default charset.
	 */
	public String exportvToDo(ToDo toDo) {
		String vToDo = "";
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		String[] supportedFormats = PIM.getInstance().supportedSerialFormats(PIM.TODO_LIST);
		try {
			PIM.getInstance().toSerialFormat(toDo, os, "UTF-8", supportedFormats[0]);
			return new String(os.toByteArray(), "UTF-8");
		} catch (PIMException e) {
			ULog.errorLog(e.getMessage());
		} catch (IOException e) {
			ULog.errorLog(e.getMessage());
		}
		vToDo  = os.toString();
		
		return vToDo;
	}

	/**
	 * Gives mHashMgr one U5ToDo per to-do on the device, keyed by its UID and carrying its
	 * exported text as content. Any exception aborts with a RuntimeException before updateStatus
	 * runs.
	 */
	public void RetrieveAllItems() {
		mHashMgr.reset();
		try {
			int count = 0;
			
			if(mToDoList == null) {
				mPIMInstance = PIM.getInstance();
				mToDoList = (ToDoList) mPIMInstance.openPIMList(PIM.TODO_LIST,
				PIM.READ_WRITE);
			}
			Enumeration enm = mToDoList.items();
			while (enm.hasMoreElements()) {
				count++;
				ToDo toDo = (ToDo) enm.nextElement();
				U5ToDo u5ToDo = new U5ToDo();
				String vToDo  = exportvToDo(toDo);
				u5ToDo.parse(vToDo);
				u5ToDo.setId(toDo.getString(ToDo.UID, 0));

				ULog.debugLog("ID: " + u5ToDo.getId());
				u5ToDo.setContent(vToDo.getBytes("UTF-8"));
				mHashMgr.insert(u5ToDo);
			}
			ULog.infoLog("Retrieved " + count + " " + "ToDo" );
		} catch (Exception e) {
			ULog.errorLog(e.getMessage());
			// A list that could not be read would have every stored key marked deleted, so the
			// sync of this source stops here.
			throw new RuntimeException(e.getMessage());
		}
		// Keys persisted last time but absent now are marked deleted.
		updateStatus(state2Persist);
	}
	
	/**
	 * Finds the to-do on the device whose UID equals the given id.
	 * 
	 * @param toDo the UID to look for
	 * @return the matching to-do, or <code>null</code> if none matches
	 */

	public ToDo findToDo( String toDo ) throws PIMException {
		ToDo matchedToDo = null;
		if(mToDoList == null) {
			mPIMInstance = PIM.getInstance();
			mToDoList = (ToDoList) mPIMInstance.openPIMList(PIM.TODO_LIST,
			PIM.READ_WRITE);
		}

		if(matchedToDo == null) {			
			Enumeration enm = mToDoList.items();
			while (enm.hasMoreElements()) {
				ToDo _toDo = (ToDo) enm.nextElement();
				if (_toDo.getString(ToDo.UID, 0).equals(toDo)) {
					// To-do found.
					matchedToDo = _toDo;
					break;
				}
			}
			return matchedToDo;
		} else {
			return matchedToDo;
		}
		
	}
	
	/**
	 * Empties the eight fields that updateToDo fills, so its add calls start from an empty field.
	 * Each removal at index 0 shifts the remaining values down, so removing countValues times at
	 * index 0 clears them all; e.g. 2 NOTE values take two removals. A field that throws is logged
	 * and skipped.
	 */
	private void cleanupToDo(ToDo toDo){
		ULog.debugLog("Cleaning up  ToDo First");
		
		int [] fields_to_cleanup = new int [8];
		fields_to_cleanup[0] = ToDo.NOTE;
		fields_to_cleanup[1] = ToDo.SUMMARY;
		fields_to_cleanup[2] = ToDo.COMPLETION_DATE;
		fields_to_cleanup[3] = ToDo.DUE;
		fields_to_cleanup[4] = ToDo.REVISION;
		fields_to_cleanup[5] = ToDo.CLASS;
		fields_to_cleanup[6] = ToDo.PRIORITY;
		fields_to_cleanup[7] = ToDo.COMPLETED;
		for (int i = 0; i < fields_to_cleanup.length; i++){
			try {				
				if (mToDoList.isSupportedField(fields_to_cleanup[i]) ){
					int countValues = toDo.countValues(fields_to_cleanup[i]);
					for(int j = 0; j < countValues; j++){
						toDo.removeValue(fields_to_cleanup[i], 0);
						ULog.debugLog("Removed Field  : " + fields_to_cleanup[i] + " index : " + j);
					}
				}
			}
			catch (Exception e) {
				ULog.errorLog("Field is Read Only : " + fields_to_cleanup[i]);
			}
		}
	} 

	/**
	 * Copies values for each field the list supports and returns true if any was set, which
	 * persist requires before committing. SUMMARY and NOTE are skipped when null or empty and
	 * CLASS when 0; the dates, PRIORITY and COMPLETED are written whenever supported, even as 0 or
	 * false.
	 */
	private boolean updateToDo( ToDo toDo, U5ToDo utd) {
		boolean toDoPropsUpdated = false;
		
		String NOTE = utd.getNOTE();
		String SUMMARY = utd.getSUMMARY();
		long REVISION = utd.getREVISION();
		long DUE = utd.getDUE();
		long COMPLETION_DATE = utd.getCOMPLETION_DATE();
		int CLASS = utd.getCLASS();
		int PRIORITY = utd.getPRIORITY();
		boolean COMPLETED = utd.isCOMPLETED();
		
		ULog.infoLog(new StringBuffer().append("Updating ToDo  ").append(utd.getId()).toString());
		
		if (mToDoList.isSupportedField(ToDo.SUMMARY) && !StringUtil.isNullOrEmpty(SUMMARY)) {																
				toDoPropsUpdated = true;
				toDo.addString(ToDo.SUMMARY, 0, SUMMARY);			
		}
		
		if (mToDoList.isSupportedField(ToDo.NOTE) && !StringUtil.isNullOrEmpty(NOTE)) {																
				toDoPropsUpdated = true;
				toDo.addString(ToDo.NOTE, 0, NOTE);			
		}		
		
		if (mToDoList.isSupportedField(ToDo.REVISION)) {																
			toDoPropsUpdated = true;
			toDo.addDate(ToDo.REVISION, 0, REVISION);			
		}
		
		if (mToDoList.isSupportedField(ToDo.DUE)) {																
			toDoPropsUpdated = true;
			toDo.addDate(ToDo.DUE, 0, DUE);			
		}
		
		if (mToDoList.isSupportedField(ToDo.COMPLETION_DATE)) {																
			toDoPropsUpdated = true;
			toDo.addDate(ToDo.COMPLETION_DATE, 0, COMPLETION_DATE);
		}
		
		if (mToDoList.isSupportedField(ToDo.PRIORITY)) {																
			toDoPropsUpdated = true;
			toDo.addInt(ToDo.PRIORITY, 0, PRIORITY);
		}
		
		if (mToDoList.isSupportedField(ToDo.CLASS) && (CLASS != 0)) {																
			toDoPropsUpdated = true;
			toDo.addInt(ToDo.CLASS, 0, CLASS);
		}				
		
		if (mToDoList.isSupportedField(ToDo.COMPLETED)) {																
			toDoPropsUpdated = true;
			toDo.addBoolean(ToDo.COMPLETED, 0, COMPLETED);
		}
		return toDoPropsUpdated;
	}
	
	/**
	 * This method saves the to-do to the device. Afterwards the id of
	 * <code>utd</code> holds the UID assigned by the device, or
	 * <code>null</code> if nothing was stored.
	 */
	private void persist(U5ToDo utd) {
		String toDoId = utd.getId();
		ToDo toDo = null;
		try {
			if(mToDoList == null) {
				mToDoList = (ToDoList) PIM.getInstance().openPIMList(PIM.TODO_LIST,
						PIM.READ_WRITE);
			}
			// With an id, the matching to-do is looked up and cleared; with no id, or no match, a
			// new one is created below.
			if (toDoId != null) {
				toDo = findToDo(toDoId);
				cleanupToDo(toDo);
			}

			if (toDo == null)
				toDo = mToDoList.createToDo();
			// Commit happens only if a field was set; the UID is read back after it, so a newly
			// created to-do reports its device UID.
			if(updateToDo(toDo, utd)){
				toDo.commit();
				toDoId = toDo.getString(ToDo.UID,0);
				ULog.debugLog("After Commit"+ toDoId);
				utd.setId(toDoId);
			} else { 
				utd.setId(null);
			}} catch (PIMException e){
				ULog.errorLog(e.getMessage());
				utd.setId(null);
			} catch (Exception e){
				ULog.errorLog(e.getMessage());
				utd.setId(null);
			}
	}

	/**
	 * Marks each key from the last run's list: a key missing from mHashMgr gets a new U5ToDo in
	 * deleted state, and a key present becomes updated if its time stamp is after the last anchor,
	 * else undefined. With anchor 1000, time stamp 1500 gives updated and 1000 gives undefined.
	 * Keys not in the list keep their state.
	 */
	public void updateStatus(String Keys) {
		ULog.debugLog("Persisted Keys " + Keys);
		long lastSyncTime = this.getConfig().getSyncConfig().getLastAnchor();
		String[] str = StringUtil.split(Keys, ':');
		for (int i = 0; i < str.length; i++) {
			String key = str[i];
			if (key.length() > 0) {
				if (!mHashMgr.isKeyPresent(key)) // no longer on the device, mark it deleted
				{
					ULog.debugLog("Key not found " + key);
					U5ToDo utd = new U5ToDo();
					utd.setId(key);
					utd.setCurrentState(U5Item.STATE_DELETED);
					mHashMgr.insert(utd);
				} else {
					U5ToDo item = (U5ToDo) mHashMgr.getItem(key);
					long timeStamp =  item.getTimeStamp();
					ULog.debugLog("Item found with time: " + timeStamp + " lastSyncTime :" + lastSyncTime);
					mHashMgr.deleteItem(key);
					if (timeStamp > lastSyncTime) {
						item.setCurrentState(U5Item.STATE_UPDATED);
					} else {
						item.setCurrentState(U5Item.STATE_UNDEF);
					}
					mHashMgr.insert(item);
				}
			}
		}
	}

	/**
	 * After mHashMgr.removeDeletedItems, joins the remaining keys with ':', the separator
	 * updateStatus splits on; no keys yield an empty string. Key order follows the hash table's
	 * enumeration.
	 */
	public String getState2Persist() {
		mHashMgr.removeDeletedItems();
		String keys = ""; //$NON-NLS-1$
		Enumeration enm = mHashMgr.getHashTable().keys();
		while (enm.hasMoreElements()) {
			String key = (String) enm.nextElement();
			if (keys.length() == 0)
				keys = key;
			else {
				StringBuffer sb = new StringBuffer();
				sb.append(keys);
				sb.append(":");
				sb.append(key);
				keys = sb.toString();
			}
		}
		return keys;
	}
}
