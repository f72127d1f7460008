/*
 * Holds the fields of a SyncML Move command: command id, no-response flag, meta info, credentials
 * and a list of items.
 */
package in.umobile.u5.syncml;

import java.util.Vector;

public class Move
 
{
	private Vector Items ;
	private String cmdID;
	private boolean noResp; 
	private MetInf meta;
	private Cred cred;
	
	public Move()
	{
		// Starts empty; getItems returns this same Vector for in-place filling.
		Items = new Vector(0);
	}
	
	public Vector getItems()
	{
		return Items;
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

	public boolean isNoResp() {
		return noResp;
	}

	public void setNoResp(boolean noResp) {
		this.noResp = noResp;
	}
}
