/*
 * Builds a file sync job for one profile. The profile string serves as local URI, content type and
 * remote URI, and each sync carries a single item. No last anchor is set here, so callers supply
 * it through setLastAnchor before the sync runs.
 */
package in.umobile.kepplr;

import in.umobile.kepplr.j2me.Kepplr;
import in.umobile.kepplr.j2me.UFileSyncSourceJ2ME;
import in.umobile.u5.ds.DSConfig;
import in.umobile.u5.ds.DeviceConfig;
import in.umobile.u5.ds.SyncConfig;
import in.umobile.u5.utils.log.ULog;

public class UFileSyncManager extends USyncManager {

	UFileSyncSourceJ2ME mSyncSource;

	public UFileSyncManager(final USyncPersistableConfig persistableConfig,
	        final Kepplr u5, final String profile)
	{
		super(persistableConfig, u5);

		mSyncSource = new UFileSyncSourceJ2ME(u5);
		setSyncSource(mSyncSource);
		DSConfig config = mSyncSource.getConfig();

		DeviceConfig deviceConfig = config.getDeviceConfig();
		// set device config

		long free = Runtime.getRuntime().freeMemory();
		// One sixteenth of free memory is clamped to 5000 to 10000: 100,000 free bytes give 6250,
		// while 1,000,000 give 62,500, which is cut to 10000.
		long max = free >> 4;
		if (max > 10000) {
			max = 10000;
		}
		if (max < 5000) {
			max = 5000;
		}
		ULog.infoLog("File Sync - Total free Memory :" + free
		        + "Configured Max Msg size: " + max);
		deviceConfig.setMaxMsgSize(max);
		deviceConfig.setDevID(mDeviceId);
		SyncConfig syncConfig = config.getSyncConfig();
		// set sync config
		syncConfig.setName("Kepplr");
		syncConfig.setLocUri(profile);
		syncConfig.setMaxItemsPerSync(1);
		syncConfig.setType(profile);

		syncConfig.setNextAnchor(System.currentTimeMillis());
		syncConfig.setEncoding("b64");
		syncConfig.setRemoteUri(profile);
		syncConfig.setSyncMode(200);

		syncConfig.setUserName(persistableConfig.getUserName());
		syncConfig.setPassword(persistableConfig.getUserPassword());
		syncConfig.setSyncURL(persistableConfig.getSyncUrl());
	}

	/**
	 * @param lastAnchor
	 */
	public void setLastAnchor(final long lastAnchor) {
		// Rewrites the anchor on the same config object that syncProcess reads.
		mSyncSource.getConfig().getSyncConfig().setLastAnchor(lastAnchor);
	}
}
