/*
 * Unchecked exception that carries only a message text for SyncML errors.
 */
package in.umobile.u5.exception;

public class SyncMLException extends RuntimeException {
	public SyncMLException(String what_) {
		super(what_);
	}
}
