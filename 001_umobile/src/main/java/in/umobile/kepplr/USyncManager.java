/*
 * Base for the sync jobs of each data type. Subclasses create and configure a sync source, and
 * syncProcess then runs one sync for that source over HTTP. The device id is read once in the
 * constructor, so subclass constructors can copy it into their device config after calling super.
 */
package in.umobile.kepplr;

import in.umobile.u5.ds.DSSyncSource;
import in.umobile.u5.ds.statemachine.DSHandler;
import in.umobile.u5.exceptions.CancelSyncException;
import in.umobile.u5.usync.j2me.HttpTransport;
import in.umobile.u5.utils.CancelSync;
import in.umobile.u5.utils.log.ULog;
import in.umobile.u5.utils.transport.HttpDestination;

public class USyncManager {
	private DSHandler mDSHandler;
	private DSSyncSource mSyncSource;
	protected U5 mU5;
	protected USyncPersistableConfig mPersistableConfig;
	protected String mDeviceId = null;
	private HttpTransport mTransport;
	/**
	 * Only read back through isDebugLogEnabled in this class.
	 */
	boolean bEnableAlwaysLog = false;

	public void setDebugLog(final boolean mode) {
		bEnableAlwaysLog = mode;
	}

	public boolean isDebugLogEnabled() {
		return bEnableAlwaysLog;
	}

	public USyncManager(final USyncPersistableConfig persistableConfig,
	        final U5 u5)
	{
		super();
		// A failure to read the device id, including one from a null U5, is only logged and leaves
		// mDeviceId null.
		try {
			mU5 = u5;
			mPersistableConfig = persistableConfig;
			mDeviceId = mU5.getDeviceId();

		} catch (Exception e) {
			ULog.errorLog(e.getMessage());
		}

	}

	/**
	 * @param syncSource
	 *            the syncSource to set
	 */
	public void setSyncSource(final DSSyncSource syncSource) {
		mSyncSource = syncSource;

	}

	/**
	 * @return the next anchor of the sync source, or 0 if none is set
	 */
	public long getNextAnchor() {
		long nextAnchor = 0;
		if (null != mSyncSource) {
			nextAnchor = mSyncSource.getConfig().getSyncConfig()
			        .getNextAnchor();
		}
		return nextAnchor;
	}

	/**
	 * @return the mSyncSource
	 */
	public DSSyncSource getSyncSource() {
		return mSyncSource;
	}

	/**
	 * @param cancelSyncInfo
	 * @throws Exception
	 */
	public void syncProcess(final CancelSync cancelSyncInfo) throws Exception, CancelSyncException
	{
		// Without a source this returns silently. Each call builds a fresh handler and transport
		// from the message size and URL held in the config at that moment, so config changes made
		// between syncs apply.
		if (null != mSyncSource) {
			mDSHandler = new DSHandler(mSyncSource.getConfig()
				.getDeviceConfig().getMaxMsgSize(), cancelSyncInfo);
			HttpDestination destination = new HttpDestination(mSyncSource
				.getConfig().getSyncConfig().getSyncURL());
			mTransport = new HttpTransport();
			mTransport.setDestination(destination);
			mDSHandler.sync(mSyncSource, mTransport);
		}

	}

}
