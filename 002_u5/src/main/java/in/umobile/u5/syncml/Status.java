/*
 * Holds a SyncML Status response. It records which message and command it refers to, the command
 * name, the status data, credentials, a challenge, and lists of target refs, source refs and
 * items.
 */
package in.umobile.u5.syncml;

import java.util.Vector;

public class Status
{
	private Vector targetRefs ;
	private Vector sourceRefs ;
	private String cmdID;
	private String msgRef;
	private String cmdRef;
	private String cmd;
	private String data;
	private Cred cred;
	private Chal chal;
	private Vector items ;
	
	/**
	 * All three lists start empty, so their getters never return null unless setTargetRefs is
	 * given null.
	 */
	public Status()
	{
		targetRefs = new Vector(0);
		sourceRefs = new Vector(0);
		items =  new Vector(0);
	}
	
	/**
	 * Null unless setChal was called.
	 */
	public Chal getChal() {
		return chal;
	}

	public void setChal(Chal chal) {
		this.chal = chal;
	}

	
	
	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getCmdID() {
		return cmdID;
	}

	public void setCmdID(String cmdId) {
		this.cmdID = cmdId;
	}

	public String getCmdRef() {
		return cmdRef;
	}

	public void setCmdRef(String cmdRef) {
		this.cmdRef = cmdRef;
	}

	public Cred getCred() {
		return cred;
	}

	public void setCred(Cred cred) {
		this.cred = cred;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public Vector getItems() {
		return items;
	}



	public String getMsgRef() {
		return msgRef;
	}

	public void setMsgRef(String msgRef) {
		this.msgRef = msgRef;
	}
	
	/**
	 * There is no setter, so source refs are only added to this same Vector.
	 */
	public Vector getSourceRefs() {
		return sourceRefs;
	}

	public Vector getTargetRefs() {
		return targetRefs;
	}
	/**
	 * Replaces the whole list rather than adding to it; any Vector taken earlier from
	 * getTargetRefs is no longer the one held.
	 */
	public void setTargetRefs(Vector targetRefs) {
		this.targetRefs = targetRefs;
	}

}
