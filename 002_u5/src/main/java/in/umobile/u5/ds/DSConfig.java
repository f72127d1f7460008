package in.umobile.u5.ds;

/**
 * This class collects information used to manage configurations,
 * like device info, remote info, auth info etc.
 * 
 * According to SyncML specs, this information is used in the following messages:
 * - Alert
 * - Put
 * - Get
 * - Result
 * 
 */

public class DSConfig {
	
	/**
	 * DeviceInfo
	 */
	DeviceConfig mDeviceConfig;
	/**
	 * SyncConfig
	 */
	SyncConfig mSyncConfig;


	public DeviceConfig getDeviceConfig() {
		return mDeviceConfig;
	}

	public void setDeviceConfig(DeviceConfig config) {
		mDeviceConfig = config;
	}

	public SyncConfig getSyncConfig() {
		return mSyncConfig;
	}

	public void setSyncConfig(SyncConfig config) {
		mSyncConfig = config;
	}
	/**
	 * Both parts are stored as given, with no copy and no null check; the DSSyncSource getters
	 * read through them, so a null part fails there, not here.
	 */
	public DSConfig(DeviceConfig mConfig, SyncConfig sConfig) {
		mDeviceConfig= mConfig;
		mSyncConfig = sConfig;
	}
}
