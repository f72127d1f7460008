/*
 * Holds a SyncML Atomic command: an id, a no-response flag, meta info and a nested list of
 * commands.
 */
package in.umobile.u5.syncml;

import java.util.Vector;

public class Atomic
 
{
	private Vector commands ;
	private String cmdID;
	private boolean noResp;
	private MetInf meta;
	
	public Atomic()
	{
		// Starts empty; getCommands returns this same Vector, so nested commands are added in
		// place.
		commands = new Vector(0);
	}
	
	
	public String getCmdID() {
		return cmdID;
	}

	public void setCmdID(String id) {
		cmdID = id;
	}
	
	
	public Vector getCommands()
	{
		return commands;
	}

	public MetInf getMeta() {
		return meta;
	}
	public void setMeta(MetInf meta_) {
		meta = meta_;
	}
	
	public boolean isNoResp() {
		return noResp;
	}

	public void setNoResp(boolean noResp) {
		this.noResp = noResp;
	}
}
