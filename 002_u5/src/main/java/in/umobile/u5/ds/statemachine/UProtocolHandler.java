/*
 * Base for the object that drives a protocol session: it holds the current UState, replaced
 * through setState, and declares handle, which subclasses implement to turn an incoming SyncML
 * message into a reply.
 */
package in.umobile.u5.ds.statemachine;

import in.umobile.u5.exceptions.InvalidCredentials;
import in.umobile.u5.exceptions.InvalidSyncMLException;
import in.umobile.u5.states.UState;
import in.umobile.u5.syncml.SyncML;

import java.io.IOException;

public abstract class UProtocolHandler
{
	private UState m_tUState;

	public UProtocolHandler()
    {
    	
    }
    
	public UState getState()
	{
		return m_tUState;
	}
	
	public void setState( UState a_tUState )
	{
		m_tUState = a_tUState;
	}
	
    public abstract SyncML handle(SyncML msgin) throws InvalidCredentials, InvalidSyncMLException, IOException;
}
