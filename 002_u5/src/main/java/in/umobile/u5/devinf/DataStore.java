/*
 * Gathers one store's description: name strings, a hierarchy flag, single preferred receive and
 * send formats, and lists of further formats, content capabilities and filters. The single-object
 * fields stay null until set. Each list starts empty and is filled by callers through its getter,
 * since no list has a setter.
 */
package in.umobile.u5.devinf;

import java.util.Vector;

public class DataStore {

	private String sourceRef;
	private String displayName;
	private String maxGUIDSize;
	private RxPref rxPref;
	/**
	 * Unlike rxPref, which holds one RxPref, this list may hold any number of entries; the raw
	 * Vector enforces no element type.
	 */
	private Vector rx= new Vector(0);
	private TxPref txPref;
	private Vector tx = new Vector(0);
	private Vector ctCap= new Vector(0);
	private DSMem dsMem;
	private boolean supportHierarchicalSync;
	private SyncCap syncCap;
	private Vector filterRx;
	private Vector filterCap= new Vector(0);


	/**
	 * Creates filterRx here instead of at its declaration; either way every list is non-null once
	 * construction ends.
	 */
	public DataStore() {
		filterRx = new Vector(0);
	}

	public Vector getCtCap() {
		return ctCap;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public DSMem getDsMem() {
		return dsMem;
	}

	public void setDsMem(DSMem dsMem) {
		this.dsMem = dsMem;
	}

	public Vector getFilterCap() {
		return filterCap;
	}

	public Vector getFilterRx() {
		return filterRx;
	}

	public String getMaxGUIDSize() {
		return maxGUIDSize;
	}

	public void setMaxGUIDSize(String maxGUIDSize) {
		this.maxGUIDSize = maxGUIDSize;
	}

	public java.util.Vector getRx() {
		return rx;
	}

	public RxPref getRxPref() {
		return rxPref;
	}

	public void setRxPref(RxPref rxPref) {
		this.rxPref = rxPref;
	}

	public String getSourceRef() {
		return sourceRef;
	}

	public void setSourceRef(String sourceRef) {
		this.sourceRef = sourceRef;
	}

	public boolean getSupportHierarchicalSync() {
		return supportHierarchicalSync;
	}

	public void setSupportHierarchicalSync(boolean supportHierarchicalSync) {
		this.supportHierarchicalSync = supportHierarchicalSync;
	}

	public SyncCap getSyncCap() {
		return syncCap;
	}

	public void setSyncCap(SyncCap syncCap) {
		this.syncCap = syncCap;
	}

	public java.util.Vector getTx() {
		return tx;
	}


	public TxPref getTxPref() {
		return txPref;
	}

	public void setTxPref(TxPref txPref) {
		this.txPref = txPref;
	}
}
