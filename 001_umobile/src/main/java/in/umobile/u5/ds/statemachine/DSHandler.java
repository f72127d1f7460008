package in.umobile.u5.ds.statemachine;

import in.umobile.u5.ds.DSConfig;
import in.umobile.u5.ds.DSSyncSource;
import in.umobile.u5.exceptions.CancelSyncException;
import in.umobile.u5.exceptions.InvalidCredentials;
import in.umobile.u5.exceptions.InvalidSyncMLException;
import in.umobile.u5.syncml.Source;
import in.umobile.u5.syncml.SyncHdr;
import in.umobile.u5.syncml.SyncML;
import in.umobile.u5.syncml.Target;
import in.umobile.u5.utils.CancelSync;
import in.umobile.u5.utils.transport.Transport;

import java.io.IOException;

/**
 * Client-side DS state machine. It holds the per-session message and command counters, the session
 * ID and the sync source that the states read from.
 */
public class DSHandler extends UProtocolHandler
{
	USyncMLHandler mSyncmlHandler;

	public DSSyncSource mSyncSource;
	
	private CancelSync mSync;

	private long sessionID;

	//CmdID is Command Identification
	private int cmdID = 0;
	private int msgID = 0;
	
	public int getCmdID(){
		return cmdID;
	}
	public int getcmdID(){
		return this.cmdID;
	}
	public void resetCmdId(){
		this.cmdID = 0;
	}
	public int incrementCmdID(){
		return ++this.cmdID;
	}
	public int getMsgID(){
		return this.msgID;
	}
	public void resetMsgID(){
		this.msgID = 0;
	}
	public int incrementMsgID(){
		return ++this.msgID;
	}

	public long getSessionID()
	{
		return sessionID;
	}
	public void setSessionID(long id)
	{
		sessionID = id;
	}
	/**
	 * maxMsgSize and the cancel flag are passed on to the SyncML handler, which frames and sends
	 * every outgoing message.
	 */
	public DSHandler(long maxMsgSize,CancelSync sync){
		mSync = sync;
		mSyncmlHandler = new USyncMLHandler(this,maxMsgSize,sync);
		
	}
	
	/**
	 * sets header's Source,Target,SessionID,MsgID of SyncML.
	 * @param hdr
	 */
	public void setSyncHdr(SyncHdr hdr)
	{
		// Set the Target.
		Target target = new Target();

		// The sync source is reached through the state's machine, so mSyncSource must be set by
		// sync() before any header is built.
		DSHandler stateMachine = (DSHandler)this.getState().getStateMachine();
		DSConfig config = stateMachine.mSyncSource.getConfig();
		target.setLocURI(String.valueOf(
				config.getSyncConfig().getSyncURL()));

		Source source = new Source();
		source.setLocURI(String.valueOf(
				config.getDeviceConfig().getDevID()));
		source.setLocName(config.getDeviceConfig().getManufacturer());

//		 DTDs' and Protocol versions
		hdr.setVerDTD(config.getDeviceConfig().getVerDTD());
		hdr.setVerProto(config.getDeviceConfig().getVerProto());


		hdr.setSessionID(String.valueOf(stateMachine.getSessionID()));
		// Each header takes the next message ID. After the reset in sync(), the first message gets
		// "1".
		hdr.setMsgID(String.valueOf(stateMachine.incrementMsgID()));

		hdr.setSource(source);
		hdr.setTarget(target);
	}

	public void sync(DSSyncSource source,Transport t) throws Exception, CancelSyncException
	{
		// This is checked before any counter or state is touched, so a cancelled call leaves the
		// previous session values in place.
		if(mSync.isSyncCancelled()){
			throw new CancelSyncException("Sync Cancelled");
		}
		/* 
		 * Each time the sync method is called the message/command ID's are reset. 
		 */
		resetMsgID();
		// Both counters must restart before the init state builds its first message, because that
		// message reads them.
		resetCmdId();
		// Generate the Session ID based on current time.
		setSessionID(System.currentTimeMillis());
		// Store the sync source.
		mSyncSource = source;
		// The transport must be set before entry(), since entry() sends the init message at once.
		mSyncmlHandler.configureTransportLayer(t);
		setState(new DSInitState(this,mSync));
		getState().entry();

	}
	/**
	 * passes the received message to the current state
	 * @param syncml message received from the server
	 */
	public SyncML handle(SyncML syncml) throws InvalidCredentials,InvalidSyncMLException, IOException, CancelSyncException
	{ 
		// The result is whatever the current state returns; DSInitState always returns null.
		return getState().handle(syncml);
	}
}
