/*
 * Holds a Results command: its ID, the message and command it answers, optional meta, target and
 * source references, and the items it returns. Every reference is kept as an unparsed string.
 */
package in.umobile.u5.syncml;

import java.util.Vector;

/**
 * Items start empty. getItems returns the live vector for direct additions.
 */
public class Results
{
	/**
	 * Set once in the constructor and never replaced, so it is never null.
	 */
	private Vector items;
	private String cmdID;
	private String msgRef;
	private String cmdRef;
	private MetInf meta;
	private String targetRef;
	private String sourceRef;

	public Results()
	{
		items = new Vector(0);
	}

	public Vector getItems() {
		return items;
	}

	public String getCmdID() {
		return cmdID;
	}

	public void setCmdID(String cmdID) {
		this.cmdID = cmdID;
	}

	public String getMsgRef() {
		return msgRef;
	}

	public void setMsgRef(String msgRef) {
		this.msgRef = msgRef;
	}

	public String getCmdRef() {
		return cmdRef;
	}

	public void setCmdRef(String cmdRef) {
		this.cmdRef = cmdRef;
	}

	public MetInf getMeta() {
		return meta;
	}

	public void setMeta(MetInf meta) {
		this.meta = meta;
	}

	public String getTargetRef() {
		return targetRef;
	}

	public void setTargetRef(String targetRef) {
		this.targetRef = targetRef;
	}

	public String getSourceRef() {
		return sourceRef;
	}

	public void setSourceRef(String sourceRef) {
		this.sourceRef = sourceRef;
	}
}
