package in.umobile.u5.utils;

/**
 * Whether the user cancelled the running sync. One instance is handed to the sync source and to
 * every state of the DS state machine, which check it at each step and stop with
 * CancelSyncException once it is set.
 */
public class CancelSync {

	private boolean mCancelled = false;

	public boolean isSyncCancelled() {
		return mCancelled;
	}
}
