/*
 * Holds the fields of a SyncML Delete command. Beyond the common id, no-response flag, meta info,
 * credentials and item list, it carries archive and soft-delete flags.
 */
package in.umobile.u5.syncml;

import java.util.Vector;

public class Delete
 
{
	private String cmdID;
	private boolean noResp;
	/**
	 * Both flags default to false until set, and they are read through getArchive and getSftDel.
	 */
	private boolean archive;
	private boolean sftDel;
	private Vector items ;
	private MetInf meta;
	private Cred cred;
	
	public Delete()
	{
		// Starts empty; getItems returns this same Vector for in-place filling.
		items = new Vector(0);
	}
	
	public boolean getArchive() {
		return archive;
	}
	public void setArchive(boolean archive) {
		this.archive = archive;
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
	public Vector getItems()
	{
		return items;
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

	public boolean getSftDel() {
		return sftDel;
	}

	public void setSftDel(boolean sftDel) {
		this.sftDel = sftDel;
	}
}
