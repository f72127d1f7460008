/*
 * Shared base for the per-type sync managers. It holds the persisted config, the device id read
 * from U5 and a sync source that a subclass constructor supplies through setSyncSource.
 * syncProcess builds a DSHandler sized by the source's maximum message size and an HTTP transport
 * aimed at the source's sync URL, then hands both to the handler. With no source set, syncProcess
 * does nothing and getNextAnchor returns 0.
 */
package in.umobile.u5.usync;

import in.umobile.u5.ds.DSSyncSource;
import in.umobile.u5.ds.statemachine.DSHandler;
import in.umobile.u5.usync.j2me.HttpTransport;
import in.umobile.u5.utils.log.ULog;
import in.umobile.u5.utils.transport.HttpDestination;

public class USyncManager {
    private DSSyncSource mSyncSource;
    protected U5 mU5;
    protected USyncPersistableConfig mPersistableConfig;
    protected String mDeviceId = null;

    private DSHandler mDSHandler;

    private HttpTransport mTransport;
    boolean bEnableAlwaysLog = false;

    public void setDebugLog(boolean value)
    {
        bEnableAlwaysLog = value;
    }

    public boolean isDebugLogEnabled(){
        return bEnableAlwaysLog;
    }

    public USyncManager(USyncPersistableConfig config, U5 u) {
        // If u is null or getDeviceId throws, the error is only logged and mDeviceId stays null.
        // Subclasses then store or call methods on that null.
        try {
            mU5 = u;
            this.mPersistableConfig = config;
            mDeviceId = mU5.getDeviceId();
        }catch(Exception ex){
            ULog.errorLog(ex.getMessage());
        }
    }

    public void setSyncSource(DSSyncSource ss){
        mSyncSource = ss;
    }

    public long getNextAnchor(){
        long nextAnchor = 0;
        // Returns 0 while no source has been set.
        if(mSyncSource != null) {
            nextAnchor = mSyncSource.getConfig().getSyncConfig().getNextAnchor();
        }
        return nextAnchor;
    }

    public DSSyncSource getSyncSource(){
        return mSyncSource;
    }

    public void syncProcess() throws Exception {
        if(mSyncSource != null) {
            // A new handler and transport are built on every call, so a URL or message size
            // changed on the source config since the last run is picked up.
            mDSHandler = new DSHandler(mSyncSource.getConfig().getDeviceConfig().getMaxMsgSize());
            HttpDestination dest = new HttpDestination(mSyncSource.getConfig().getSyncConfig().getSyncURL());
            mTransport = new HttpTransport();
            mTransport.setDestination(dest);
            mDSHandler.sync(mSyncSource, mTransport);
        }
    }
}
