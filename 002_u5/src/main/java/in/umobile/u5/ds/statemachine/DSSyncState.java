/*
 * Runs the modification phase of a SyncML data sync as a state: it sends local changes to the
 * server in batches and applies the server's changes to the local sync source. entry builds the
 * first message with prepareModMsg, then loops, passing each message to the DSHandler's SyncML
 * handler and feeding each reply to handle, which returns the next message or null to stop. handle
 * checks the server's statuses, applies each Add, Replace and Delete inside a server Sync, answers
 * them with Status and Map commands, and appends the next batch of local changes through
 * fillSyncCmd and the getNext methods. Command IDs come from the DSHandler counter, reset for each
 * outgoing message. The DSSyncSource keeps its read position across messages until isDone marks
 * the last message Final.
 */
package in.umobile.u5.ds.statemachine;

import in.umobile.u5.ds.DSConfig;
import in.umobile.u5.ds.DSSyncSource;
import in.umobile.u5.ds.U5Item;
import in.umobile.u5.exceptions.InvalidCredentials;
import in.umobile.u5.exceptions.InvalidSyncMLException;
import in.umobile.u5.states.UState;
import in.umobile.u5.syncml.Add;
import in.umobile.u5.syncml.Delete;
import in.umobile.u5.syncml.Item;
import in.umobile.u5.syncml.Map;
import in.umobile.u5.syncml.MapItem;
import in.umobile.u5.syncml.MetInf;
import in.umobile.u5.syncml.Replace;
import in.umobile.u5.syncml.Source;
import in.umobile.u5.syncml.SourceParent;
import in.umobile.u5.syncml.Status;
import in.umobile.u5.syncml.Sync;
import in.umobile.u5.syncml.SyncBody;
import in.umobile.u5.syncml.SyncHdr;
import in.umobile.u5.syncml.SyncML;
import in.umobile.u5.syncml.Target;
import in.umobile.u5.utils.Base64;
import in.umobile.u5.utils.log.ULog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

public class DSSyncState extends UState 
{
    /**
     * Count of complete items the server added in this session, reset in entry and shown only in
     * status text.
     */
    private int mNewItemsRcvd = 0;
    /**
     * Same count for Replace items, with the same chunk rule as new items.
     */
    private int mUpdItemsRcvd = 0;
    /**
     * Grows by the number of items in each Delete, with no chunk handling.
     */
    private int mDelItemsRcvd = 0;
    
	/**
	 * Without answers, mAnswers stays null and the first message starts directly with the Sync
	 * command; getStateMachine() is cast to DSHandler throughout, so this state must run under a
	 * DSHandler.
	 */
	public DSSyncState(UProtocolHandler handler)
    {
        super(handler);
    }

    /**
     * Statuses that answer the server's reply to the init message; they go out, numbered, in
     * the first message of this state.
     */
    private Vector mAnswers;

    /**
     * The Vector is held by reference; its Status objects get new command IDs when the first
     * message is built.
     */
    public DSSyncState(UProtocolHandler handler, Vector answers)
    {
        super(handler);
        mAnswers = answers;
    }

    /**
     * Resets the counters, sends the first message, then keeps exchanging messages until handle
     * returns null. endSync on the source is reached only when the exchange ends without an
     * exception, since any of the declared exceptions leaves the method first.
     */
    public void entry() throws InvalidCredentials, InvalidSyncMLException, IOException
    {
        mNewItemsRcvd = 0;
        mUpdItemsRcvd = 0;
        mDelItemsRcvd = 0;
        SyncML msg = new SyncML();
        prepareModMsg(msg);
        DSHandler machine = (DSHandler)getStateMachine();
        // Each pass sends msg through the DSHandler's SyncML handler and turns the server's reply
        // into the next message; a null reply, or a reply that calls for no commands, ends the
        // loop.
        for(; msg != null; msg = handle(machine.mSyncmlHandler.handle(msg)))
            ;
        machine.mSyncSource.endSync();
    }

    /**
     * Turns one server message into the client's reply, or returns null when msgin is null or the
     * reply would hold no commands. Commands other than Status and Sync in msgin are skipped.
     */
    public SyncML handle(SyncML msgin) throws InvalidCredentials, InvalidSyncMLException, IOException
    {
        ULog.debugLog(" Receieved Message from server");
        if(msgin != null)
        {
            SyncHdr headerin = msgin.getSyncHdr();
            SyncBody bodyin = msgin.getSyncBody();
            SyncML msgout = new SyncML();
            SyncHdr headerout = msgout.getSyncHdr();
            SyncBody bodyout = msgout.getSyncBody();
            DSHandler machine = (DSHandler)getStateMachine();
            DSConfig config = machine.mSyncSource.getConfig();
            // Message size and command IDs restart for each outgoing message, so CmdIDs in this
            // reply count again from the reset value.
            machine.mSyncSource.resetCurrentMessageSize();
            machine.resetCmdId();
            machine.setSyncHdr(headerout);
            // The body runs once: it either breaks out, which leads to the null return, or returns
            // msgout.
            for(DSSyncSource source = machine.mSyncSource; ; source = machine.mSyncSource)
            {
                int i = 0;
                Vector commands = bodyin.getCommands();
                while(i < commands.size()) 
                {
                    Object object = commands.elementAt(i);
                    if(object instanceof Status)
                    {
                        Status status = (Status)object;
                        // Status data is compared as text with 200. A non-200 answer to the header
                        // raises InvalidCredentials, a non-200 answer to Alert or Put raises
                        // InvalidSyncMLException, and statuses for any other command are not
                        // checked.
                        if(status.getCmd().equals("SyncHdr") && !status.getData().equals(String.valueOf(200)))
                            throw new InvalidCredentials();
                        if(status.getCmd().equals("Alert") && !status.getData().equals(String.valueOf(200)))
                            throw new InvalidSyncMLException();
                        if(status.getCmd().equals("Put") && !status.getData().equals(String.valueOf(200)))
                            throw new InvalidSyncMLException();
                    } 
                    else if(object instanceof Sync)
                    {
                        Sync sync = (Sync)object;
                        // The Sync status takes its CmdID before the statuses of the commands
                        // inside, yet it is appended only after them, once every inner command is
                        // handled.
                        Status statusSync = new Status();
                        statusSync.setCmdID(String.valueOf(machine.incrementCmdID()));
                        statusSync.setMsgRef(headerin.getMsgID());
                        // Target ref is the local URI and source ref the remote URI, because this
                        // status answers a Sync sent from server to client.
                        statusSync.getTargetRefs().addElement(config.getSyncConfig().getLocUri());
                        statusSync.getSourceRefs().addElement(config.getSyncConfig().getRemoteUri());
                        statusSync.setData(String.valueOf(200));
                        statusSync.setCmdRef(sync.getCmdID());
                        statusSync.setCmd("Sync");
                        Vector vec = sync.getCommands();
                        for(int j = 0; j < vec.size(); j++)
                        {
                            Object command = vec.elementAt(j);
                            if(command instanceof Add)
                            {
                                Add add = (Add)command;
                                // code starts at 200 and moves only to 213 or 500 under the rules
                                // below.
                                int code = 200;
                                String contType = null;
                                Status statusAdd = new Status();
                                statusAdd.setCmdID(String.valueOf(machine.incrementCmdID()));
                                statusAdd.setMsgRef(headerin.getMsgID());
                                statusAdd.setCmdRef(add.getCmdID());
                                statusAdd.setCmd("Add");
                                Vector vItems = add.getItems();
                                Map map = null;
                                // A Map is made only when the Add has items, and the item loop
                                // below runs only in that case, so map is non-null wherever that
                                // loop uses it.
                                if(vItems.size() > 0)
                                {
                                    map = new Map();
                                    // The Map's CmdID is taken after the Add status's, though the
                                    // Map is placed before that status in the reply.
                                    map.setCmdId(String.valueOf(machine.incrementCmdID()));
                                    // Target and Source are required in a Map: the databases the
                                    // mapped IDs belong to.
                                    Target mapTarget = new Target();
                                    mapTarget.setLocURI(config.getSyncConfig().getRemoteUri());
                                    map.setTarget(mapTarget);
                                    Source mapSource = new Source();
                                    mapSource.setLocURI(config.getSyncConfig().getLocUri());
                                    map.setSource(mapSource);
                                }
                                Enumeration e = vItems.elements();
                                String enc = null;
                                // The command's Meta sets the format for every item and a default
                                // type; enc falls back to none so the string compare below never
                                // sees null.
                                MetInf inf = add.getMeta();
                                if(inf != null)
                                {
                                	enc = inf.getFormat();
                                    contType = inf.getType();
                                }
                                if(enc == null)
                                	enc = "none";
                                ULog.debugLog("Received " + vItems.size() + " Contacts");
                                while(e.hasMoreElements()) 
                                {
                                    byte[] data = null;
                                    Item item = (Item)e.nextElement();
                                    U5Item u5item = new U5Item();
                                    // A piece with MoreData is marked split. If its Meta gives a
                                    // nonzero size it is taken as the first chunk, if it has no
                                    // Meta the first-chunk flag is cleared, and with Meta but size
                                    // 0 the flag is left untouched. Only a piece without MoreData,
                                    // such as the last chunk, adds to the new items count.
                                    if(item.getMoreData())
                                    {
                                        u5item.setSplit(); // mark the item to be a split item
                                        if(item.getMeta() != null)
                                        {
                                            if(item.getMeta().getSize() != 0)
                                            {
                                                u5item.setSize(item.getMeta().getSize()); // set the size of the item
                                                u5item.setFirstChunk(); // set the item to indicate that this is the first chunk
                                            }
                                        } 
                                        else
                                        {
                                            u5item.resetFirstChunk();
                                        }
                                    } 
                                    else
                                    {
                                        // increment the new items counter
                                        mNewItemsRcvd++;
                                    }
                                    // Only the exact format "b64" is decoded. Any other value is
                                    // taken as text and converted as UTF-8, as outgoing text is.
                                    if(enc.equals("b64"))
                                    {
                                        data = Base64.decode(item.getSimpleData());
                                    } 
                                    else
                                    {
                                        data = item.getSimpleData().getBytes("UTF-8");
                                    }
                                    u5item.setContent(data);
                                    u5item.setCurrentState(U5Item.STATE_NEW);
                                    // locUri stays empty when the item has no Source, so any
                                    // mapping or source ref for it carries an empty ID.
                                    String locUri = "";
                                    if(item.getSource() != null)
                                    {
                                        u5item.setName(item.getSource().getLocName());
                                        locUri = item.getSource().getLocURI();
                                        u5item.setId(locUri);
                                    }
                                    if(item.getSourceParent() != null)
                                    {
                                        u5item.setSourceParent(item.getSourceParent().getLocURI());
                                    }
                                    // contType is not reset between items: an item with Meta
                                    // overrides it, even with a null type, and a later item
                                    // without Meta keeps the type last set by the command or an
                                    // earlier item.
                                    if(item.getMeta() != null)
                                        contType = item.getMeta().getType();
                                    u5item.setType(contType);
                                    // The returned string is used as the local ID in the mapping,
                                    // and null is treated as failure.
                                    String ret = machine.mSyncSource.addItem(u5item);
                                    // Only complete items get a mapping and a source reference. A
                                    // null return sets the command status to 500, and once set it
                                    // stays 500 for this command; a stored intermediate chunk
                                    // gets 213, chunk accepted and buffered.
                                    if(ret != null && !item.getMoreData())
                                    {
                                        // The MapItem pairs the local ID from addItem as Source
                                        // with the server's ID as Target. For example, server item
                                        // s1 stored locally as 42 gives Source 42 and Target s1.
                                        statusAdd.getSourceRefs().addElement(locUri);
                                        MapItem mi = new MapItem();
                                        Source src = new Source();
                                        src.setLocURI(ret);
                                        Target trg = new Target();
                                        trg.setLocURI(locUri);
                                        mi.setSource(src);
                                        mi.setTarget(trg);
                                        map.getMapItems().addElement(mi);
                                    } else if(ret == null)
                                    {
                                        code = 500;
                                    } else if(code == 200)
                                    {
                                        code = 213;
                                    }
                                }

                                // The Map goes out whenever the Add had items, even when no item
                                // got a mapping.
                                if(map != null)
                                    bodyout.getCommands().addElement(map);
                                statusAdd.setData(String.valueOf(code));
                                bodyout.getCommands().addElement(statusAdd);
                                // The count shown is the session total so far, not the count for
                                // this command.
                                ULog.showStatus("Received " + mNewItemsRcvd + " New Items from server");
                            } 
                            else
                            if(command instanceof Replace)
                            {
                                Replace replace = (Replace)command;
                                Vector vItems = replace.getItems();
                                int code = 200;
                                Status statusReplace = new Status();
                                statusReplace.setCmdID(String.valueOf(machine.incrementCmdID()));
                                statusReplace.setMsgRef(headerin.getMsgID());
                                statusReplace.setCmdRef(replace.getCmdID());
                                statusReplace.setCmd("Replace");
                                // Replace takes the format only from the command's Meta. Item Meta
                                // here only sets chunk size and first-chunk flags, and no type is
                                // set on the item.
                                String enc = null;
                                MetInf inf = replace.getMeta();
                                if(inf != null)
                                    enc = inf.getFormat();
                                if(enc == null)
                                	enc = "none";
                                Enumeration e = vItems.elements();
                                while(e.hasMoreElements()) 
                                {
                                    byte[] data = null;
                                    Item item = (Item)e.nextElement();
                                    U5Item u5item = new U5Item();
                                    // Chunk flags and the count follow the same rules as in the
                                    // Add branch.
                                    if(item.getMoreData()) {
                                        u5item.setSplit(); // mark the item to be split
                                        if(item.getMeta() != null)
                                        {
                                            if(item.getMeta().getSize() != 0)
                                            {
                                                u5item.setSize(item.getMeta().getSize()); // set the size of the item
                                                u5item.setFirstChunk(); // set the item to indicate that this is the first chunk
                                            }
                                        } 
                                        else
                                        {
                                            u5item.resetFirstChunk();
                                        }
                                    } 
                                    else
                                    {
                                        // increment the upd items counter
                                        mUpdItemsRcvd++;
                                    }
                                    if(enc.equals("b64"))
                                    {
                                        data = Base64.decode(item.getSimpleData());
                                    } 
                                    else
                                    {
                                        data = item.getSimpleData().getBytes("UTF-8");
                                    }
                                    u5item.setContent(data);
                                    // The server addresses the item by its Target URI, taken as
                                    // the local ID to update, so each item needs a Target.
                                    u5item.setId(item.getTarget().getLocURI());
                                    u5item.setCurrentState(U5Item.STATE_UPDATED);
                                    int ret = machine.mSyncSource.updateItem(u5item);
                                    // Any item that returns DSSyncSource.ERROR turns the status
                                    // data into that ERROR value instead of 200, and later
                                    // successes do not restore 200.
                                    if(ret == DSSyncSource.ERROR)
                                        code = ret;
                                    // Every item's target ref is listed, whether its update
                                    // succeeded or not.
                                    statusReplace.getTargetRefs().addElement(item.getTarget().getLocURI());
                                }

                                statusReplace.setData(String.valueOf(code));
                                ULog.showStatus("Received " + mUpdItemsRcvd + " Updated Items from server");
                                bodyout.getCommands().addElement(statusReplace);
                            } 
                            else
                            if(command instanceof Delete)
                            {
                                Delete delete = (Delete)command;
                                int code = 200;
                                Status statusDelete = new Status();
                                statusDelete.setCmdID(String.valueOf(machine.incrementCmdID()));
                                statusDelete.setMsgRef(headerin.getMsgID());
                                statusDelete.setCmdRef(delete.getCmdID());
                                statusDelete.setCmd("Delete");
                                Vector vItems = delete.getItems();
                                Enumeration e = vItems.elements();
                                // increment the del items counter
                                mDelItemsRcvd+=vItems.size();
                                // The counter grows by the whole item count before any delete
                                // runs, so failed deletes are counted too.
                                ULog.showStatus("Received " + mDelItemsRcvd + " Deleted Items from server");
                                while(e.hasMoreElements()) 
                                {
                                    Item item = (Item)e.nextElement();
                                    // deleteItem gets the local ID from the item's Target; a
                                    // returned ERROR sets the status code the same way as in
                                    // Replace.
                                    int ret = machine.mSyncSource.deleteItem(item.getTarget().getLocURI());
                                    if(ret == DSSyncSource.ERROR)
                                        code = ret;
                                    statusDelete.getTargetRefs().addElement(item.getTarget().getLocURI());
                                }
                                statusDelete.setData(String.valueOf(code));
                                bodyout.getCommands().addElement(statusDelete);
                            }
                        }

                        bodyout.getCommands().addElement(statusSync);
                    }
                    i++;
                }

                // While the source still has local changes, a new Sync carries the next batch,
                // with target and source URIs matching the Sync of the first message.
                if(!source.isDone())
                {
                    Sync sync = new Sync();
                    sync.setCmdID(String.valueOf(machine.incrementCmdID()));

                    Target t = new Target();
                    t.setLocURI(config.getSyncConfig().getRemoteUri());

                    Source s = new Source();
                    s.setLocURI(config.getSyncConfig().getLocUri());
                    sync.setTarget(t);
                    sync.setSource(s);
                    fillSyncCmd(sync, source, config, machine);
                    bodyout.getCommands().addElement(sync);
                }
                // Checked again rather than as an else, because filling the Sync can use up the
                // source and make this message the last one.
                if(source.isDone())
                    bodyout.setIs_Final(true);
                // An empty reply means there is nothing to answer and nothing to send; breaking
                // out yields null, which ends the loop in entry. A server Sync always leaves at
                // least its Sync status, so this happens only when msgin had no Sync and the
                // source is done.
                if(msgout.getSyncBody().getCommands().size() <= 0)
                    break;
                return msgout;
            }

        }
        return null;
    }

    

    /**
     * Nothing is released on leaving; endSync is already called at the end of entry.
     */
    public void exit()
    {
    }

    /**
     * Fills replaceCmd with the next items from the source's full item list. It stops when the
     * source returns null, when the count reaches the configured maximum, or right after a split
     * item, so a chunk is always the last item of its command. With a maximum of 5 and 12 items
     * waiting, 5 go out now and the rest in later messages.
     */
    public void getNextItems(Replace replaceCmd, DSSyncSource source, DSConfig config) throws InvalidSyncMLException {
        byte[] content = null;
        Item item = null;
        int i = 0;
        
        // write status: Sending  Items (x of y)
        if(!source.isDone()) {
            // Progress shows the source's position before this batch out of the full item count.
            ULog.showStatus("Sending  Items " + source.allIndex + "/" + source.allItems.length);
        }
        U5Item u5item = null;
        while((u5item=source.getNextItem()) != null) {
            item = new Item();
            content = u5item.getContent();
            String simpleData = "";
            // Check if a encoding is needed
            if(config.getSyncConfig().getEncoding().equals("b64")) {
                simpleData = new String(Base64.encodeToByte(content, true));
            } else {
                try {
                    simpleData = new String(content, "UTF-8");
                } catch(java.io.UnsupportedEncodingException uee) {
                    simpleData = new String(content);
                    ULog.errorLog("UTF-8 Encoding exception");
                }
            }
            item.setSimpleData(simpleData);
                            
            // set the source
            Source src = new Source();
            src.setLocURI(String.valueOf(u5item.getId()));
            src.setLocName(u5item.getName());
            
            // Set meta
            MetInf inf = new MetInf();
            // A split item carries MoreData, and only its first chunk states the total size in
            // Meta.
            if(u5item.isSplit()) {
                if(u5item.isFirstChunk()) {
                    inf.setSize(u5item.getSize());
                }
                item.setMoreData(true);
            }
            inf.setType(u5item.getType());
            item.setMeta(inf);
            
            // set the source parent
            if(u5item.getSourceParent() != null) {
                SourceParent srcParent = new SourceParent();
                srcParent.setLocURI(u5item.getSourceParent());
                item.setSourceParent(srcParent);
            }
            
            item.setSource(src);
            replaceCmd.getItems().addElement(item);
            i++;
            // The check follows the add, so at least one item goes out even when the maximum is 0
            // or less.
            if(i >= config.getSyncConfig().getMaxItemsPerSync()) {
                break;
            }
            if(u5item.isSplit())
                break;
        }
        ULog.infoLog("Sending " + i + " Items");
    }
    
    /**
     * Same batching as getNextItems, drawn from the source's new items into an Add.
     */
    public void getNextNewItems(Add addCmd, DSSyncSource source, DSConfig config) throws InvalidSyncMLException {
        byte[] content = null;
        Item item = null;
        int i = 0;

        // write status: Sending New Items (x of y)
        if(!source.isDone() && source.newItems != null) {
            // The progress line is skipped when the source has no new item list.
            ULog.showStatus("Sending New Items " + source.newIndex + "/" + source.newItems.length);
        }
        U5Item u5item = null;
        while((u5item=source.getNextNewItem()) != null) {
            item = new Item();
            content = u5item.getContent();
            String simpleData = "";
            // Check if a encoding is needed
            if(config.getSyncConfig().getEncoding().equals("b64")) {
                simpleData = new String(Base64.encodeToByte(content, true));
            } else {
                try {
                    simpleData = new String(content, "UTF-8");
                } catch(java.io.UnsupportedEncodingException uee) {
                    simpleData = new String(content);
                    ULog.errorLog("UTF-8 Encoding exception");
                }
            }
            item.setSimpleData(simpleData);
                
            Source src = new Source();
            src.setLocURI(String.valueOf(u5item.getId()));
            src.setLocName(u5item.getName());
            
            // Set meta
            MetInf inf = new MetInf();
            if(u5item.isSplit()) {
                if(u5item.isFirstChunk()) {
                    inf.setSize(u5item.getSize());
                }
                item.setMoreData(true);
            }
            inf.setType(u5item.getType());
            item.setMeta(inf);
            
            // set the source parent
            if(u5item.getSourceParent() != null) {
                SourceParent srcParent = new SourceParent();
                srcParent.setLocURI(u5item.getSourceParent());
                item.setSourceParent(srcParent);
            }

            item.setSource(src);
            addCmd.getItems().addElement(item);
            i++;
            if(i >= config.getSyncConfig().getMaxItemsPerSync()) {
                break;
            }
            if(u5item.isSplit())
                break;
        }
        ULog.infoLog("Sending " + i + " New Items");
    }
    
    /**
     * Same batching as getNextItems, drawn from the source's updated items into a Replace.
     */
    public void getNextUpdatedItems(Replace replaceCmd, DSSyncSource source, DSConfig config) throws InvalidSyncMLException {
        byte[] content = null;
        Item item = null;
        int i = 0;

        // write status: Sending Updated Items (x of y)
        if(!source.isDone() && source.updItems != null) {
            // The progress line is skipped when the source has no updated item list.
            ULog.showStatus("Sending Updated Items " + source.updIndex + "/" + source.updItems.length);
        }
        U5Item u5item = null;
        while((u5item=source.getNextUpdatedItem()) != null) {
            item = new Item();
            content = u5item.getContent();
            String simpleData = "";
            // Check if a encoding is needed
            if(config.getSyncConfig().getEncoding().equals("b64")) {
                simpleData = new String(Base64.encodeToByte(content, true));
            } else {
                try {
                    simpleData = new String(content, "UTF-8");
                } catch(java.io.UnsupportedEncodingException uee) {
                    simpleData = new String(content);
                    ULog.errorLog("UTF-8 Encoding exception");
                }
            }
            item.setSimpleData(simpleData);
            
            Source src = new Source();
            src.setLocURI(String.valueOf(u5item.getId()));
            src.setLocName(u5item.getName());
            
            // Set meta
            MetInf inf = new MetInf();
            if(u5item.isSplit()) {
                if(u5item.isFirstChunk()) {
                    inf.setSize(u5item.getSize());
                }
                item.setMoreData(true);
            }
            inf.setType(u5item.getType());
            item.setMeta(inf);
            
            // set the source parent
            if(u5item.getSourceParent() != null) {
                SourceParent srcParent = new SourceParent();
                srcParent.setLocURI(u5item.getSourceParent());
                item.setSourceParent(srcParent);
            }
            
            item.setSource(src);
            replaceCmd.getItems().addElement(item);
            i++;
            if(i >= config.getSyncConfig().getMaxItemsPerSync()) {
                break;
            }
            if(u5item.isSplit())
                break;
        }
        ULog.infoLog("Sending " + i + " Updated Items");
    }

    /**
     * Deleted items carry only their source URI, with no content, Meta or chunking, so only the
     * maximum count ends a batch early.
     */
    public void getNextDeletedItems(Delete deleteCmd, DSSyncSource source, DSConfig config) throws InvalidSyncMLException {
        Item item = null;
        int i = 0;
        
        // write status: Sending Deleted Items (u of v)
        if(!source.isDone() && source.delItems != null) {
            ULog.showStatus("Sending Deleted Items " + source.delIndex + "/" + source.delItems.length);
        }
        U5Item u5item = null;
        while((u5item=source.getNextDeletedItem()) != null) {
            item = new Item();
            // Set the source
            Source src = new Source();
            src.setLocURI(String.valueOf(u5item.getId()));
            item.setSource(src);
            deleteCmd.getItems().addElement(item);
            i++;
            if(i >= config.getSyncConfig().getMaxItemsPerSync()) {
                break;
            }
        }
        ULog.infoLog("Sending " + i + " Deleted Items");
    }
    
    
    /**
     * Chooses commands by the configured sync mode: modes 201 and 203 send one Replace drawn from
     * the full item list, while modes 200 and 202 send separate Add, Replace and Delete commands
     * for new, changed and removed items. Any other mode leaves the Sync empty. Each command takes
     * its CmdID before its items are drawn, and its Meta carries the configured type and encoding.
     */
    public void fillSyncCmd(Sync sync, DSSyncSource source, DSConfig config, DSHandler machine) throws InvalidSyncMLException {
        Delete del = null;
        Replace replace = null;
        Add add = null;
        switch(config.getSyncConfig().getSyncMode()) {
            case 201:
            case 203:
                // A command is built only when the source reports items of that kind.
                if(source.getClientItemsNumber() > 0) {
                    replace = new Replace();
                    replace.setCmdID(String.valueOf(machine.incrementCmdID()));
                    MetInf inf = new MetInf();
                    inf.setType(config.getSyncConfig().getType());
                    inf.setFormat(config.getSyncConfig().getEncoding());
                    replace.setMeta(inf);
                    getNextItems(replace, source, config);
                    sync.getCommands().addElement(replace);
                }
                break;
            case 200:
            case 202:
                // Each kind is capped on its own, so with a maximum of 10 one message can hold up
                // to 10 adds, 10 replaces and 10 deletes.
                if(source.getClientAddNumber() > 0) {
                    add = new Add();
                    add.setCmdID(String.valueOf(machine.incrementCmdID()));
                    // Set meta
                    MetInf inf = new MetInf();
                    inf.setType(config.getSyncConfig().getType());
                    inf.setFormat(config.getSyncConfig().getEncoding());
                    add.setMeta(inf);
                    getNextNewItems(add, source, config);
                    sync.getCommands().addElement(add);
                }
                if(source.getClientReplaceNumber() > 0) {
                    replace = new Replace();
                    replace.setCmdID(String.valueOf(machine.incrementCmdID()));
                    // Set meta
                    MetInf inf = new MetInf();
                    inf.setType(config.getSyncConfig().getType());
                    inf.setFormat(config.getSyncConfig().getEncoding());
                    replace.setMeta(inf);
                    getNextUpdatedItems(replace, source, config);
                    sync.getCommands().addElement(replace);
                }
                if(source.getClientDeleteNumber() > 0) {
                    del = new Delete();
                    del.setCmdID(String.valueOf(machine.incrementCmdID()));
                    // Set meta
                    MetInf inf = new MetInf();
                    inf.setType(config.getSyncConfig().getType());
                    inf.setFormat(config.getSyncConfig().getEncoding());
                    del.setMeta(inf);
                    getNextDeletedItems(del, source, config);
                    sync.getCommands().addElement(del);
                }
                break;
        }
        
    }

    /**
     * Builds the first client message into msgout. It sets the header from the device and sync
     * config, assigns a fresh message ID, and adds a Sync with the first batch of local changes.
     */
    private void prepareModMsg(SyncML msgout) throws InvalidSyncMLException {
        SyncHdr headerout = msgout.getSyncHdr();
        SyncBody bodyout = msgout.getSyncBody();
        DSHandler machine = (DSHandler)getStateMachine();
        DSConfig config = machine.mSyncSource.getConfig();
        // Message size and command IDs restart here as in handle, so this first message is
        // numbered from the reset value.
        machine.mSyncSource.resetCurrentMessageSize();
        machine.resetCmdId();
        Target t = new Target();
        t.setLocURI(String.valueOf(config.getSyncConfig().getSyncURL()));
        Source s = new Source();
        s.setLocURI(String.valueOf(config.getDeviceConfig().getDevID()));
        headerout.setVerDTD(config.getDeviceConfig().getVerDTD());
        headerout.setVerProto(config.getDeviceConfig().getVerProto());
        headerout.setSessionID(String.valueOf(machine.getSessionID()));
        headerout.setMsgID(String.valueOf(machine.incrementMsgID()));
		headerout.setSource(s);
        headerout.setTarget(t);
        		
        // Saved answers get their CmdIDs now, in list order, so they are numbered before the Sync.
        for(int i = 0; mAnswers != null && i < mAnswers.size(); i++)
        {
            Status answer = (Status)mAnswers.elementAt(i);
            answer.setCmdID(String.valueOf(machine.incrementCmdID()));
            bodyout.getCommands().addElement(answer);
        }
        // Sync
        DSSyncSource source = machine.mSyncSource;
        ULog.showStatus("Synchronizing");
        // beginSync comes before the first isDone check and before any item is drawn from the
        // source.
        source.beginSync(config.getSyncConfig().getSyncMode());
        Sync sync = new Sync();
        sync.setCmdID(String.valueOf(machine.incrementCmdID()));
		Target syncTarget = new Target();
        syncTarget.setLocURI(config.getSyncConfig().getRemoteUri());
        Source syncSource = new Source();
        syncSource.setLocURI(config.getSyncConfig().getLocUri());
		sync.setTarget(syncTarget);
		sync.setSource(syncSource);
		
        if(!source.isDone()) {
			fillSyncCmd(sync, source, config, machine);
        }
        // Unlike in handle, this Sync is added even when the source has nothing to send, so the
        // first message always carries one.
        bodyout.getCommands().addElement(sync);
        // With nothing left to send, the first message is already Final.
        if(source.isDone())
			bodyout.setIs_Final(true);
		
   }
}
