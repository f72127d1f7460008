/*
 * Abstract state of a protocol handler's state machine. Each state keeps the handler that owns it
 * and implements entry, handle and exit.
 */
package in.umobile.u5.states;

import in.umobile.u5.ds.statemachine.UProtocolHandler;
import in.umobile.u5.exceptions.InvalidCredentials;
import in.umobile.u5.exceptions.InvalidSyncMLException;
import in.umobile.u5.syncml.SyncML;

import java.io.IOException;

public abstract class UState {
	private UProtocolHandler m_tU5StateMachine;

	/**
	 * Leaves the owning handler null, so getStateMachine returns null for states built this way.
	 */
	public UState() {
	}
	public final UProtocolHandler getStateMachine(){
		return m_tU5StateMachine;
	}
	public UState(UProtocolHandler stateMachine) {
		this.m_tU5StateMachine = stateMachine;
	}

	public abstract void entry() throws InvalidCredentials,
			InvalidSyncMLException, IOException;

	/**
	 * Returns the message to send in answer to Message_.
	 */
	public abstract SyncML handle(SyncML Message_) throws InvalidCredentials,
			InvalidSyncMLException, IOException;

	public abstract void exit();
}
