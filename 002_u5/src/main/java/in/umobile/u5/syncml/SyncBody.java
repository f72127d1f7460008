/*
 * Holds a SyncML body: the list of commands and the final flag.
 */
package in.umobile.u5.syncml;

import java.util.Vector;

public class SyncBody {
	private Vector commands;

	/**
	 * Defaults to false; USyncMLHandler stops its exchange loop when a parsed body has this set.
	 */
	private boolean isFinal;

	public SyncBody() {
		commands = new Vector(0);
	}

	public Vector getCommands() {
		return commands;
	}

	public boolean getIs_Final() {
		return isFinal;
	}

	public void setIs_Final(boolean isFinal) {
		this.isFinal = isFinal;
	}
}
