/*
 * Builds the contact sync job. The constructor creates the contact sync source, loads its
 * persisted keys and end-sync time, and fills its device and sync configuration from the persisted
 * account settings before any sync runs. USyncManager.syncProcess reads this same configuration
 * later, so the package-level setters, which rewrite those config objects, take effect on the next
 * sync.
 */
package in.umobile.kepplr;

import in.umobile.kepplr.j2me.UContactSyncSourceJ2ME;
import in.umobile.u5.ds.DSConfig;
import in.umobile.u5.ds.DeviceConfig;
import in.umobile.u5.ds.SyncConfig;
import in.umobile.u5.utils.log.ULog;

public class UContactSyncManager extends USyncManager {

	UContactSyncSourceJ2ME mSyncSource;

	/**
	 * @param persistableConfig
	 * @param u5
	 * @param syncMode
	 */
	public UContactSyncManager(final USyncPersistableConfig persistableConfig,
	        final U5 u5, int syncMode)
	{
		super(persistableConfig, u5);
		ULog.infoLog("Contact Sync " + syncMode);
		mSyncSource = new UContactSyncSourceJ2ME(mU5);
		setSyncSource(mSyncSource);
		mSyncSource.setState2Persist(persistableConfig.getContactSourceKeys());
		mSyncSource.setEndSyncTime(persistableConfig.getContactsEndSyncTime());
		DSConfig config = mSyncSource.getConfig();
		DeviceConfig deviceConfig = config.getDeviceConfig();
		SyncConfig syncConfig = config.getSyncConfig();

		// set device config
		long free = Runtime.getRuntime().freeMemory();
		// The message size is fixed at 3000 whatever the free memory; free is only logged.
		long max = 3000;
		ULog.infoLog("Contact Sync - Total free Memory :" + free
		        + "Configured Max Msg size: " + max);
		deviceConfig.setMaxMsgSize(max);
		deviceConfig.setDevID(mDeviceId);
		deviceConfig.setManufacturer("NOKIA");
		deviceConfig.setModelNumber("NOKIA E7");
		deviceConfig.setSwver("1");
		deviceConfig.setHwver("1");
		// The workaround is turned on only when the source asks for it and the device id contains
		// "Samsung". It must be set before the sync mode check below, which reads it.
		if (mSyncSource.isworkaroundrqd()
		        && mDeviceId.indexOf("Samsung") != -1)
		{
			mSyncSource.setSamsungWorkaround();
		}
		// set sync config
		syncConfig.setName("USync");
		syncConfig.setLocUri("contacts");
		// 3000 >> 10 allows at most 2 items per sync.
		syncConfig.setMaxItemsPerSync((int) (max >> 10));
		syncConfig.setType("text/x-vcard");
		syncConfig.setLastAnchor(mPersistableConfig
		        .getContactLastSyncTime());
		ULog.infoLog("Last Anchor:"
		        + mPersistableConfig.getContactLastSyncTime());
		syncConfig.setNextAnchor(System.currentTimeMillis());
		ULog.infoLog("Next Anchor:" + System.currentTimeMillis());
		syncConfig.setEncoding("b64");
		syncConfig.setRemoteUri("contacts");
		// With the workaround active, a requested mode of 200 is sent as 201; other modes pass
		// unchanged.
		if (mSyncSource.isSamsungWorkaround() && syncMode == 200) {
			syncMode = 201;
		}

		syncConfig.setSyncMode(syncMode);
		syncConfig.setUserName(persistableConfig.getUserName());
		syncConfig.setPassword(persistableConfig.getUserPassword());
		syncConfig.setSyncURL(persistableConfig.getSyncUrl());
	}

	/**
	 * Set user name
	 * 
	 * @param userName
	 */
	void setUserName(final String userName) {
		mSyncSource.getConfig().getSyncConfig().setUserName(userName);
	}

	/**
	 * Set user password
	 * 
	 * @param password
	 */
	void setPassword(final String password) {
		mSyncSource.getConfig().getSyncConfig().setPassword(password);
	}

	/**
	 * Set sync url
	 * 
	 * @param url
	 */
	void setSyncURL(final String url) {
		mSyncSource.getConfig().getSyncConfig().setSyncURL(url);
	}

	/**
	 * Set device id
	 * 
	 * @param id
	 */
	void setDeviceId(final String id) {
		mSyncSource.getConfig().getDeviceConfig().setDevID(id);
	}

}
