/*
 * Holds SyncML memory information: a shared-memory flag and the freeMem and freeID values.
 */
package in.umobile.u5.syncml;

public class Mem
 
{
	private boolean sharedMem;
	/**
	 * Stored as strings exactly as given; nothing here converts them to numbers.
	 */
	private String freeMem;
	private String freeID;
	public Mem()
	{
		
	}
	
	public String getFreeID() {
		return freeID;
	}

	public void setFreeID(String freeID) {
		this.freeID = freeID;
	}
	
	public String getFreeMem() {
		return freeMem;
	}

	public void setFreeMem(String freeMem) {
		this.freeMem = freeMem;
	}

	
	public boolean isSharedMem() {
		return sharedMem;
	}

	public void setSharedMem(boolean sharedMem) {
		this.sharedMem = sharedMem;
	}

}
