/*
 * Sets up contact sync. After the base constructor stores the config and device id, the
 * constructor links a contact source to the base class so syncProcess drives it, and restores that
 * source's saved keys and end time. It then fills the source's device and sync settings from free
 * memory and the stored credentials. The package-private setters later overwrite the username,
 * password, URL or device id on that same source config, and syncProcess reads the URL from that
 * config when it runs.
 */
package in.umobile.u5.usync;

import in.umobile.u5.ds.DSConfig;
import in.umobile.u5.ds.DeviceConfig;
import in.umobile.u5.ds.SyncConfig;
import in.umobile.u5.usync.j2me.UContactSyncSourceJ2ME;
import in.umobile.u5.utils.log.ULog;

public class UContactSyncManager extends USyncManager {
    /**
     * Initialized after super() returns but before the constructor body, so it is non-null when
     * setSyncSource runs. It hides the base class's private source field, which setSyncSource
     * points at this same object.
     */
    UContactSyncSourceJ2ME mSyncSource = new UContactSyncSourceJ2ME();

    public UContactSyncManager(USyncPersistableConfig config, U5 u){
        super(config, u);
        setSyncSource(mSyncSource);
        mSyncSource.setState2Persist(config.getContactSourceKeys());
        mSyncSource.setEndSyncTime(config.getContactsEndSyncTime());
        DSConfig dsConf = mSyncSource.getConfig();
        DeviceConfig devConf = dsConf.getDeviceConfig();
        SyncConfig sc = dsConf.getSyncConfig();


        // Sizing example: with 8,000,000 bytes free, the message size is 2,000,000 and the item
        // limit below is 2,000,000 >> 10 = 1953.
        long totalFreeMemory = Runtime.getRuntime().freeMemory();

        // Reserve 1/4th of the free memory for a message.
        long singleMessageSize = totalFreeMemory >> 2;
        ULog.infoLog( "Total free Memory :" + totalFreeMemory + "Configured Max Msg size: " + singleMessageSize);
        devConf.setMaxMsgSize(singleMessageSize);
        devConf.setDevID(mDeviceId);
        // If its samsung phone switch on workaround
        if(mDeviceId.indexOf("Samsung") != -1){
            if(mSyncSource.isworkaroundrqd()){
                mSyncSource.setSamsungWorkaround();
            }
        }
        // Set sync Configuration
        sc.setName("USync");
        sc.setLocUri("contacts");
        sc.setMaxItemsPerSync((int)(singleMessageSize >> 10));
        sc.setType("text/x-vcard");
        // The stored contact time is 0 before any contact sync and after forgetOldUser.
        sc.setLastAnchor(mPersistableConfig.getContactLastSyncTime());
        sc.setNextAnchor(System.currentTimeMillis());
        sc.setEncoding("b64");
        sc.setRemoteUri("contacts");
        // SyncML alert codes: 201 slow sync, 200 two-way sync
        if(mSyncSource.isSamsungWorkaround())
            sc.setSyncMode(201);
        else
            sc.setSyncMode(200);
        sc.setUserName(mPersistableConfig.getUserName());
        sc.setPassword(mPersistableConfig.getUserPassword());
        sc.setSyncURL(mPersistableConfig.getSyncUrl());
    }

    /**
     * These write straight into the source's sync config, replacing the values copied from the
     * persisted config in the constructor.
     */
    void setUserName(String strUsername){
        mSyncSource.getConfig().getSyncConfig().setUserName(strUsername);
    }
    void setPassword(String strPassword){
        mSyncSource.getConfig().getSyncConfig().setPassword(strPassword);
    }
    void setSyncURL(String strSyncUrl){
        mSyncSource.getConfig().getSyncConfig().setSyncURL(strSyncUrl);
    }
    void setDeviceId(String devId){
        mSyncSource.getConfig().getDeviceConfig().setDevID(devId);
    }
}
