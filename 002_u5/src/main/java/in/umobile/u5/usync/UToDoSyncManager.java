package in.umobile.u5.usync;

import in.umobile.u5.ds.DSConfig;
import in.umobile.u5.ds.DeviceConfig;
import in.umobile.u5.ds.SyncConfig;
import in.umobile.u5.usync.j2me.UToDoSyncSourceJ2ME;
import in.umobile.u5.utils.log.ULog;

public class UToDoSyncManager extends USyncManager {
    UToDoSyncSourceJ2ME mSyncSource = new UToDoSyncSourceJ2ME();

    public UToDoSyncManager(USyncPersistableConfig config, U5 u){
        super(config, u);
        setSyncSource(mSyncSource);
        mSyncSource.setState2Persist(config.getTodoSourceKeys());
        mSyncSource.setEndSyncTime(config.getTodoEndSyncTime());

        DSConfig dsConf = mSyncSource.getConfig();
        DeviceConfig devConf = dsConf.getDeviceConfig();
        SyncConfig sc = dsConf.getSyncConfig();

        sc.setName("USync");
        devConf.setDevID(mDeviceId);
        long totalFreeMemory = Runtime.getRuntime().freeMemory();
        // Example: 2,048,000 bytes free gives 512,000 bytes per message, and 512,000 >> 10 gives
        // 500 items per sync.
        long singleMessageSize = totalFreeMemory >> 2;
        ULog.infoLog( "Total free Memory :" + totalFreeMemory + "Configured Max Msg size: " + singleMessageSize);
        devConf.setMaxMsgSize(singleMessageSize);

        sc.setLocUri("todo");
        sc.setMaxItemsPerSync((int)(singleMessageSize >> 10));
        sc.setType("text/x-vcal");
        sc.setLastAnchor(mPersistableConfig.getTodoLastSyncTime());
        sc.setNextAnchor(System.currentTimeMillis());
        sc.setEncoding("b64");
        sc.setRemoteUri("todo");
        // SyncML two-way sync
        sc.setSyncMode(200);
        sc.setUserName(mPersistableConfig.getUserName());
        sc.setPassword(mPersistableConfig.getUserPassword());
        sc.setSyncURL(mPersistableConfig.getSyncUrl());
    }
}
