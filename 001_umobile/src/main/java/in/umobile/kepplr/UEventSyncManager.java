/*
 * Builds the calendar event sync job. It configures its sync source from the persisted calendar
 * keys, anchors and account settings, and always uses sync mode 200.
 */
package in.umobile.kepplr;

import in.umobile.kepplr.j2me.UEventsSyncSourceJ2ME;
import in.umobile.u5.ds.DSConfig;
import in.umobile.u5.ds.DeviceConfig;
import in.umobile.u5.ds.SyncConfig;
import in.umobile.u5.utils.log.ULog;

public class UEventSyncManager extends USyncManager {
	UEventsSyncSourceJ2ME mSyncSource;

	public UEventSyncManager(final USyncPersistableConfig persistableConfig,
	        final U5 u5)
	{
		super(persistableConfig, u5);
		mSyncSource = new UEventsSyncSourceJ2ME();
		setSyncSource(mSyncSource);
		mSyncSource.setState2Persist(persistableConfig.getCalendarSourceKeys());
		mSyncSource.setEndSyncTime(persistableConfig.getCalendarEndSyncTime());
		DSConfig config = mSyncSource.getConfig();
		DeviceConfig deviceConfig = config.getDeviceConfig();
		SyncConfig syncConfig = config.getSyncConfig();

		// set device config
		deviceConfig.setDevID(mDeviceId);
		// set sync config
		syncConfig.setName("USync");
		long free = Runtime.getRuntime().freeMemory();
		// A quarter of free memory sets the message size, and that value divided by 1024 sets the
		// item count: 4,000,000 free bytes give 1,000,000 and 976 items.
		long max = free >> 2;
		ULog.infoLog("Total free Memory :" + free
		        + "Configured Max Msg size: " + max);
		deviceConfig.setMaxMsgSize(max);
		syncConfig.setLocUri("events");
		syncConfig.setMaxItemsPerSync((int) (max >> 10));
		syncConfig.setType("text/x-vcal");
		// The last anchor comes from the persisted calendar sync time, and the next anchor is the
		// current time.
		syncConfig.setLastAnchor(mPersistableConfig
		        .getCalendarLastSyncTime());
		syncConfig.setNextAnchor(System.currentTimeMillis());
		syncConfig.setEncoding("b64");
		syncConfig.setRemoteUri("events");
		syncConfig.setSyncMode(200);

		syncConfig.setUserName(persistableConfig.getUserName());
		syncConfig.setPassword(persistableConfig.getUserPassword());
		syncConfig.setSyncURL(persistableConfig.getSyncUrl());
	}
}
