/*
 * Holds the fields of a SyncML Add command: command id, no-response flag, meta info, credentials
 * and a list of items.
 */
package in.umobile.u5.syncml;

import java.util.Vector;

public class Add
 
{
	private Vector items ;
	private String cmdID;
	private boolean NoResp;
	private MetInf meta;
	private Cred cred;
	
	public Add()
	{
		// Starts empty, not null; getItems returns this same Vector, so callers fill it in place.
		items = new Vector(0);
	}
	
	public Vector getItems()
	{
		return items;
	}
	
	public boolean isNoResp()
	{
		return NoResp;
	}
	public void setNoResp(boolean noResp) {
		NoResp = noResp;
	}
	public String getCmdID() {
		return cmdID;
	}

	public void setCmdID(String id) {
		cmdID = id;
	}

	
	public Cred getCred() {
		return cred;
	}
	public void setCred(Cred cred) {
		this.cred = cred;
	}
	public MetInf getMeta() {
		return meta;
	}
	public void setMeta(MetInf meta) {
		this.meta = meta;
	}
}
