package in.umobile.u5.exceptions;

/**
 * Thrown by the sync source and the DS state machine when the sync was cancelled. Unchecked, as
 * the states throw it from entry and handle, which UState declares without it.
 */
public class CancelSyncException extends RuntimeException {

	public CancelSyncException(String message) {
		super(message);
	}
}
