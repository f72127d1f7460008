/*
 * Drives one data-sync session as a state machine. sync resets the message and command counters,
 * stamps a session ID from the clock, stores the sync source, hands the transport to the SyncML
 * handler and enters the initial login state. Incoming messages go through handle to whatever
 * state is current. States use setSyncHdr and the counters to build outgoing messages.
 */
package in.umobile.u5.ds.statemachine;

import in.umobile.u5.ds.DSConfig;
import in.umobile.u5.ds.DSSyncSource;
import in.umobile.u5.exceptions.InvalidCredentials;
import in.umobile.u5.exceptions.InvalidSyncMLException;
import in.umobile.u5.syncml.Source;
import in.umobile.u5.syncml.SyncHdr;
import in.umobile.u5.syncml.SyncML;
import in.umobile.u5.syncml.Target;
import in.umobile.u5.utils.transport.Transport;

import java.io.IOException;

public class DSHandler extends UProtocolHandler {
	
	USyncMLHandler mSyncmlHandler;
	public DSSyncSource mSyncSource;
	
	private int msgID = 0;
	private int cmdID = 0;
	/**
	 * @return Returns the cmdID.
	 */
	public int getCmdID() {
		return cmdID;
	}
	/**
	 * @return Returns the cmdID.
	 */
	public int getcmdID() {
		return cmdID;
	}
	
	public void resetCmdId() {
		cmdID     = 0;
	}
	
	/**
	 * Increments before returning, so after resetCmdId the first command gets ID 1.
	 */
	public int incrementCmdID() {
		cmdID++;
		return cmdID;
	}
	
	/**
	 * @return Returns the msgID.
	 */
	public int getMsgID() {
		return msgID;
	}

	public void resetMsgID() {
		msgID     = 0;
	}
	
	public int incrementMsgID() {
		msgID++;
		return msgID;
	}
	
	private long sessionID;
	
	/**
	 * @return Returns the sessionID.
	 */
	public long getSessionID() {
		return sessionID;
	}

	/**
	 * @param sessionID
	 *            The sessionID to set.
	 */

	public void setSessionID(long sessionID) {
		this.sessionID = sessionID;
	}
	
	public DSHandler(long syncTimeout) {
		mSyncmlHandler = new USyncMLHandler(this, syncTimeout);
	}
	
	// sets the SyncHdr, sessionID and msgID
	public void setSyncHdr(SyncHdr syncHdr){
		Target target = new Target();
		// The config is reached through the current state's machine, so a state and mSyncSource
		// must already be set; sync sets both before calling entry.
		DSHandler stateMachine = (DSHandler) getState().getStateMachine();
		DSConfig config = stateMachine.mSyncSource.getConfig();
		target.setLocURI(String.valueOf(config.getSyncConfig().getSyncURL()));
		
		Source source = new Source();
		source.setLocURI(String.valueOf(config.getDeviceConfig().getDevID()));
		
		syncHdr.setVerDTD(config.getDeviceConfig().getVerDTD());
		syncHdr.setVerProto(config.getDeviceConfig().getVerProto());
		syncHdr.setSessionID(String.valueOf(stateMachine.getSessionID()));
		// Each header built takes the next message number, so the first message after sync carries
		// 1 and later ones count up from there.
		syncHdr.setMsgID(String.valueOf(stateMachine.incrementMsgID()));
		
		syncHdr.setSource(source);
		syncHdr.setTarget(target);
	}
	
	public void sync(DSSyncSource syncSource, Transport transport) throws Exception {
		resetMsgID();
		resetCmdId();
		setSessionID(System.currentTimeMillis());
		
		this.mSyncSource = syncSource;
		
		this.mSyncmlHandler.configureTransportLayer(transport);
		
		// The state is set before entry runs because entry reaches back through getState() when it
		// builds the header.
		setState(new DSInitState(this));
		getState().entry();
	}
	
	public SyncML handle(SyncML message) throws InvalidCredentials, InvalidSyncMLException, IOException {
		return getState().handle(message);			
	}

}
