package in.umobile.kepplr.j2me;

import in.umobile.kepplr.U5File;
import in.umobile.kepplr.utils.FileInfo;
import in.umobile.kepplr.utils.FileUtils;
import in.umobile.u5.ds.DSSyncSource;
import in.umobile.u5.ds.U5Item;
import in.umobile.u5.exceptions.CancelSyncException;
import in.umobile.u5.exceptions.InvalidSyncMLException;
import in.umobile.u5.utils.StringUtil;
import in.umobile.u5.utils.log.ULog;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class implements a SyncSource for the file data store.
 */
public class UFileSyncSourceJ2ME extends DSSyncSource
{
	private Vector mSyncedFiles;

	private Vector mSelectedFiles = new Vector();
	private Vector mIncompleteItems;
	private Vector mIncompleteFiles;

	public final static String delimit = "$";

	private String root= "";
	private Kepplr mU5;

	Hashtable largeObjectMap;
	
	public void setIncompleteItems(Vector aIncomplete) {
		mIncompleteItems = aIncomplete;
		mU5.getConfig().setIncompleteItems(mIncompleteItems);
	}

	private Vector getIncompleteItems(){
	mIncompleteItems = 	mU5.getConfig().getIncompleteItems();
	return mIncompleteItems;
	}


	public void setIncompleteFile(Vector files)
	{
		mIncompleteFiles = files;
		mU5.getConfig().setIncompleteFiles(mIncompleteFiles);
	}

	public Vector getIncompleteFiles()
	{
		mIncompleteFiles =  mU5.getConfig().getIncompleteFiles();
		return mIncompleteFiles;
	}

	/**
	 * Constructs a UFileSyncSource
	 * 
	 */
	public UFileSyncSourceJ2ME(Kepplr aU5) 
	{
		super(aU5.getCancelSync());
		mU5 = aU5;
		largeObjectMap = new Hashtable();
		mIncompleteFiles = new Vector();
		mIncompleteItems = new Vector();
	}

	/**
	 * This method retrieves all the items from the data store and adds
	 * them to the mHashManager for future reference. These are used to compare
	 * after the sync operation to find new items that are to be added by us to
	 * the server during next sync. Finally the states are refreshed through
	 * updateStatus().
	 */
	public void RetrieveAllItems() 
	{
		Hashtable files = new Hashtable();
		mHashMgr.reset();
		largeObjectMap.clear();
		try {
			int sz = mSelectedFiles.size();
			for (int i = 0; i < sz; i++)
			{
				String s = (String) mSelectedFiles.elementAt(i);
				if (s != null)
				{
					FileUtils.getAllFiles(root,files, s, null);
				}
			}
		} catch (IOException ioe) {
			ULog.errorLog("Not able to read files " + ioe.getMessage());
			// A partial scan would have every missing synced file marked deleted, so the sync of
			// this source stops here.
			throw new RuntimeException(ioe.getMessage());
		}
		Enumeration filesEnum = files.elements();
		while (filesEnum.hasMoreElements())
		{
			FileInfo fileInfo = (FileInfo) filesEnum.nextElement();
			U5File file = new U5File();
			file.setId(fileInfo.getId());
			file.setName(fileInfo.getFileName());
			if (fileInfo.getFormat() != FileInfo.LOCKER_PHOTO && fileInfo.getFormat() != FileInfo.LOCKER_BRIEFCASE)
			{
				file.setSourceParent(fileInfo.getParent());
			}

			file.setTimeStamp(fileInfo.getTimeStamp());
			file.setFileInfo(fileInfo);
			mHashMgr.insert(file);

		}
		updateStatus(this.state2Persist);
	}

	public void endSync() throws InvalidSyncMLException 
	{
		super.endSync();
	}

	public void beginSync(int syncmode) throws InvalidSyncMLException {
		ULog.infoLog("SYNC Started" + syncmode);
		// A cancel raised while starting is only printed; the caller is not told.
		try {
			super.beginSync(syncmode);
		} catch (CancelSyncException e) {
			
			e.printStackTrace();
		}
	}





	public void setRoot(String root) {
		this.root = root;
	}

	/**
	 * Rejects any path with a ".." segment, treating backslashes as separators too; null gives
	 * false. Segments are split on "/", so "a/../b" and "a\.." match but "a..b" does not. The loop
	 * runs while start equals the length so that a trailing segment is checked.
	 */
	private static boolean hasParentSegment(String p) {
		if (p == null) {
			return false;
		}
		String s = p.replace('\\', '/');
		int start = 0;
		while (start <= s.length()) {
			int end = s.indexOf('/', start);
			if (end == -1) {
				end = s.length();
			}
			if (s.substring(start, end).equals("..")) {
				return true;
			}
			start = end + 1;
		}
		return false;
	}

	/**
	 * Adds an item with the received type/data from backend to disk
	 */



	public String addItem(U5Item twinItem) throws InvalidSyncMLException 
	{
		ULog.infoLog("New item " + twinItem.getId() +" from server.");
		String key = null;
		// one way syncs accept no items from the server
		if(syncMode == 203 || syncMode == 202)
		{
			ULog.errorLog("Server is trying to add items for a one way sync! (syncMode: " + syncMode + ")");
			return null;
		}
		else 
		{

			String path = "";
			String parentId = StringUtil.xmlDecode(twinItem.getSourceParent());
			String name = StringUtil.xmlDecode(twinItem.getName());
			String type = twinItem.getType();
			int format = twinItem.getFormat();
			// Runs before anything is written, so no temp or final file is created for such an
			// item. Parent and name are checked after XML decoding; the id is checked as received.
			if (hasParentSegment(parentId) || hasParentSegment(name) || hasParentSegment(twinItem.getId()))
			{
				ULog.errorLog("Invalid path in item with id " + twinItem.getId());
				return null;
			}
			try 
			 {


				// The temp directory is the root with "/pictures" or "/briefcase" removed, e.g.
				// "x/briefcase" gives "x". The "/briefcase" rule runs second, so it wins if both
				// occur. With neither, path stays "".
				if (root.indexOf("/pictures") != -1)
				{
					path = StringUtil.replace(root, "/pictures","");  
				}
				if (root.indexOf("/briefcase") != -1)
				{
					path = StringUtil.replace(root, "/briefcase",""); 
				}
				String id = twinItem.getId();
				 U5File incompleteFile = null;

				 // Reloads the pending list from the config, so mIncompleteItems is replaced here.
				 // The first entry whose file name equals the raw (not decoded) item name, and
				 // whose path, where both have one, is in the item's folder, is taken.
				 Vector cFiles = getIncompleteItems();
				 Enumeration e = cFiles.elements();
				 while (e.hasMoreElements())
				 {
					 U5File tmpFile = (U5File) e.nextElement();
					 String pendingPath = tmpFile == null ? null : tmpFile.getFileInfo().getFileAbsPath();

					 if(tmpFile!=null && tmpFile.getName().equals(twinItem.getName())
							 && (pendingPath == null || parentId == null
									 || pendingPath.equals(parentId.endsWith("/") ? parentId + name : parentId + "/" + name)))
					 {
						 incompleteFile = tmpFile;
						 break;
					 }
				 }
				 // a further chunk of a file that is already being received
				 if (incompleteFile != null)
				 {
					 // Chunks go to the temp file "<id>.txt" at the stored offset. For example,
					 // offset 1000 and a 500-byte chunk give offset and rxTx 1500, and remaining
					 // is size minus 1500.
					 // updateIncompleteFile gives "" when the write failed
					 if (FileUtils.updateIncompleteFile(path, id + ".txt", twinItem.getContent(), incompleteFile.getFileOffset()).length() == 0)
					 {
						 return null;
					 }
					 incompleteFile.setId(incompleteFile.getFileInfo().getFileAbsPath());
					 incompleteFile.setFileOffset(incompleteFile.getFileOffset() + twinItem.getContent().length);
					 incompleteFile.getFileInfo().setRxTxSize(incompleteFile.getFileOffset());
					 incompleteFile.setRemainingSize(twinItem.getSize() - incompleteFile.getFileInfo().getRxTxSize());
					 // Once all bytes have arrived, the temp file is copied into the real file and
					 // then removed from disk and from the pending list.
					 if (incompleteFile.getFileInfo().getSize() == incompleteFile.getFileInfo().getRxTxSize())
					 {
						 try
						 {
							 byte[] content = FileUtils.getFile(path, id + ".txt", 0, 0);
							 // updateFile gives "" when the write failed
							 if (FileUtils.updateFile(root, incompleteFile.getFileInfo(), content, 0).length() == 0)
								 throw new IOException("Unable to store " + incompleteFile.getName());
							 FileUtils.deleteTempFile(path, id + ".txt");
							 mIncompleteItems.removeElement(incompleteFile);
						 }
						 catch (Exception ex)
						 {
							 // The file could not be stored, so the server is not told it was.
							 ULog.errorLog(ex.getMessage());
							 return null;
						 }
					 }
					 ULog.errorLog("Insert in Hashmanager " + incompleteFile.getId());
					 // The entry is removed and inserted again so that the hash manager holds this
					 // object with its new offset.
					 if (mHashMgr.isKeyPresent(incompleteFile.getFileInfo().getId()))
					 {
						 mHashMgr.deleteItem(incompleteFile.getFileInfo().getId());
						 mHashMgr.insert(incompleteFile);
					 }
					 else
					 {
						 mHashMgr.insert(incompleteFile);
					 }
					 setIncompleteItems(mIncompleteItems);
					 key = incompleteFile.getFileInfo().getFileAbsPath();
					 return key;
				 }
				 // Split items are mapped from item id to the key of their first chunk. If that
				 // key is already in the hash manager, nothing is written and the key is returned.
				 if (largeObjectMap.containsKey(id))
				 {
					 key = (String) largeObjectMap.get(id);
				 }
				 if(mHashMgr.getItem(key) == null)
				 {
					 U5File tFile = new U5File();
					 // Formats 50 and 60 get no id from parent and name; RetrieveAllItems also
					 // skips their parent.
					 if (format != FileInfo.LOCKER_PHOTO && format != FileInfo.LOCKER_BRIEFCASE)
					 {
						 // This avoids a double slash: both "dir/" and "dir" with "a" give
						 // "dir/a".
						 if (parentId.endsWith("/"))
						 {
							 tFile.setId(parentId + name);
						 }
						 else
						 {
							 tFile.setId(parentId + "/" + name);
						 }

					 }
					 tFile.setType(type);
					 tFile.getFileInfo().setFileAbsPath(tFile.getId());
					 tFile.getFileInfo().setType(tFile.getFileType());
					 tFile.getFileInfo().setFormat(format);
					 tFile.getFileInfo().setRoot(root);
					 tFile.setName(name);
					 tFile.setSourceParent(parentId);
					 tFile.setFileOffset(0);
					 tFile.setSize(twinItem.getSize());
					 tFile.getFileInfo().setId(tFile.getId());
					 // For example, a 4096-byte item with a 1024-byte first chunk leaves 3072.
					 tFile.setRemainingSize(twinItem.getSize() - twinItem.getContent().length);

					 // The first chunk is always written at offset 0. An empty key means the write
					 // failed; nothing is recorded and null is returned.
					 key = FileUtils.updateIncompleteFile(path,id + ".txt", twinItem.getContent(), tFile.getFileOffset());
					 if (key.length() == 0)
					 {
						 key = null;
					 }
					 if (key != null)
					 {

						 if (twinItem.isSplit())
						 {
							 largeObjectMap.put(twinItem.getId(), key);
						 }

						 tFile.setFileOffset( twinItem.getContent().length);
						 m_NumItemsAdded++;

						 tFile.getFileInfo().setSize(tFile.getSize());

						 tFile.getFileInfo().setRxTxSize(tFile.getFileOffset());
						 // An equal entry is removed and this object is appended, so the list
						 // never holds two of them.
						 if (mIncompleteItems.contains(tFile))
						 {
							 mIncompleteItems.removeElement(tFile);
							 mIncompleteItems.addElement(tFile);
						 }
						 else
						 {
							 mIncompleteItems.addElement(tFile);
						 }
						 // An item that arrives whole in one chunk is finished right away.
						 if ( tFile.getFileInfo().getSize() == tFile.getFileInfo().getRxTxSize())
						 {
							 try
							 {
								 byte[] content = FileUtils.getFile(path,id + ".txt", 0, 0);
								 // updateFile gives "" when the write failed
								 if (FileUtils.updateFile(root, tFile.getFileInfo(), content, 0).length() == 0)
									 throw new IOException("Unable to store " + tFile.getName());
								 FileUtils.deleteTempFile(path,id + ".txt");
								 mIncompleteItems.removeElement(tFile);
							 }
							 catch(Exception ex){
								 // The file could not be stored, so the server is not told it was.
								 ULog.errorLog(ex.getMessage());
								 return null;
							 }
						 }

						 if(mHashMgr.isKeyPresent(tFile.getFileInfo().getId()))
						 {
							 mHashMgr.deleteItem(tFile.getFileInfo().getId());
							 mHashMgr.insert(tFile);	
						 }
						 else
						 {
							 mHashMgr.insert(tFile);	 
						 }



						 key = tFile.getFileInfo().getFileAbsPath();
						 setIncompleteItems(mIncompleteItems);

					 }
				 }
			 }
			 catch (Exception ioe)
			 {
				 ULog.errorLog("Unable to add item with id +" + twinItem.getId());
			 }
			return key;
		}
	}

	/**
	 * Returns 500 for one-way modes, unknown ids and failed writes, otherwise 200.
	 */
	public int updateItem(U5Item twinItem) throws InvalidSyncMLException 
	{
		ULog.infoLog("Updated item " + twinItem.getId() +" from server.");
		int updateStatus = ERROR;

		// one way syncs accept no updates from the server
		if ((syncMode == 203) || (syncMode == 202)) 
		{
			updateStatus = ERROR;
		}
		else {

			String id = twinItem.getId();

			U5File tFile = (U5File)this.mHashMgr.getItem(id);

			// If we do NOT have this item, just discard it
			if (tFile != null) {

				// If isFirstChunk we reset all data from the record...

				// The last chunk, which has no more-data mark, goes on from the chunks before it.
				if (twinItem.isFirstChunk() && (twinItem.isSplit() || !largeObjectMap.containsKey(id))) {
					// On a first chunk, writing restarts at offset 0. For example, a 2048-byte
					// chunk then leaves offset 2048 and remaining size minus 2048.
					tFile.setFileOffset(0);
					tFile.setSize(twinItem.getSize());
				}

				FileInfo fileInfo = tFile.getFileInfo();
				try {
					long updateOffset = tFile.getFileOffset();
					
						// updateFile gives "" when the write failed
						if (FileUtils.updateFile(root, fileInfo, twinItem.getContent(), updateOffset).length() == 0)
							return updateStatus;

					tFile.setFileOffset(updateOffset + twinItem.getContent().length);
					if (twinItem.isSplit()) largeObjectMap.put(id, id); else largeObjectMap.remove(id);
					tFile.setRemainingSize(tFile.getSize() - tFile.getFileOffset());
					m_NumItemsUpdated++;

				} catch (IOException ioe) {
					ULog.errorLog("Unable to Update item with id +" + twinItem.getId());
					return updateStatus;
				}
				updateStatus = SUCCESS;
			}
		}
		return updateStatus;
	}

	/**
	 * An unknown id returns 500 without touching disk or state.
	 */
	public int deleteItem(String aId) throws InvalidSyncMLException {
		int deleteStatus = ERROR;
		ULog.infoLog("Delete from server for item " + aId);

		// one way syncs accept no deletes from the server
		if ((syncMode == 203) || (syncMode == 202)) {
			deleteStatus = ERROR;
		}
		else
		{
			U5File tFile = (U5File)this.mHashMgr.getItem(aId);
			if (tFile == null)
			{
				return deleteStatus;
			}
			FileInfo fileInfo = tFile.getFileInfo();
			try 
			{
				FileUtils.deleteFile(root, fileInfo);
			}
			catch ( IOException ioe )
			{
				// The file stays, so it stays tracked and the server hears of the failure.
				ULog.errorLog("Unable to delete item with id +" + aId);
				return deleteStatus;
			}

			this.mHashMgr.deleteItem(aId);
			String rootId = tFile.getFileInfo().getRoot() + tFile.getId();

			// The path is removed from the selection so a later scan does not look for it.
			if (mSelectedFiles.contains(rootId))
			{
				mSelectedFiles.removeElement(rootId);
			}
			this.m_NumItemsDeleted++;
			deleteStatus = SUCCESS;
		}

		return deleteStatus;
	}

	/**
	 * Marks the previously synced files as deleted, updated or unchanged
	 * compared to the last sync time, and restores the transfer progress
	 * of incomplete files.
	 * 
	 * @param stateToPersist
	 */
	public void updateStatus(String stateToPersist) 
	{
		ULog.debugLog("Persisted Keys " + stateToPersist);
		long lastSyncTime = this.getEndSyncTime();
		Enumeration syncedKeys = mSyncedFiles.elements();
		String key;
		while (syncedKeys.hasMoreElements()) 
		{
			key = (String)syncedKeys.nextElement();
			// A synced key missing from the current scan is kept as a placeholder in state 'D'.
			if (!mHashMgr.isKeyPresent(key))
			{
				ULog.debugLog("Key not found " + key);
				U5File file = new U5File();
				file.setId(key);
				file.setCurrentState(U5Item.STATE_DELETED);
				mHashMgr.insert(file);
				continue;

			}

			U5File item = (U5File)mHashMgr.getItem(key);
			long itemTime = item.getTimeStamp();

			ULog.debugLog("Item found with time: " + itemTime + " lastSyncTime :" + lastSyncTime);

			// The item is removed and inserted again so the hash manager holds its new state.
			mHashMgr.deleteItem(key);
			item.getFileInfo().setRxTxSize(item.getFileInfo().getSize());

			// A file changed after the last sync becomes 'U'; otherwise its state is blank.
			if (item.getTimeStamp() > lastSyncTime)
			{
				item.setCurrentState(U5Item.STATE_UPDATED);
			}
			else
			{
				item.setCurrentState(U5Item.STATE_UNDEF);

			}
			mHashMgr.insert(item);
		}

		Enumeration incompleteFileEnum = getIncompleteFiles().elements();
		while (incompleteFileEnum.hasMoreElements())
		{
			FileInfo f = (FileInfo) incompleteFileEnum.nextElement();
			if (mHashMgr.isKeyPresent(f.getId()))
			{
				U5File item = (U5File) mHashMgr.getItem(f.getId());
				item.getFileInfo().setRxTxSize(f.getRxTxSize());
				item.getFileInfo().setSize(f.getSize());
				item.setFileOffset(f.getRxTxSize());
				item.setRemainingSize(f.getSize() - f.getRxTxSize());
			}
		}

	}




	/**
	 * Rebuilds the lists of synced, selected and incomplete files from the
	 * items in the hash manager and stores the incomplete files in the
	 * configuration.
	 * 
	 * @return String always empty
	 */
	public String getState2Persist()
	{
		mHashMgr.removeDeletedItems();
		Hashtable table = mHashMgr.getHashTable();
		Enumeration enm = table.elements();
		mIncompleteFiles = new Vector();
		mSyncedFiles = new Vector();


		while (enm.hasMoreElements())
		{

			U5File file = (U5File) enm.nextElement();
			if (file.getFileInfo().getSize() != file.getFileInfo().getRxTxSize())
			{
				if (mIncompleteFiles.contains(file.getFileInfo()))
				{
					mIncompleteFiles.removeElement(file.getFileInfo());
					mIncompleteFiles.addElement(file.getFileInfo());
				}
				else
				{
					mIncompleteFiles.addElement(file.getFileInfo());
				}
			}
			else
			{
				// the file is synced
				if (!mSyncedFiles.contains(file.getId()))
				{
					mSyncedFiles.addElement(file.getId());
				}
				String val = file.getFileInfo().getRoot() + file.getId();
				// For a folder (NORMAL_DIR), the selected path gets a trailing "/".
				if (file.getFormat() == U5Item.NORMAL_DIR && !val.endsWith("/"))
				{
					val = val + "/";
				}
				if (!mSelectedFiles.contains(val))
				{
					mSelectedFiles.addElement(val);
				}

			}
		}

		mU5.getConfig().setIncompleteFiles(mIncompleteFiles);
		return "";
	}

	public void deleteAllItems() {

	}


	public void setSyncedFiles(Vector syncedFiles) {
		mSyncedFiles = syncedFiles;
	}

	public Vector getFilesSynced() {
		return mSyncedFiles;
	}

	public void setSelectedFiles(Vector selectedFiles) {
		mSelectedFiles = selectedFiles;
	}

	public Vector getSyncedFiles() {
		return mSyncedFiles;
	}






}
