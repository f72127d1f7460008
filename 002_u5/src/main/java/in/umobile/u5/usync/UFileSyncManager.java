/*
 * Sets up photo sync from the photo fields of the persisted config, linking a file source to the
 * base class so syncProcess drives it. The maximum message size still comes from a quarter of free
 * memory. The item limit, though, is fixed at one rather than derived from that size, and the data
 * type is a plain label instead of a MIME type.
 */
package in.umobile.u5.usync;

import in.umobile.u5.ds.DSConfig;
import in.umobile.u5.ds.DeviceConfig;
import in.umobile.u5.ds.SyncConfig;
import in.umobile.u5.usync.j2me.UFileSyncSourceJ2ME;
import in.umobile.u5.utils.log.ULog;

public class UFileSyncManager extends USyncManager {
    UFileSyncSourceJ2ME mSyncSource = new UFileSyncSourceJ2ME();

    public UFileSyncManager(USyncPersistableConfig config, U5 u){
        super(config, u);
        setSyncSource(mSyncSource);
        mSyncSource.setState2Persist(config.getPhotoSourceKeys());
        mSyncSource.setEndSyncTime(config.getPhotoEndSyncTime());
        DSConfig dsConf = mSyncSource.getConfig();
        DeviceConfig devConf = dsConf.getDeviceConfig();

        long totalFreeMemory = Runtime.getRuntime().freeMemory();
        // Reserve 1/4th of the free memory for a message.
        long singleMessageSize = totalFreeMemory >> 2;
        ULog.infoLog( "Total free Memory :" + totalFreeMemory + "Configured Max Msg size: " + singleMessageSize);
        devConf.setMaxMsgSize(singleMessageSize);
        devConf.setDevID(mDeviceId);

        // Set sync Configuration
        SyncConfig sc = dsConf.getSyncConfig();
        sc.setName("USync");
        sc.setLocUri("photos");
        // Fixed at 1, unlike the other managers, which shift singleMessageSize right by 10.
        sc.setMaxItemsPerSync(1);
        sc.setType("photos");
        // The photo time is 0 until setPhotoLastSyncTime stores one or after forgetOldUser.
        sc.setLastAnchor(mPersistableConfig.getPhotoLastSyncTime());
        sc.setNextAnchor(System.currentTimeMillis());
        sc.setEncoding("b64");
        sc.setRemoteUri("photos");
        // SyncML two-way sync
        sc.setSyncMode(200);
        sc.setUserName(mPersistableConfig.getUserName());
        sc.setPassword(mPersistableConfig.getUserPassword());
        sc.setSyncURL(mPersistableConfig.getSyncUrl());
    }
}
