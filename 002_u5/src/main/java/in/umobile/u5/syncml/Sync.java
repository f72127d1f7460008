/*
 * Holds a Sync command: its ID, response flag, credentials, target and source, meta, the announced
 * number of changes, and the commands nested in it.
 */
package in.umobile.u5.syncml;

import java.util.Vector;

/**
 * Commands start empty; the handler appends to this vector directly.
 */
public class Sync
{
	/**
	 * Never reassigned after the constructor, so getCommands never returns null.
	 */
	private Vector commands;
	private String cmdID;
	/**
	 * Defaults to false until setNoResp is called.
	 */
	private boolean noResp;
	private Cred cred;
	private Target target;
	private Source source;
	private MetInf meta;
	/**
	 * Kept as a string; nothing here parses it or checks that it is a number.
	 */
	private String numberOfChanges;

	public Sync()
	{
		commands = new Vector(0);
	}

	public Vector getCommands() {
		return commands;
	}

	public String getCmdID() {
		return cmdID;
	}

	public void setCmdID(String cmdID) {
		this.cmdID = cmdID;
	}

	public boolean isNoResp() {
		return noResp;
	}

	public void setNoResp(boolean noResp) {
		this.noResp = noResp;
	}

	public Cred getCred() {
		return cred;
	}

	public void setCred(Cred cred) {
		this.cred = cred;
	}

	public Target getTarget() {
		return target;
	}

	public void setTarget(Target target) {
		this.target = target;
	}

	public Source getSource() {
		return source;
	}

	public void setSource(Source source) {
		this.source = source;
	}

	public MetInf getMeta() {
		return meta;
	}

	public void setMeta(MetInf meta) {
		this.meta = meta;
	}

	public String getNumberOfChanges() {
		return numberOfChanges;
	}

	public void setNumberOfChanges(String numberOfChanges) {
		this.numberOfChanges = numberOfChanges;
	}
}
