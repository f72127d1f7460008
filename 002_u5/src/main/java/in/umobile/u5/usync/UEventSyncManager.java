/*
 * Sets up the calendar-event sync manager. It links an events source to the base class and
 * restores that source's saved keys and end time from the calendar fields of the persisted config.
 * Messages are sized from a quarter of free memory, as for contacts. There is no device-specific
 * branch and the mode is always 200. Credentials and URL are read once, at construction.
 */
package in.umobile.u5.usync;

import in.umobile.u5.ds.DSConfig;
import in.umobile.u5.ds.DeviceConfig;
import in.umobile.u5.ds.SyncConfig;
import in.umobile.u5.usync.j2me.UEventsSyncSourceJ2ME;
import in.umobile.u5.utils.log.ULog;

public class UEventSyncManager extends USyncManager {
    UEventsSyncSourceJ2ME mSyncSource = new UEventsSyncSourceJ2ME();

    public UEventSyncManager(USyncPersistableConfig config, U5 u){
        super(config, u);
        setSyncSource(mSyncSource);
        mSyncSource.setState2Persist(config.getCalendarSourceKeys());
        mSyncSource.setEndSyncTime(config.getCalendarEndSyncTime());
        DSConfig dsConf = mSyncSource.getConfig();
        DeviceConfig devConf = dsConf.getDeviceConfig();
        SyncConfig sc = dsConf.getSyncConfig();

        devConf.setDevID(mDeviceId);
        // Set sync Configuration
        sc.setName("USync");
        long totalFreeMemory = Runtime.getRuntime().freeMemory();
        // Example: 4,000,000 bytes free gives 1,000,000 bytes per message, and 1,000,000 >> 10
        // gives an item limit of 976.
        long singleMessageSize = totalFreeMemory >> 2;
        ULog.infoLog( "Total free Memory :" + totalFreeMemory + "Configured Max Msg size: " + singleMessageSize);
        devConf.setMaxMsgSize(singleMessageSize);
        sc.setLocUri("events");
        sc.setMaxItemsPerSync((int)(singleMessageSize >> 10));
        sc.setType("text/x-vcal");
        // The calendar time is 0 until setCalendarLastSyncTime stores one.
        sc.setLastAnchor(mPersistableConfig.getCalendarLastSyncTime());
        // The construction time, which getNextAnchor in the base class returns afterwards.
        sc.setNextAnchor(System.currentTimeMillis());
        sc.setEncoding("b64");
        sc.setRemoteUri("events");
        // SyncML two-way sync
        sc.setSyncMode(200);
        sc.setUserName(mPersistableConfig.getUserName());
        sc.setPassword(mPersistableConfig.getUserPassword());
        sc.setSyncURL(mPersistableConfig.getSyncUrl());
    }
}
