/*
 * Performs the login exchange of a sync session. entry builds a first message with credentials,
 * device size limits and an Alert naming the sync mode and anchors, sends it through the handler's
 * SyncML layer and passes the reply to handle. handle checks the server's Status codes and may
 * switch the sync mode when the server asks for a refresh. It answers each server Alert, Get and
 * Put with a Status 200, then moves the machine to DSSyncState with those answers and enters it.
 */
package in.umobile.u5.ds.statemachine;

import in.umobile.u5.ds.DSConfig;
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
import in.umobile.u5.utils.log.ULog;

import java.io.IOException;
import java.util.Vector;

public class DSInitState extends UState {
	
	public DSInitState(UProtocolHandler stateMachine){
		super(stateMachine);
	}
	
	public void entry() throws InvalidCredentials, InvalidSyncMLException, IOException {
		ULog.showStatus("Logging in...");
		
		SyncML msg = new SyncML();
		prepareInitMsg(msg);
		SyncML response = ((DSHandler)getStateMachine()).mSyncmlHandler.handle(msg);
		handle(response);
	}
	
	public SyncML handle(SyncML result) throws InvalidCredentials,
			InvalidSyncMLException, IOException {
		
		// Set by a 508 Status for the Alert; only Alert commands that come after that Status in
		// the reply change the sync mode.
		boolean refreshReqd = false;
		// A null reply ends handling without changing state.
		if (result == null)
			return null;
		
		Vector commands = result.getSyncBody().getCommands();
		// The server's Alert, Get and Put are answered with a Status each in the next message.
		Vector answers = new Vector();
		
		for (int i = 0; i < commands.size(); i++) {
			Object command = commands.elementAt(i);
			if (command instanceof Status) {
				Status stat = (Status) command;
				
				if (stat.getCmd().equals("SyncHdr")) {
					// 212: authentication accepted
					if (!stat.getData().equals(
							String.valueOf(212))) {
						// The error text is the data of the last Alert in the reply, or empty if
						// the reply has none.
						String errorString = "";
						for (int j = 0; j < commands.size(); j++) {
							Object other = commands.elementAt(j);
							if (other instanceof Alert) {
								errorString = ((Alert) other).getData();
							}
						}
						throw new InvalidCredentials(errorString);
					}
				}
				
				if (stat.getCmd().equals("Alert")) {
					// 508: refresh required, the server's Alert carries the new sync mode
					if (stat.getData().equals(
							String.valueOf(508))) {
						refreshReqd = true;
						ULog.infoLog("Refresh required by server");
					} else if (!stat.getData().equals(
							String.valueOf(200))) {
						// Any Alert Status other than 200 or 508 aborts the session.
						throw new InvalidSyncMLException();
					}
				}
				
				if (stat.getCmd().equals("Put")) {
					if (!stat.getData().equals(String.valueOf(200))) {
						throw new InvalidSyncMLException();
					}
				}
				
			} else if (command instanceof Alert) {
				if (refreshReqd) {
					Alert alert = (Alert) command;
					String syncMode = alert.getData();
					((DSHandler) getStateMachine()).mSyncSource.setSyncMode(Integer.valueOf(syncMode));
					ULog.infoLog("Changing sync mode to :" + syncMode);
				}
				answers.addElement(answer("Alert", ((Alert) command).getCmdID(), result, ((Alert) command).getItems()));
			} else if (command instanceof Get) {
				answers.addElement(answer("Get", ((Get) command).getCmdID(), result, ((Get) command).getItems()));
			} else if (command instanceof Put) {
				answers.addElement(answer("Put", ((Put) command).getCmdID(), result, ((Put) command).getItems()));
			}
			
		}

		ULog.showStatus("User Logged in...");
		// The collected answers are handed to the sync state, and that state is entered here, so
		// control continues in DSSyncState's entry before this method returns null.
		getStateMachine().setState(
				new DSSyncState(getStateMachine(), answers));
		getStateMachine().getState().entry();
		return null;
	}

	public void exit() {
	}

	/**
	 * A Status 200 for a command of the server's reply, referring to the items it names.
	 */
	private Status answer(String cmd, String cmdRef, SyncML result, Vector items) {
		Status status = new Status();
		// msgRef ties the Status to the reply's message number, and cmdRef ties it to the ID of
		// the server command being answered.
		status.setMsgRef(result.getSyncHdr().getMsgID());
		status.setCmdRef(cmdRef);
		status.setCmd(cmd);
		status.setData(String.valueOf(200));
		// Each item adds its target and source LocURI, when present, to the Status references; a
		// command with no items gives a Status with none.
		for (int i = 0; i < items.size(); i++) {
			Item item = (Item) items.elementAt(i);
			if (item.getTarget() != null)
				status.getTargetRefs().addElement(item.getTarget().getLocURI());
			if (item.getSource() != null)
				status.getSourceRefs().addElement(item.getSource().getLocURI());
		}
		return status;
	}
	
	private void prepareInitMsg(SyncML msgElement) {
		SyncHdr hdr = msgElement.getSyncHdr();
		SyncBody body = msgElement.getSyncBody();

		DSHandler stateMachine = (DSHandler)getStateMachine();
		DSConfig config = stateMachine.mSyncSource.getConfig();
		// Fills in the header addresses, versions and session ID and takes the next message number
		// before the credentials and meta are added below.
		stateMachine.setSyncHdr(hdr);

		Cred cred = new Cred();
		// user credentials ...
		cred.getMeta().setFormat(config.getSyncConfig().getEncoding());
		cred.getMeta().setType(config.getSyncConfig().getAuthType());
		
		String userName = config.getSyncConfig().getUserName();
		String password = config.getSyncConfig().getPassword();
		
		// For example, user a and password b give a:b, whose platform default charset bytes are
		// then Base64 encoded.
		String userpass = userName + ":" + password;
		cred.setData(new String(Base64.encodeToByte(
				userpass.getBytes(),
				true)));
		
		MetInf mi = new MetInf();
		mi.setMaxMsgSize(config.getDeviceConfig().getMaxMsgSize());
		mi.setMaxObjSize(config.getDeviceConfig().getMaxObjSize());

		hdr.setCred(cred);
		hdr.setMeta(mi);

		Alert alert = new Alert();
		alert.setCmdID(String.valueOf(stateMachine.incrementCmdID()));
		// The Alert data is the configured sync mode, and its single item pairs the remote URI
		// with the local name and carries the last and next anchors.
		alert.setData(String.valueOf(config.getSyncConfig().getSyncMode()));
		
		Anchor anchor = new Anchor();
		anchor.setNext(String.valueOf(config.getSyncConfig().getNextAnchor()));
		anchor.setLast(String.valueOf(config.getSyncConfig().getLastAnchor()));
		
		Item item = new Item();
		Target target = new Target();
		Source source = new Source();
		target.setLocURI(config.getSyncConfig().getRemoteUri());
		source.setLocURI(config.getSyncConfig().getName());
		item.setSource(source);
		item.setTarget(target);
		MetInf minf = new MetInf();
		minf.setAnchor(anchor);
		item.setMeta(minf);

		alert.getItems().addElement(item);
		body.getCommands().addElement(alert);
		// Marks the body as final.
		body.setIs_Final(true);
	}
}
