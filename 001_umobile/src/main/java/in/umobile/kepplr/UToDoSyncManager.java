/*
 * Sets up two-way to-do sync. The constructor registers a to-do sync source, restores the to-do
 * source keys and end sync time from the persisted config, and fills the source's device and sync
 * config from that same config.
 */
package in.umobile.kepplr;

import in.umobile.kepplr.j2me.UToDoSyncSourceJ2ME;
import in.umobile.u5.ds.DSConfig;
import in.umobile.u5.ds.DeviceConfig;
import in.umobile.u5.ds.SyncConfig;
import in.umobile.u5.utils.log.ULog;

public class UToDoSyncManager extends USyncManager {

	UToDoSyncSourceJ2ME mSyncSource = new UToDoSyncSourceJ2ME();
	
	public UToDoSyncManager(USyncPersistableConfig persistableConfig, U5 u5) {
		super(persistableConfig, u5);
		
		setSyncSource(mSyncSource);
		
		mSyncSource.setState2Persist(persistableConfig.getTodoSourceKeys());
		mSyncSource.setEndSyncTime(persistableConfig.getTodoEndSyncTime());
		DSConfig dsConfig = mSyncSource.getConfig();
		
		DeviceConfig deviceConf = dsConfig.getDeviceConfig();
		SyncConfig syncConf = dsConfig.getSyncConfig();
		
		syncConf.setName("USync");
		
		deviceConf.setDevID(mDeviceId);
		
		// Holds the heap's current free memory, not the total. The item limit is the message cap
		// shifted right by ten: 4,194,304 bytes free gives a 1,048,576-byte cap and 1024 items.
		long totalMemory = Runtime.getRuntime().freeMemory();
		long maxMsgSize = totalMemory>>2; 
		// consume no more than one fourth of the free memory per message
		
		ULog.infoLog("Total free Memory :"+totalMemory+"Configured Max Msg size: "+maxMsgSize);
		
		deviceConf.setMaxMsgSize(maxMsgSize);
			
		syncConf.setLocUri("todo");
		syncConf.setMaxItemsPerSync((int)(maxMsgSize>>10));
		syncConf.setType("text/x-vcal");
		// The last anchor comes from the persisted to-do last sync time and the next anchor from
		// the current clock.
		syncConf.setLastAnchor(mPersistableConfig.getTodoLastSyncTime());
		syncConf.setNextAnchor(System.currentTimeMillis( ));
		syncConf.setEncoding("b64");
		syncConf.setRemoteUri("todo");
		syncConf.setSyncMode(200); // two-way sync
		syncConf.setUserName(mPersistableConfig.getUserName());
		syncConf.setPassword(mPersistableConfig.getUserPassword());
		
		syncConf.setSyncURL(mPersistableConfig.getSyncUrl());
		
	}

}
