/*
 * Checked exception whose getMessage always returns the fixed text "Invalid SyncMode".
 */
package in.umobile.u5.exceptions;

public class InvalidSyncMode extends Exception {

	public String getMessage() {
		return "Invalid SyncMode";
	}
}
