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

/**
 * Sends a framed message, then relays each server reply to the parent handler until a reply is
 * final or empty.
 */
public class USyncMLHandler extends UProtocolHandler {

	private Transport mTransport;
	private USyncMLFramer framer = null;
	private USyncMLParser parser = new USyncMLParser();
	private UProtocolHandler m_tU5ParentProtocolHandler;

	public UProtocolHandler getParentProtocolHandler() {
		return m_tU5ParentProtocolHandler;
	}

	/**
	 * frameSize is passed unchanged to the framer; the parent receives every parsed server
	 * message.
	 */
	public USyncMLHandler(UProtocolHandler tParent, long frameSize) {
		m_tU5ParentProtocolHandler = tParent;
		framer = new USyncMLFramer(frameSize);
	}

	public void configureTransportLayer(Transport transport_) {
		this.mTransport = transport_;
	}

	public SyncML handle(SyncML loggedInMessage) throws InvalidCredentials,
			InvalidSyncMLException, IOException {

		SyncML SyncBody = null;

		// frame the message and send it to the server
		System.gc();
		String stdout = "";

		// If framing runs out of memory, the error is logged and the sync stops with an
		// IOException; nothing is sent.
		try {

			stdout = framer.frameSyncML(loggedInMessage);

		} catch (OutOfMemoryError e) {

			ULog.errorLog(" Free: Exception"
					+ Runtime.getRuntime().freeMemory());
			throw new IOException("Out of memory framing the message");

		}

		HttpResponse HttpResponse = null;
		String sHttpResponse = null;
		boolean containsMoreSyncML = false;

		// configureTransportLayer must be called before handle, since mTransport starts unset.
		HttpResponse = mTransport.sendData(stdout);
		if (HttpResponse.Status() == 0)
			throw new IOException("Server Not Found/ Connection Error");
		sHttpResponse = HttpResponse.Response();

		// keep answering the server until it sends a final message or an
		// empty response; the flag is set once the exchange is done

		if ((sHttpResponse != null) && (sHttpResponse.length() > 0)) {
			while (!containsMoreSyncML) {
				SyncBody = parser.parseSyncML(sHttpResponse);

				if (SyncBody.getSyncBody().getIs_Final()) {
					containsMoreSyncML = true;
					break;
				}

				SyncML ToSendSyncML = getParentProtocolHandler().handle(
						SyncBody);

				// An empty reply still needs a header, so the parent must be a DSHandler on this
				// path.
				if (ToSendSyncML == null) {
					ToSendSyncML = new SyncML();
					((DSHandler) getParentProtocolHandler())
							.setSyncHdr(ToSendSyncML.getSyncHdr());
				}

				Alert status = new Alert();

				// Numbers the appended alert after the existing commands, e.g. three commands give
				// cmdID "4".
				status.setCmdID(String.valueOf(ToSendSyncML.getSyncBody()
						.getCommands().size() + 1));

				status.setData(String.valueOf(222));
				ToSendSyncML.getSyncBody().getCommands().addElement(status);

				HttpResponse = mTransport.sendData(framer
						.frameSyncML(ToSendSyncML));

				sHttpResponse = HttpResponse.Response();
				if (HttpResponse.Status() == 0)
					throw new IOException("Server Not Found/ Connection Error");
				if ((sHttpResponse == null) || (sHttpResponse.length() <= 0)) {
					containsMoreSyncML = true;
					break;
				}

			}
		}
		// The last parsed server message, or null when the first response was empty.
		return SyncBody;

	}

}
