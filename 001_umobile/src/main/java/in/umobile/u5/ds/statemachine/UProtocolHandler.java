package in.umobile.u5.ds.statemachine;

import in.umobile.u5.exceptions.CancelSyncException;
import in.umobile.u5.exceptions.InvalidCredentials;
import in.umobile.u5.exceptions.InvalidSyncMLException;
import in.umobile.u5.states.UState;
import in.umobile.u5.syncml.SyncML;

import java.io.IOException;

/**
 * This is the base class for all the protocol handlers
 * example Synchronization application layer protocol handler, syncML handlers
 *
 */
public abstract class UProtocolHandler
{
	/**
	 * Holds the current state, which stays null until a subclass calls setState.
	 */
	private UState m_tUState;
	public UState getState()
	{
		return m_tUState;
	}
	/**
	 * This only swaps the reference; entry() and exit() are left to the callers.
	 */
	public void setState(UState tUState)
	{
		m_tUState = tUState;
	}
	public abstract SyncML handle(SyncML syncml) throws InvalidCredentials,InvalidSyncMLException, IOException, CancelSyncException;
}
