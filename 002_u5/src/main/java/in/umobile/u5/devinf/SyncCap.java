/*
 * Wraps one list of sync types, which callers fill through getSyncType.
 */
package in.umobile.u5.devinf;

import java.util.Vector;

public class SyncCap {
	private Vector syncType=new Vector(0);

	public Vector getSyncType() {
		return syncType;
	}
}
