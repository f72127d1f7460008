/*
 * Synchronizes the device's PIM to-do list with a server through the DSSyncSource framework.
 * beginSync opens the list read-write and endSync closes it, while the other methods reopen it
 * lazily whenever mToDoList is null. RetrieveAllItems fills mHashMgr with every device entry,
 * serialized and keyed by UID. updateStatus then checks those keys against the colon-separated key
 * string from the previous sync and marks each entry deleted, updated or unchanged, and
 * getState2Persist builds the next such string. Incoming adds and updates are parsed into U5ToDo
 * and written through persist, which refills an existing entry or creates one and reads back the
 * UID assigned on commit.
 */
package in.umobile.kepplr.j2me;

import in.umobile.kepplr.U5ToDo;
import in.umobile.u5.ds.DSSyncSource;
import in.umobile.u5.ds.U5Item;
import in.umobile.u5.exceptions.CancelSyncException;
import in.umobile.u5.exceptions.InvalidSyncMLException;
import in.umobile.u5.utils.CancelSync;
import in.umobile.u5.utils.StringUtil;
import in.umobile.u5.utils.log.ULog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.ToDo;
import javax.microedition.pim.ToDoList;

public class UToDoSyncSourceJ2ME extends DSSyncSource {

    /**
     * Both are set by beginSync and by the lazy opens in the other methods; endSync closes the
     * list and resets mToDoList to null.
     */
    PIM mPIMInstance;
    ToDoList mToDoList;

    public UToDoSyncSourceJ2ME() {
        super(new CancelSync());
    }

    public void beginSync(int syncMode)
            throws InvalidSyncMLException, CancelSyncException {
        try {
            mPIMInstance = PIM.getInstance();
            // Opened read-write because the server's adds, updates and deletes are written back
            // into this same list.
            mToDoList = (ToDoList) mPIMInstance.openPIMList(PIM.TODO_LIST,
                    PIM.READ_WRITE);
            super.beginSync(syncMode);
        } catch (PIMException e) {
            e.printStackTrace();
            // Without the list there is nothing to sync from, so the sync stops here.
            throw new InvalidSyncMLException();
        }
    }

    public void endSync() throws InvalidSyncMLException {
        try {
            if (mToDoList != null)
                mToDoList.close();
        } catch (PIMException e) {
            e.printStackTrace();
        }
        // Reset even when close failed, so any later call reopens the list instead of using a
        // closed one.
        mToDoList = null;
        super.endSync();
    }

    public String addItem(U5Item aItem) throws InvalidSyncMLException {
        ULog.infoLog("New item " + aItem.getId() + " from server.");
        // The two modes the comment below marks as client-only reject server changes; a null
        // return tells the caller nothing was stored.
        if (syncMode == 203 || syncMode == 202) {
            // one-way sync from client only
            ULog.errorLog("Server is trying to update items for a one way sync! (syncMode: " + syncMode + ")");
            return null;
        }

        // luid stays null if aItem is null or persist fails, and that null return is how callers
        // such as updateItem detect a failed add.
        String luid = null; // assume an empty(null) id for failure tracking

        if (aItem != null) {
            U5ToDo utd = new U5ToDo();
            try {
                utd.parse(new String(aItem.getContent(), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException uee) {
                // The fallback decodes with the platform default encoding.
                utd.parse(new String(aItem.getContent()));
                ULog.errorLog("UTF-8 Encoding exception");
            }
            // The server id is set first so persist can look for an existing entry with that UID;
            // afterwards getId holds the device UID, or null on failure.
            utd.setId(aItem.getId());

            persist(utd);

            luid = utd.getId();

            if (luid != null) {
                mHashMgr.insert(utd);
                ULog.infoLog("Added ToDo with ID:" + utd.getId());
            } else {
                ULog.infoLog("Error Adding  " + utd.getId());
            }
        }

        // Counted even when luid is null, and also each time updateItem routes an update through
        // here.
        m_NumItemsAdded++;

        return (luid);
    }

    public int updateItem(U5Item aItem) throws InvalidSyncMLException {
        ULog.infoLog("Updated item " + aItem.getId() + " from server.");
        if (syncMode == 203 || syncMode == 202) {
            // one-way sync from client only
            return ERROR;
        }

        // Updates go through addItem. persist finds the existing entry by id, clears its fields
        // and rewrites them, so no separate update path is needed. A to-do that could not be
        // stored gives 500.
        if (addItem(aItem) == null)
            return ERROR;

        m_NumItemsUpdated++;

        return SUCCESS;
    }

    public int deleteItem(String aItemKey) throws InvalidSyncMLException {
        // Looks the entry up by UID and removes it from the device list and from mHashMgr. SUCCESS
        // is returned whether the entry was found, missing, or the list access threw PIMException,
        // which is only logged.
        ULog.infoLog("Delete from server for item " + aItemKey);
        if (syncMode == 203 || syncMode == 202) {
            // one-way sync from client only
            return ERROR;
        }

        try {
            mPIMInstance = PIM.getInstance();

            if (mToDoList == null) {
                mToDoList = (ToDoList) PIM.getInstance().
                        openPIMList(PIM.TODO_LIST, PIM.READ_WRITE);
            }
            ToDo todo = null;


            todo = findToDo(aItemKey);

            if (todo != null) {
                mToDoList.removeToDo(todo);
                mHashMgr.deleteItem(aItemKey);
                ULog.infoLog("Deleted ToDo with the id :" + aItemKey);
            }

        } catch (PIMException e) {
            e.printStackTrace();
            ULog.errorLog(e.getMessage());
        }


        m_NumItemsDeleted++;
        return SUCCESS;
    }

    public String exportvToDo(ToDo item) {
        // Serializes one entry as UTF-8 in the first serial format the platform lists for to-dos.
        // If serialization or decoding fails, the bytes written so far are returned, decoded with
        // the default encoding, so the result can be partial or empty.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        String[] formats = PIM.getInstance().supportedSerialFormats(
                PIM.TODO_LIST);
        try {
            PIM.getInstance().toSerialFormat(item, outputStream, "UTF-8", formats[0]);
            return new String(outputStream.toByteArray(), "UTF-8");
        } catch (PIMException e) {
            ULog.errorLog(e.getMessage());
        } catch (IOException e) {
            ULog.errorLog(e.getMessage());
        }


        return outputStream.toString();
    }

    /**
     * get the ToDo details from the device and parses and insert it to the
     * Hashtable
     */
    public void RetrieveAllItems() {
        // Cleared first so the table holds only entries that exist on the device now; updateStatus
        // then adds placeholders for saved keys that vanished.
        mHashMgr.reset();
        Enumeration e = null;
        int nItems = 0;
        try {
            if (mToDoList == null) {

                mPIMInstance = PIM.getInstance();

                mToDoList = (ToDoList) mPIMInstance.openPIMList(PIM.TODO_LIST,
                        PIM.READ_WRITE);
            }

            e = mToDoList.items();
            while (e.hasMoreElements()) {

                nItems++;
                ToDo todo = (ToDo) e.nextElement();
                U5ToDo utd = new U5ToDo();
                String line = exportvToDo(todo);
                utd.parse(line);
                // The device UID replaces any id parsed from the text, so table keys match what
                // findToDo and deleteItem look up.
                utd.setId(todo.getString(ToDo.UID, 0));
                ULog.debugLog("ID: " + utd.getId());

                // The full serialized text is kept as the item content sent to the server.
                utd.setContent(line.getBytes("UTF-8"));
                mHashMgr.insert(utd);
            }

            ULog.infoLog("Retrieved " + nItems + " ToDo");

        } catch (Exception ex) {
            ULog.errorLog(ex.getMessage());
            // A list that could not be read would have every stored key marked deleted, so the
            // sync of this source stops here.
            throw new RuntimeException(ex.getMessage());
        }

        // mark all non existing items in the hashtable as deleted
        updateStatus(state2Persist);
    }

    /**
     * Scans every entry in the list and returns the first whose UID equals aItemKey, or null when
     * none does, so the cost grows with the list size. The list is opened first if needed.
     */
    public ToDo findToDo(String aItemKey) throws PIMException {
        ToDo thisToDo = null;

        if (mToDoList == null) {
            mPIMInstance = PIM.getInstance();

            mToDoList = (ToDoList) mPIMInstance.openPIMList(PIM.TODO_LIST,
                    PIM.READ_WRITE);
        }

        if (thisToDo == null) {
            Enumeration e = mToDoList.items();
            while (e.hasMoreElements()) {
                ToDo todo = (ToDo) e.nextElement();
                String id = todo.getString(ToDo.UID, 0);
                if (id.equals(aItemKey)) {
                    return todo;
                }

            }
        } else {
            return thisToDo;
        }

        return null;
    }

    /**
     * clear all the fields of the ToDo
     * @param item
     */
    private void cleanupToDo(ToDo item) {
        ULog.debugLog("Cleaning up  ToDo First");
        int fields[] = {
            ToDo.NOTE, ToDo.SUMMARY, ToDo.COMPLETION_DATE, ToDo.DUE,
            ToDo.REVISION, ToDo.CLASS, ToDo.PRIORITY, ToDo.COMPLETED
        };

        // count is read once before removing; each removal takes index 0 because the remaining
        // values shift down, so a field with 3 values is emptied by 3 removals. Unsupported fields
        // are skipped, and a failure on one field is logged and the loop moves on to the next.
        for (int i = 0; i < fields.length; i++) {
            try {
                if (mToDoList.isSupportedField(fields[i])) {
                    int count = item.countValues(fields[i]);
                    for (int j = 0; j < count; j++) {
                        item.removeValue(fields[i], 0);
                        ULog.debugLog("Removed Field  : " + fields[i]
                                + " index : " + j);
                    }
                }
            } catch (Exception e) {
                ULog.errorLog("Field is Read Only : " + fields[i]);
            }

        }
    }

    /**
     * add the values of the U5ToDo to the ToDo
     * @param toDo
     * @param aItem
     */
    private boolean updateToDo(ToDo toDo, U5ToDo aItem) {
        // isEmpty becomes true as soon as any field is written; a false result tells persist there
        // is nothing to commit.
        boolean isEmpty = false;
        String NOTE = aItem.getNOTE();
        String SUMMARY = aItem.getSUMMARY();
        long REVISION = aItem.getREVISION();
        long DUE = aItem.getDUE();
        long COMPLETED_DATE = aItem.getCOMPLETION_DATE();
        int CLASS = aItem.getCLASS();
        int PRIORITY = aItem.getPRIORITY();
        boolean COMPLETED = aItem.isCOMPLETED();
        ULog.infoLog("Updating ToDo  " + aItem.getId());
        // Text fields are written only when non-empty.
        if (mToDoList.isSupportedField(ToDo.SUMMARY) && !StringUtil.isNullOrEmpty(SUMMARY)) {
            isEmpty = true;
            toDo.addString(ToDo.SUMMARY, PIMItem.ATTR_NONE, SUMMARY);

        }
        if (mToDoList.isSupportedField(ToDo.NOTE) && !StringUtil.isNullOrEmpty(NOTE)) {
            isEmpty = true;
            toDo.addString(ToDo.NOTE, PIMItem.ATTR_NONE, NOTE);

        }

        // Dates, priority and the completed flag are written whenever the list supports the field,
        // even when the parsed value is 0.
        if (mToDoList.isSupportedField(ToDo.REVISION)) {
            isEmpty = true;
            toDo.addDate(ToDo.REVISION, PIMItem.ATTR_NONE, REVISION);
        }
        if (mToDoList.isSupportedField(ToDo.DUE)) {
            isEmpty = true;
            toDo.addDate(ToDo.DUE, PIMItem.ATTR_NONE, DUE);
        }
        if (mToDoList.isSupportedField(ToDo.COMPLETION_DATE)) {
            isEmpty = true;
            toDo.addDate(ToDo.COMPLETION_DATE, PIMItem.ATTR_NONE, COMPLETED_DATE);
        }
        if (mToDoList.isSupportedField(ToDo.PRIORITY)) {
            isEmpty = true;
            toDo.addInt(ToDo.PRIORITY, PIMItem.ATTR_NONE, PRIORITY);
        }
        // A CLASS of 0 is not written.
        if (mToDoList.isSupportedField(ToDo.CLASS) && CLASS != 0) {
            isEmpty = true;
            toDo.addInt(ToDo.CLASS, PIMItem.ATTR_NONE, CLASS);
        }

        if (mToDoList.isSupportedField(ToDo.COMPLETED)) {
            isEmpty = true;
            toDo.addBoolean(ToDo.COMPLETED, PIMItem.ATTR_NONE, COMPLETED);
        }

        return (isEmpty);

    }

    /**
     * Add or update an entry on the device
     * @param aItem
     */
    private void persist(U5ToDo aItem) {
        String id = aItem.getId();
        ToDo toDoItem = null;

        try {
            if (mToDoList == null) {
                mToDoList =
                        (ToDoList) PIM.getInstance().openPIMList(PIM.TODO_LIST,
                        PIM.READ_WRITE);
            }

            if (id != null) {
                toDoItem = findToDo(id);
                cleanupToDo(toDoItem);
            }

            if (toDoItem == null) {
                toDoItem = mToDoList.createToDo();
            }

            // Commit only when at least one field was written; otherwise the id is set to null so
            // addItem reports failure.
            if (updateToDo(toDoItem, aItem)) {
                toDoItem.commit();

//              on Commit the new ID is created , Read the the new ID from the commited item 
                String newID = toDoItem.getString(ToDo.UID, 0);
                ULog.debugLog("After Commit" + newID);
                // The UID is read after commit because a new entry only receives it then; addItem
                // returns this value as the local id.
                aItem.setId(newID);
            } else {
                aItem.setId(null);
            }

        } catch (PIMException e) {
            ULog.errorLog(e.getMessage());
            // Any failure leaves the id null, which is the signal addItem checks.
            aItem.setId(null);
        } catch (Exception e) {
            ULog.errorLog(e.getMessage());
            aItem.setId(null);
        }
    }

    /**
     * compare the Hashtable with the persisted keys
     * to find out all the deleted items.
     */
    public void updateStatus(String aState2Persist) {

        ULog.debugLog("Persisted Keys " + aState2Persist);
        // lastSyncTime is the cutoff: an entry whose timestamp is later counts as changed since
        // the last sync.
        long lastSyncTime = getConfig().getSyncConfig().getLastAnchor();

        //retrieve all the items from the last sync and update the status.
        String keys2Persist[] = StringUtil.split(aState2Persist, ':');

        for (int i = 0; i < keys2Persist.length; i++) {
            String id = keys2Persist[i];
            // Empty segments, such as those from an empty key string, are skipped.
            if (id.length() > 0) {
                // A key saved last time but absent from the device gets a placeholder marked
                // deleted. Example: saved "a:b", device holds only a with timestamp 500, last
                // anchor 400; b becomes deleted and a becomes updated.
                if (!mHashMgr.isKeyPresent(id)) {
                    ULog.debugLog("Key not found " + id);
                    U5ToDo toDo = new U5ToDo();
                    toDo.setId(id);
                    toDo.setCurrentState(U5Item.STATE_DELETED);
                    mHashMgr.insert(toDo);

                } else {
                    U5ToDo item = (U5ToDo) mHashMgr.getItem(id);
                    long time = item.getTimeStamp();
                    ULog.debugLog("Item found with time: " + time
                            + " lastSyncTime :" + lastSyncTime);
                    mHashMgr.deleteItem(id);
                    // if it's timestamp is later than the last sync, mark as updated, otherwise as status quo
                    if (time > lastSyncTime) {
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
     * Get the values from persisted keys and delete all the deleted ID'S
     */
    public String getState2Persist() {
        // Deleted entries are dropped first so the string lists only keys still present. Keys x
        // and y give "x:y", in Hashtable enumeration order, and an empty table gives an empty
        // string.
        mHashMgr.removeDeletedItems();
        String keys2save = "";

        for (Enumeration e = mHashMgr.getHashTable().keys(); e.hasMoreElements();) {
            String id = (String) e.nextElement();
            if (keys2save.length() == 0) {
                keys2save = id;
            } else {
                keys2save += (":" + id);//e.g., id1:id2:id3 ...
            }
        }
        return keys2save;
    }

    public void deleteAllItems() {
    }
}
