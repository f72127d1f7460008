/*
 * Holds a shared-memory flag, false by default, and two limits stored as strings.
 */
package in.umobile.u5.devinf;

public class DSMem {

	private boolean sharedMem;
	/**
	 * Strings, so any numeric parsing or range check is left to callers; null until set.
	 */
	private String maxMem;
	private String maxID;

	public String getMaxID() {
		return maxID;
	}

	public void setMaxID(String maxID) {
		this.maxID = maxID;
	}

	public String getMaxMem() {
		return maxMem;
	}

	public void setMaxMem(String maxMem) {
		this.maxMem = maxMem;
	}

	public boolean getSharedMem() {
		return sharedMem;
	}

	public void setSharedMem(boolean sharedMem) {
		this.sharedMem = sharedMem;
	}
}
