/*
 * Holds the device description and size limits that a sync session reports or obeys. Every value
 * is a public field with a default, and each one also has a getter and setter pair. DSSyncSource
 * reads getMaxMsgSize through DSConfig to decide whether an item still fits in the message being
 * built.
 */
package in.umobile.u5.ds;

/**
 * This class collects information used to manage configurations,
 * like device info, remote info, auth info etc.
 * 
 * According to SyncML specs, this information is used in the Alert message.
 * 
 */


public class DeviceConfig {
	public  String verDTD = "1.2";
	/**
	 * verProto and dsver copy verDTD only once, when the fields are initialized in declaration
	 * order, giving "SyncML/1.2" and "1.2". A later setVerDTD call does not change them, so each
	 * must be set on its own.
	 */
	public String verProto = "SyncML/" + verDTD;
	public String manufacturer = null;
	public String modelNumber = null;
	public String oem = null;
	public String fwver = null;
	public String swver = null;
	public String hwver = null;
	public String devID = "UMA-api";
	public String devType = "J2ME Phone";
	public String dsver = verDTD;
	public boolean utc = true;
	public boolean largeObjectSupport = false;
	public boolean numberOfChangesSupport = false;
	/**
	 * 16 * 1024 = 16384. It is the starting value for both maxMsgSize and maxObjSize.
	 */
	private final static int MAXMSGSIZE = 16 * 1024;
	/**
	 * DSSyncSource.willMessageFit requires the running message size plus the item's remaining size
	 * to be strictly below this value. With 16384 and 16000 already used, an item with 384
	 * remaining does not fit.
	 */
	public long maxMsgSize = MAXMSGSIZE;
	/**
	 * maxObjSize starts equal to maxMsgSize but is a separate int field. Changing one leaves the
	 * other as it was.
	 */
	public int maxObjSize = MAXMSGSIZE;
	
	public  String getVerProto() {
		return verProto;
	}
	public  void setVerProto(String verProto) {
		this.verProto = verProto;
	}
	public  String getVerDTD() {
		return verDTD;
	}
	public  void setVerDTD(String verDTD) {
		this.verDTD = verDTD;
	}
	public  String getManufacturer() {
		return manufacturer;
	}
	public  void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}
	public  String getModelNumber() {
		return modelNumber;
	}
	public  void setModelNumber(String modelNumber) {
		this.modelNumber = modelNumber;
	}
	public  String getOem() {
		return oem;
	}
	public  void setOem(String oem) {
		this.oem = oem;
	}
	public  String getFwver() {
		return fwver;
	}
	public  void setFwver(String fwver) {
		this.fwver = fwver;
	}
	public  String getSwver() {
		return swver;
	}
	public  void setSwver(String swver) {
		this.swver = swver;
	}
	public  String getHwver() {
		return hwver;
	}
	public  void setHwver(String hwver) {
		this.hwver = hwver;
	}
	public  String getDevID() {
		return devID;
	}
	public  void setDevID(String devID) {
		this.devID = devID;
	}
	public  String getDevType() {
		return devType;
	}
	public  void setDevType(String devType) {
		this.devType = devType;
	}
	public  String getDsver() {
		return dsver;
	}
	public  void setDsver(String dsver) {
		this.dsver = dsver;
	}
	public  boolean isUtc() {
		return utc;
	}
	public  void setUtc(boolean utc) {
		this.utc = utc;
	}
	public  boolean isLargeObjectSupport() {
		return largeObjectSupport;
	}
	public  void setLargeObjectSupport(boolean largeObjectSupport) {
		this.largeObjectSupport = largeObjectSupport;
	}
	public  boolean isNumberOfChangesSupport() {
		return numberOfChangesSupport;
	}
	public  void setNumberOfChangesSupport(boolean numberOfChangesSupport) {
		this.numberOfChangesSupport = numberOfChangesSupport;
	}
	public  long getMaxMsgSize() {
		return maxMsgSize;
	}
	/**
	 * No range check is done here. A value of zero or less makes every fit test fail, so the
	 * getNext methods return null for every item whose type is not FILE_TYPE.
	 */
	public  void setMaxMsgSize(long value) {
		this.maxMsgSize = value;
	}
	public  int getMaxObjSize() {
		return maxObjSize;
	}
	public  void setMaxObjSize(int maxObjSize) {
		this.maxObjSize = maxObjSize;
	}
}
