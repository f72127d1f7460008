/*
 * Holds device information as plain properties: each string and flag has a getter and a setter,
 * while the two vectors have only getters, so callers fill them in place rather than replacing
 * them. The class does no checking and no work beyond storing what it is given.
 */
package in.umobile.u5.devinf;

import java.util.Vector;

/**
 * Every field is unset by default; DataStores and Exts start empty.
 */
public class DevInf
{
	/**
	 * Made in the constructor and never replaced, since no setter exists; getDataStore always
	 * hands out this same vector, which is never null.
	 */
	private Vector dataStore;
	/**
	 * Same rule as dataStore: one vector for the object's life, filled through getExt.
	 */
	private Vector ext;
	private String verDTD;
	private String man;
	private String mod;
	private String oem;
	private String fwV;
	private String swV;
	private String hwV;
	private String devID;
	private String devTyp;
	/**
	 * The flags start false, so a record built without calling their setters reports no UTC, no
	 * large-object support and no number of changes.
	 */
	private boolean utc;
	private boolean supportLargeObjs;
	private boolean supportNumberOfChanges;

	public DevInf()
	{
		dataStore = new Vector(0);
		ext = new Vector(0);
	}

	public Vector getDataStore() {
		return dataStore;
	}

	public Vector getExt() {
		return ext;
	}

	public String getVerDTD() {
		return verDTD;
	}

	public void setVerDTD(String verDTD) {
		this.verDTD = verDTD;
	}

	public String getMan() {
		return man;
	}

	public void setMan(String man) {
		this.man = man;
	}

	public String getMod() {
		return mod;
	}

	public void setMod(String mod) {
		this.mod = mod;
	}

	public String getOem() {
		return oem;
	}

	public void setOem(String oem) {
		this.oem = oem;
	}

	public String getFwV() {
		return fwV;
	}

	public void setFwV(String fwV) {
		this.fwV = fwV;
	}

	public String getSwV() {
		return swV;
	}

	public void setSwV(String swV) {
		this.swV = swV;
	}

	public String getHwV() {
		return hwV;
	}

	public void setHwV(String hwV) {
		this.hwV = hwV;
	}

	public String getDevID() {
		return devID;
	}

	public void setDevID(String devID) {
		this.devID = devID;
	}

	public String getDevTyp() {
		return devTyp;
	}

	public void setDevTyp(String devTyp) {
		this.devTyp = devTyp;
	}

	public boolean getUtc() {
		return utc;
	}

	public void setUtc(boolean utc) {
		this.utc = utc;
	}

	public boolean getSupportLargeObjs() {
		return supportLargeObjs;
	}

	public void setSupportLargeObjs(boolean supportLargeObjs) {
		this.supportLargeObjs = supportLargeObjs;
	}

	public boolean getSupportNumberOfChanges() {
		return supportNumberOfChanges;
	}

	public void setSupportNumberOfChanges(boolean supportNumberOfChanges) {
		this.supportNumberOfChanges = supportNumberOfChanges;
	}
}
