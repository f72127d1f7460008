package in.umobile.u5.ds.statemachine;

import in.umobile.u5.exceptions.CancelSyncException;
import in.umobile.u5.exceptions.InvalidCredentials;
import in.umobile.u5.exceptions.InvalidSyncMLException;
import in.umobile.u5.syncml.SyncML;
import in.umobile.u5.syncml.framer.USyncMLFramer;
import in.umobile.u5.syncml.parser.USyncMLParser;
import in.umobile.u5.utils.CancelSync;
import in.umobile.u5.utils.log.ULog;
import in.umobile.u5.utils.transport.HttpResponse;
import in.umobile.u5.utils.transport.Transport;

import java.io.IOException;

/**
 * This is a ulayer5 protocol handler for the syncmled responses &
 * requests receied from syncml parser
 *
 */
public class USyncMLHandler extends UProtocolHandler
{
    /**
     * The parent is stored here and handed back by the getter; nothing else in this class uses it.
     */
    private UProtocolHandler    m_tU5ParentProtocolHandler;

    private long maxMsgSize =0;
    
    private Transport mTransport;
    
    private CancelSync mSync;
    public UProtocolHandler getParentProtocolHandler()
    {
        return m_tU5ParentProtocolHandler;
    }

    /**
     * It creates the ulayer5 protocol handler for the syncmled
     *responses & requests receied from syncml parser
     * @param parent parent state machine for each SyncMLHandler
     * @param maxMsgSize 
     */
    public USyncMLHandler(UProtocolHandler parent,long maxMsgSize,CancelSync sync)
    {
        m_tU5ParentProtocolHandler=parent;
        this.maxMsgSize = maxMsgSize;
        mSync = sync;
    }

    public void configureTransportLayer(Transport transport){
    	mTransport = transport;
    }
    /**
     * handles all the messages like(sending request to the server,framing response & requests
     * ,connecting to the server  )
     * @return SyncML on framing response received from server
     * @param syncML parsed syncml bject of outgoing  messages
     */
    public SyncML handle(SyncML syncML) throws InvalidCredentials,
    InvalidSyncMLException, IOException, CancelSyncException
    {
    	if(mSync.isSyncCancelled()){
    		throw new CancelSyncException("Sync Canceled");
    	}
    	// This stays null when the server answers with an empty body, and callers treat that as no
    	// reply.
    	SyncML reply = null;        
    	ULog.debugLog("Total mem Before gc:"+Runtime.getRuntime().totalMemory());
    	ULog.debugLog("Free mem before gc:"+Runtime.getRuntime().freeMemory());
    	// GC runs before and after framing, because the whole message is built into one string.
    	// The memory logs bracket that step.
    	System.gc();

    	ULog.debugLog("Total mem After gc:"+Runtime.getRuntime().totalMemory());
    	ULog.debugLog("Free mem After gc:"+Runtime.getRuntime().freeMemory());
    	String syncMLRequest = "";
    	try {
    		// On OutOfMemoryError a log line is written and the sync stops with an IOException;
    		// nothing is sent.
    		syncMLRequest = new USyncMLFramer(maxMsgSize).frameSyncML(syncML);
    	} catch (OutOfMemoryError e) {
    		ULog.errorLog(" Free: Exception"+Runtime.getRuntime().freeMemory());
    		throw new IOException("Out of memory framing the message");
    	}

    	System.gc();

    	// configureTransportLayer must have been called first.
    	HttpResponse response = mTransport.sendData(syncMLRequest);
    	String data = null;
    	// Status 0 means no HTTP exchange took place. Any other status, including error codes,
    	// goes on to parsing.
    	if(response.Status() == 0)
    		throw new IOException("Server Not Found/ Connection Error" );
    	data = response.Response();
    	
    	if(data != null && data.length()>0)
    	reply = new USyncMLParser().parseSyncML(data);
        return reply;
    }
}
