/*
 * Runs one SyncML exchange with the server. It frames the outgoing message and sends it over the
 * configured transport. Each server response is parsed and handed to the parent protocol handler,
 * and that handler's answer, with an Alert appended, is framed and sent back. The loop stops when
 * the server marks a message final or returns an empty response. configureTransportLayer must be
 * called before handle, since handle uses the transport without a null check.
 */
package in.umobile.u5.ds.statemachine;

import in.umobile.u5.exceptions.InvalidCredentials;
import in.umobile.u5.exceptions.InvalidSyncMLException;
import in.umobile.u5.syncml.Alert;
import in.umobile.u5.syncml.SyncML;
import in.umobile.u5.syncml.framer.USyncMLFramer;
import in.umobile.u5.syncml.parser.USyncMLParser;
import in.umobile.u5.utils.log.ULog;
import in.umobile.u5.utils.transport.HttpResponse;
import in.umobile.u5.utils.transport.Transport;

import java.io.IOException;

public class USyncMLHandler extends UProtocolHandler {

	/**
	 * Set only by configureTransportLayer; stays null until then.
	 */
	private Transport mTransport;
	/**
	 * Built once in the constructor with the given frame size and reused for every message that
	 * handle frames.
	 */
	private USyncMLFramer framer = null;
	private USyncMLParser parser = new USyncMLParser();
	/**
	 * Decides the answer to each parsed server message; states reach it through
	 * getParentProtocolHandler.
	 */
	private UProtocolHandler m_tU5ParentProtocolHandler;

	public UProtocolHandler getParentProtocolHandler() {
		return m_tU5ParentProtocolHandler;
	}

	public USyncMLHandler(UProtocolHandler tParent, long frameSize) {
		m_tU5ParentProtocolHandler = tParent;
		framer = new USyncMLFramer(frameSize);
	}

	public void configureTransportLayer(Transport transport) {
		this.mTransport = transport;
	}

	/**
	 * Returns the last parsed server message: the final one, or the last before an empty response.
	 * Returns null if the first response is null or empty.
	 */
	public SyncML handle(SyncML loggedInMessage) throws InvalidCredentials,
			InvalidSyncMLException, IOException {

		SyncML reply = null;

		// frame the message and send it to the server
		System.gc();
		String message = "";

		// If framing runs out of memory, the error is logged and the sync stops with an
		// IOException; nothing is sent.
		try {

			message = framer.frameSyncML(loggedInMessage);

		} catch (OutOfMemoryError e) {

			ULog.errorLog(" Free: Exception"
					+ Runtime.getRuntime().freeMemory());
			throw new IOException("Out of memory framing the message");

		}

		String sHttpResponse = null;
		boolean done = false;

		// The transport reports a failed connection as status 0, which is turned into an
		// IOException.
		HttpResponse response = mTransport.sendData(message);
		if (response.Status() == 0)
			throw new IOException("Server Not Found/ Connection Error");
		sHttpResponse = response.Response();

		// keep answering the server until it sends a final message or an
		// empty response; the flag is set once the exchange is done

		if ((sHttpResponse != null) && (sHttpResponse.length() > 0)) {
			while (!done) {
				reply = parser.parseSyncML(sHttpResponse);

				// A final message ends the exchange without asking the parent for an answer, and
				// it becomes the return value.
				if (reply.getSyncBody().getIs_Final()) {
					done = true;
					break;
				}

				SyncML toSend = getParentProtocolHandler().handle(
						reply);

				// When the parent has no answer, an empty message is still sent. The cast means
				// the parent must be a DSHandler here.
				if (toSend == null) {
					toSend = new SyncML();
					((DSHandler) getParentProtocolHandler())
							.setSyncHdr(toSend.getSyncHdr());
				}

				Alert alert = new Alert();

				// The Alert takes the next free command id; with 3 commands already present, it
				// gets CmdID "4".
				alert.setCmdID(String.valueOf(toSend.getSyncBody()
						.getCommands().size() + 1));

				alert.setData(String.valueOf(222));
				toSend.getSyncBody().getCommands().addElement(alert);

				response = mTransport.sendData(framer
						.frameSyncML(toSend));

				sHttpResponse = response.Response();
				if (response.Status() == 0)
					throw new IOException("Server Not Found/ Connection Error");
				if ((sHttpResponse == null) || (sHttpResponse.length() <= 0)) {
					done = true;
					break;
				}

			}
		}
		return reply;

	}

}
