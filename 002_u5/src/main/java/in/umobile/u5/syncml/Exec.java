/*
 * Holds a SyncML Exec command. Unlike the item-list commands it carries a single Item, which stays
 * null until setItem is called.
 */
package in.umobile.u5.syncml;

public class Exec
 
{
	private String cmdID;
	/**
	 * Kept as a plain string and stored as given; nothing here checks or parses it.
	 */
	private String correlator;
	private boolean noResp; 
	private Item item;
	
	private MetInf meta;
	private Cred cred;
	
	public Exec()
	{
		
	}
	
	

	public String getCmdID() {
		return cmdID;
	}
	public void setCmdID(String id) {
		cmdID = id;

	}
	
	
	public String getCorrelator() {
		return correlator;
	}

	public void setCorrelator(String correlator) {
		this.correlator = correlator;
	}

	public Cred getCred() {
		return cred;
	}
	public void setCred(Cred cred) {
		this.cred = cred;
	}
	
	
	public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
	}

	public MetInf getMeta() {
		return meta;
	}
	public void setMeta(MetInf meta) {
		this.meta = meta;
	}

	public boolean isNoResp() {
		return noResp;
	}

	public void setNoResp(boolean noResp) {
		this.noResp = noResp;
	}
}
