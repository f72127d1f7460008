package in.umobile.u5.syncml;

import java.util.Vector;

/**
 * Unlike the other commands, the constructor here does not create the item vector.
 */
public class Move
 
{
	private Vector Items ;
	private String cmdID;
	private boolean noResp; 
	private MetInf meta;
	private Cred cred;
	
	public Move()
	{
		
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
