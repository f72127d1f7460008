/*
 * Base for states driven by a USyncMLHandler; getProtocolHandler casts the state machine to that
 * type and returns its parent handler.
 */
package in.umobile.u5.ds.statemachine;

import in.umobile.u5.states.UState;

public abstract class USyncMLState extends UState {
	public USyncMLState(UProtocolHandler stateMachine) {
		super(stateMachine);
	}

	public UProtocolHandler getProtocolHandler() {
		return ((USyncMLHandler) getStateMachine()).getParentProtocolHandler();
	}

}
