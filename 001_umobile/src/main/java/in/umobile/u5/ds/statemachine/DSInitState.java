package in.umobile.u5.ds.statemachine;

import in.umobile.u5.ds.DSConfig;
import in.umobile.u5.exceptions.CancelSyncException;
import in.umobile.u5.exceptions.InvalidCredentials;
import in.umobile.u5.exceptions.InvalidSyncMLException;
import in.umobile.u5.states.UState;
import in.umobile.u5.syncml.Alert;
import in.umobile.u5.syncml.Anchor;
import in.umobile.u5.syncml.Cred;
import in.umobile.u5.syncml.Get;
import in.umobile.u5.syncml.Item;
import in.umobile.u5.syncml.MetInf;
import in.umobile.u5.syncml.Put;
import in.umobile.u5.syncml.Source;
import in.umobile.u5.syncml.Status;
import in.umobile.u5.syncml.SyncBody;
import in.umobile.u5.syncml.SyncHdr;
import in.umobile.u5.syncml.SyncML;
import in.umobile.u5.syncml.Target;
import in.umobile.u5.utils.Base64;
import in.umobile.u5.utils.CancelSync;
import in.umobile.u5.utils.log.ULog;

import java.io.IOException;
import java.util.Vector;

/**
 * UState class which contains methods handle the response of the server
 * for the credentials send by the user
 *
 */
public class DSInitState extends UState
{
	private CancelSync mSync;
	/**
	 * DSHandler hands in its own CancelSync, so one cancel is seen at every checkpoint of the
	 * session.
	 */
	public DSInitState(UProtocolHandler parent,CancelSync sync)
	{
		super(parent);
		mSync = sync;

	}
	/**
	 * Sends the init message with the user's credentials, handles the server response
	 * and enters the next state if it changed
	 */
	public void entry() throws InvalidCredentials,InvalidSyncMLException, IOException, CancelSyncException
	{
		if(mSync.isSyncCancelled()){
			
			throw new CancelSyncException("Sync Canncelled");
		}
		SyncML syncml = new SyncML();

		prepareInitMsg(syncml);

		USyncMLHandler syncMLHandler =
			((DSHandler)getStateMachine()).mSyncmlHandler;
		// A null reply means the server sent an empty body; then no command is handled and the
		// state is not changed.
		syncml = syncMLHandler.handle(syncml);

		if(syncml != null)
		{
			handle(syncml);
			// handle() moves the machine to DSSyncState whenever a reply was parsed, so this
			// chains straight into the next state's entry.
			if(getStateMachine().getState() != this)
				getStateMachine().getState().entry();
		}
	}
	/**
	 * Method to find does the server accepted the credential of the user and decides the next state
	 * @return SyncMLMsg null
	 * @param recvdSyncMLMsg Server response for all the sent msgs
	 */
	public SyncML handle(SyncML recvdSyncMLMsg) throws InvalidCredentials,InvalidSyncMLException, IOException, CancelSyncException
	{
		if(mSync.isSyncCancelled()){
			throw new CancelSyncException("Sync Cancelled");
		}
		Object currentObj;
		boolean refreshSync = false;
		Status status;
		// A null message leaves the state unchanged, and null is still returned.
		if(recvdSyncMLMsg!=null)
		{
			// Loop through the commands in the received message.
			Vector cmds = recvdSyncMLMsg.getSyncBody().getCommands();
			// The server's Alert, Get and Put are answered with a Status each in the next message.
			Vector answers = new Vector();
			int maxCount = cmds.size();
			// Commands are scanned in message order, which decides whether an Alert sees
			// refreshSync set.
			for(int i=0;i<maxCount;i++)
			{
				currentObj = cmds.elementAt(i);

				ULog.infoLog("No of Commands "+cmds.size());
				if(currentObj instanceof Status)
				{
					status = (Status)currentObj;
					ULog.infoLog("IN STATUS "+status.getCmd());

					// Check for Invalid Credentials
					if(status.getCmd().equals("SyncHdr") && !status.getData().equals(String.valueOf(212)))
					{
						// Any header status other than 212 fails the session. The error text is
						// the data of the last Alert in the message, or empty if there is none.
						String errorMsg="";

						for(int j=0;j<maxCount;j++)
						{
							currentObj = cmds.elementAt(j);
							if(currentObj instanceof Alert)
							{
								Alert a = (Alert)currentObj;
								errorMsg = a.getData();
							}
						}
						throw new InvalidCredentials(errorMsg);
					}
					else if(status.getCmd().equals("Alert"))
					{
						ULog.infoLog("DSInitState handle syncml "+status.getData());
						// 508 marks a refresh requested by the server. Any other value except 200
						// aborts the sync.
						if(status.getData().equals(String.valueOf(508)))
						{
							refreshSync = true;//server will respond with refresh sync.
							ULog.infoLog("Refresh required by server");
						}
						else if(!status.getData().equals(String.valueOf(200))) 
						{
							throw new InvalidSyncMLException();
						}
					}
					// Check the status codes of the Put commands
					if(status.getCmd().equals("Put"))
					{
						if(!status.getData().equals(String.valueOf(200)))
						{
							throw new InvalidSyncMLException();
						}
					}
				}
				else if(currentObj instanceof Alert)
				{
					ULog.infoLog("IN ALERT");
					// Only Alerts that come after a 508 Alert status in the same message change
					// the sync mode. Their data must be an integer string, or Integer.valueOf
					// throws NumberFormatException.
					if(refreshSync)
					{
						// Check the sync modes
						String syncmode = ((Alert)currentObj).getData();
						((DSHandler)getStateMachine()).mSyncSource.setSyncMode(
								Integer.valueOf(syncmode));
						ULog.infoLog("Changing sync mode to :"+syncmode);
					}
					answers.addElement(answer("Alert", ((Alert)currentObj).getCmdID(), recvdSyncMLMsg, ((Alert)currentObj).getItems()));
				}
				else if(currentObj instanceof Get)
				{
					ULog.infoLog("IN GET");
					answers.addElement(answer("Get", ((Get)currentObj).getCmdID(), recvdSyncMLMsg, ((Get)currentObj).getItems()));
				}
				else if(currentObj instanceof Put)
				{
					ULog.infoLog("IN PUT");
					answers.addElement(answer("Put", ((Put)currentObj).getCmdID(), recvdSyncMLMsg, ((Put)currentObj).getItems()));
				}
			}
			// This is reached whenever the loop ends without throwing, whatever commands were
			// present.
			getStateMachine().setState(
					new DSSyncState(getStateMachine(),mSync,answers));
		}
		// The init state never builds a reply of its own.
		return null;
	}

	public void exit()
	{
	}

	private void prepareInitMsg(SyncML syncml)
	{
		// Get the header and body from the syncml.
		SyncHdr syncHdr = syncml.getSyncHdr();
		SyncBody syncBody = syncml.getSyncBody();

		DSHandler stateMachine = (DSHandler)this.getStateMachine();
		DSConfig config = stateMachine.mSyncSource.getConfig();

		stateMachine.setSyncHdr(syncHdr);

		Cred cred = new Cred();
		// Format and auth type come from the sync config. The data is "user:password" encoded in
		// Base64.
		cred.getMeta().setFormat(config.getSyncConfig().getEncoding());
		cred.getMeta().setType(config.getSyncConfig().getAuthType());
		String userName = config.getSyncConfig().getUserName();
		String passwd = config.getSyncConfig().getPassword();
		String userCredentials = userName+":"+passwd;
		byte [] userCred = Base64.encodeToByte(userCredentials.getBytes(),true);
		cred.setData(new String(userCred));
		
		MetInf metInf = new MetInf();
		metInf.setMaxMsgSize(config.getDeviceConfig().getMaxMsgSize());
		metInf.setMaxObjSize(config.getDeviceConfig().getMaxObjSize());
		
		syncHdr.setCred(cred);
		syncHdr.setMeta(metInf);
		// Build the body for the SyncMLMsg.
		Alert alert = new Alert();
		// This is the first command of the message, so after the reset in sync() its CmdID is "1".
		alert.setCmdID(String.valueOf(stateMachine.incrementCmdID()));
		// The Alert data carries the configured sync mode as a number string.
		alert.setData(String.valueOf(config.getSyncConfig().getSyncMode()));

		// The anchors ride in the item's meta, with the remote URI as target and the local source
		// name as source.
		Anchor anchor = new Anchor();
		anchor.setNext(String.valueOf(config.getSyncConfig().getNextAnchor()));
		anchor.setLast(String.valueOf(config.getSyncConfig().getLastAnchor()));
		Item item= new Item();
		Target target=new Target();
		Source source = new Source();
		target.setLocURI(config.getSyncConfig().getRemoteUri());
		source.setLocURI(config.getSyncConfig().getName());
		item.setSource(source);
		item.setTarget(target);
		MetInf mi = new MetInf();
		mi.setAnchor(anchor);
		item.setMeta(mi);
		alert.getItems().addElement(item);
		syncBody.getCommands().addElement(alert);
		// Marks this message as final, so it is sent as one complete package.
		syncBody.setIs_Final(true);

	}

	/**
	 * A Status 200 for a command of the server's reply, referring to the items it names.
	 */
	private Status answer(String cmd, String cmdRef, SyncML result, Vector items) {
		Status status = new Status();
		status.setMsgRef(result.getSyncHdr().getMsgID());
		status.setCmdRef(cmdRef);
		status.setCmd(cmd);
		status.setData(String.valueOf(200));
		for (int i = 0; i < items.size(); i++) {
			Item item = (Item) items.elementAt(i);
			if (item.getTarget() != null)
				status.getTargetRefs().addElement(item.getTarget().getLocURI());
			if (item.getSource() != null)
				status.getSourceRefs().addElement(item.getSource().getLocURI());
		}
		return status;
	}
}
