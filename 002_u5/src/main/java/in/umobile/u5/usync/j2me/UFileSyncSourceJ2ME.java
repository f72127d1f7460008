package in.umobile.u5.usync.j2me;

import in.umobile.u5.ds.DSSyncSource;
import in.umobile.u5.ds.U5Item;
import in.umobile.u5.exceptions.InvalidSyncMLException;
import in.umobile.u5.usync.U5File;
import in.umobile.u5.usync.util.FileInfo;
import in.umobile.u5.usync.util.FileUtils;
import in.umobile.u5.utils.StringUtil;
import in.umobile.u5.utils.log.ULog;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.file.FileSystemRegistry;

// data synchronization object for files on the device file systems

public class UFileSyncSourceJ2ME extends DSSyncSource {

	/**
	 * Separates the keys in the persisted state; getState2Persist joins them with the same '$'
	 * literal.
	 */
	public static final String delimit="$";
	/**
	 * A filter set after RetrieveAllItems has run applies only from the next call.
	 */
	String filter="*.jpg";
	/**
	 * New files from the server are written under this directory. It is null when the property is
	 * not defined.
	 */
	String root=System.getProperty("fileconn.dir.photos");
	/**
	 * Maps a server item id to the local file key while the chunks of a split item arrive.
	 */
	Hashtable largeObjectMap;
	public void setFilter(String filter){
		this.filter=filter;
	}



	public UFileSyncSourceJ2ME(){
		largeObjectMap=new Hashtable();
	}

	public void RetrieveAllItems() {
		int i=0;

		Vector localFiles=new Vector();
		mHashMgr.reset();
		//reset the large object map
		largeObjectMap.clear();
		Enumeration rootNames=FileSystemRegistry.listRoots();
		while(rootNames.hasMoreElements()){
			String rootName=(String)rootNames.nextElement();
			//if it is valid, it must have a colon :
			if(rootName.indexOf(":")!=-1){
				String thisRoot="file:///"+rootName;
				try {
					// Every root is scanned, not only root, and a failure on one root does not
					// stop the others.
					FileUtils.getAllFiles(thisRoot, localFiles,thisRoot, filter,null);
				}catch (IOException ioex){
					ULog.errorLog("Not able to read files "+ioex.getMessage());
				}
			}
		}

		//Iterate thro localfiles and add to the uhtMgr
		for(i=0;i<localFiles.size();i++){
			FileInfo fileEntry=(FileInfo)localFiles.elementAt(i);
			U5File ue =new U5File();
			ue.setId(fileEntry.getId());
			ue.setName(fileEntry.getFileName());
			ue.setSourceParent(fileEntry.getParent());
			ue.setTimeStamp(fileEntry.getTimeStamp());
			ue.setFileInfo(fileEntry);
			ULog.infoLog("ID: "+ue.getId());
			mHashMgr.insert(ue);
		}
		updateStatus(state2Persist);
	}

	public void endSync() throws InvalidSyncMLException {
		super.endSync();
	}
	public void beginSync(int syncMode) throws InvalidSyncMLException {
		ULog.infoLog("SYNC Started");
		super.beginSync(syncMode);
	}

	/**
	 * Adds an item to the data source, item by item
	 */
	public String addItem(U5Item item) throws InvalidSyncMLException {
		ULog.infoLog("New item " + item.getId() + " from server.");

		// cannot update item if one-way from client sync (203 / 202)
		if (syncMode == 203
				|| syncMode == 202) {
			ULog.errorLog("Server is trying to add items for a one way sync! (syncMode: "
					+ syncMode + ")");
			// Update for slow/refresh sync from client only
			return null;
		}

		String Sparent = item.getSourceParent();
		String Sname = item.getName();
		String itemKey = null;
		try {
			//a split item already started maps the server id to the local file id
			String itemId = item.getId();
			// Only a chunk that continues a split item finds its local file key here; a first
			// chunk leaves itemKey null.
			if(largeObjectMap.containsKey(itemId))
			{
				itemKey=(String)largeObjectMap.get(itemId);
			}
			U5File exEntry=(U5File)mHashMgr.getItem(itemKey);//check wether an entry is already present
			if(exEntry==null)
			{
				// Parent segments in the folder and separators in the name are rejected before
				// anything is written.
				if(!isRelativeToRoot(Sparent) || !isPlainFileName(Sname)){
					ULog.errorLog("Unable to add item with id +"+item.getId());
					return null;
				}
				U5File uf = new U5File();
				uf.setId(itemKey);
				uf.setName(Sname);
				uf.setSourceParent(Sparent);
				uf.setFileOffset(0);
				// A null key means the write failed, so nothing is counted or inserted.
				itemKey=FileUtils.updateFile(root, Sparent, Sname, item.getContent());
				if(itemKey!=null){
					if(item.isSplit()){
						// The next chunk is written after this one, so a first chunk of 4096 bytes
						// puts the next chunk at offset 4096.
						uf.setFileOffset(item.getContent().length);
						largeObjectMap.put(item.getId(),itemKey);
					}
					uf.setId(itemKey);
					m_NumItemsAdded++;
					mHashMgr.insert(uf);
				}
			}
			else
			{
				// The last chunk drops the mapping, so a later item with the same id starts a new
				// file.
				if(!item.isSplit())	largeObjectMap.remove(itemId);
				// The file offset is used as the write position for this chunk.
				long timeStamp=exEntry.getFileOffset();
				//append the chunk to the file
				FileInfo fileInfo=exEntry.getFileInfo();
				FileUtils.updateFile(exEntry.getId(),item.getContent(),timeStamp);
				// An offset of 4096 and a chunk of 1024 bytes give 5120.
				exEntry.setFileOffset(timeStamp+item.getContent().length);
			}
		} catch (IOException e) {
			ULog.errorLog("Unable to add item with id +"+item.getId());
			itemKey = null;
		}
		return itemKey;
	}

	/**
	 * Null is accepted. Backslashes count as '/', and every segment, including the one after the
	 * last '/', is checked, so "a/../b" fails and "a/b/" passes.
	 */
	private static boolean isRelativeToRoot(String path) {
		if (path == null)
			return true;
		String p = path.replace('\\', '/');
		int start = 0;
		while (start <= p.length()) {
			int end = p.indexOf('/', start);
			if (end == -1)
				end = p.length();
			if (isParentSegment(p.substring(start, end)))
				return false;
			start = end + 1;
		}
		return true;
	}

	private static boolean isPlainFileName(String name) {
		if (name == null)
			return true;
		// Rejects '/', '\\', their percent-encoded forms in either case, and any parent-segment
		// spelling.
		return name.indexOf('/') == -1 && name.indexOf('\\') == -1
				&& name.toLowerCase().indexOf("%2f") == -1
				&& name.toLowerCase().indexOf("%5c") == -1
				&& !isParentSegment(name);
	}

	private static boolean isParentSegment(String segment) {
		String s = segment.toLowerCase();
		// Matches ".." with either dot percent-encoded, in any case.
		return s.equals("..") || s.equals("%2e%2e") || s.equals(".%2e") || s.equals("%2e.");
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
		//look for the UFile Entry
		U5File uEntry=(U5File)mHashMgr.getItem(item.getId());

		// An unknown id or a failed write gives 500.
		if(uEntry!=null){
			// A whole item or a first chunk starts at 0; the last chunk, which has no more-data
			// mark, goes on from the chunks before it.
			if(item.isFirstChunk() && (item.isSplit() || !largeObjectMap.containsKey(item.getId())))
				uEntry.setFileOffset(0);
			//update the file contents
			FileInfo fileInfo=uEntry.getFileInfo();
			try {
				// Each chunk is written where the one before it ended.
				FileUtils.updateFile(fileInfo.getFileAbsPath(), item.getContent(), uEntry.getFileOffset());
				uEntry.setFileOffset(uEntry.getFileOffset() + item.getContent().length);
				if(item.isSplit()) largeObjectMap.put(item.getId(), item.getId()); else largeObjectMap.remove(item.getId());

				m_NumItemsUpdated++;
			} catch (IOException e) {
				ULog.errorLog("Unable to Update item with id +"+item.getId());
				return ERROR;
			}
			return SUCCESS;
		}
		return ERROR;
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

		//look for the UFile entry in the hashMgr
		//if it is not found
		//	return 200 OK: return Success to server
		//	Else
		//  Proceed to delete the files

		//get the entry
		U5File uEntry=(U5File)mHashMgr.getItem(targetId);

		if(uEntry!=null){
			FileInfo fileInfo=uEntry.getFileInfo();
			try {
				FileUtils.deleteFile(fileInfo.getFileAbsPath());
			} catch (IOException e) {
				ULog.errorLog("Unable to delete item with id +"+targetId);
				// the file stays, so it stays tracked
				return ERROR;
			}
		}
		// The entry is dropped and 200 returned even when the file was missing.
		mHashMgr.deleteItem(targetId);
		m_NumItemsDeleted++;
		return SUCCESS;
	}

	/**
	 * After a sync session - updates the hashtable with status of the files
	 */
	public void updateStatus(String keys){
		//get the status from the string and persist
		ULog.debugLog("Persisted Keys "+keys);
		// Items with a timestamp later than the end-of-sync time are marked as updated.
		long lastSyncTime=getEndSyncTime();
		//delimit the String by delimeters
		String keyList[] = StringUtil.split(keys, delimit);
		for(int keyItr=0;keyItr<keyList.length;keyItr++)
		{
			//search for the keyList in the item lists.
			String key=keyList[keyItr];
			if(key.length()>0)
				if(!mHashMgr.isKeyPresent(key))
				{   //ITEM NOT FOUND
					ULog.debugLog("Key not found "+key);
					U5File item=new U5File();
					item.setId(key);
					item.setCurrentState(U5Item.STATE_DELETED);
					mHashMgr.insert(item);
				}
				else
				{
					U5File item=(U5File)mHashMgr.getItem(key);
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
		mHashMgr.removeDeletedItems();
		Enumeration keys=mHashMgr.getHashTable().keys();
		while(keys.hasMoreElements()){
			String key=(String)keys.nextElement();
			//add the key to the persist String.
			if(persistStatus.length()==0)
				persistStatus=key;
			else persistStatus=persistStatus+'$'+key;
		}
		return persistStatus;
	}
}
