/*
 * Runs the sync phase of a SyncML data-sync session as one state of the handler's state machine.
 * entry builds the first modification message with prepareModMsg and sends it through the
 * handler's mSyncmlHandler. It then feeds each server reply to handle until either side has
 * nothing left, and finally calls endSync. handle checks returned statuses, passes chunk alerts to
 * the sync source, applies the server's Add, Replace and Delete commands, and answers with Status
 * and Map commands plus the next Sync of local changes. fillSyncCmd picks the batching helpers by
 * sync mode. Every message restarts the handler's command ID counter, so command IDs follow the
 * order objects are created.
 */
package in.umobile.u5.ds.statemachine;

import in.umobile.u5.ds.DSConfig;
import in.umobile.u5.ds.DSSyncSource;
import in.umobile.u5.ds.U5Item;
import in.umobile.u5.exceptions.CancelSyncException;
import in.umobile.u5.exceptions.InvalidCredentials;
import in.umobile.u5.exceptions.InvalidSyncMLException;
import in.umobile.u5.states.UState;
import in.umobile.u5.syncml.Add;
import in.umobile.u5.syncml.Alert;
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
import in.umobile.u5.utils.CancelSync;
import in.umobile.u5.utils.log.ULog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * DS Sync State, a substate of Handler
 */
public class DSSyncState extends UState {

	/**
	 * Counts of items the server added, replaced and deleted in this phase; entry zeroes them and
	 * handle increments them.
	 */
	private int newItemsRcvd = 0;
	private int updItemsRcvd = 0;
	private int delItemsRcvd = 0;
	private boolean forceSizeMismatch = true;

	/**
	 * Instance of {@link CancelSync}, which will hold the sync cancelled
	 * information.
	 */
	private CancelSync mSync;

	/**
	 * Constructor
	 *
	 * @param handler
	 *           - protocol handler
	 * @param syncStatus
	 *           - sync instance for tracking sync cancel.
	 */
	public DSSyncState(UProtocolHandler handler, CancelSync syncStatus) {
		super(handler);
		// The same CancelSync is checked on entry and at the end of every handle call, so a cancel
		// takes effect between messages, never inside one.
		mSync = syncStatus;
	}

	/**
	 * Statuses that answer the server's reply to the init message; they go out, numbered, in
	 * the first message of this state.
	 */
	private Vector mAnswers;

	/**
	 * Used when the init phase left statuses to answer; with the two-argument constructor mAnswers
	 * stays null and prepareModMsg sends no answers.
	 */
	public DSSyncState(UProtocolHandler handler, CancelSync syncStatus, Vector answers) {
		this(handler, syncStatus);
		mAnswers = answers;
	}

	/** {@inheritDoc} */
	@Override
	public void entry() throws InvalidCredentials, InvalidSyncMLException,
	IOException, CancelSyncException {
		// Sync cancelled by user.
		if (mSync.isSyncCancelled()) {
			throw new CancelSyncException("Sync Cancelled");
		}

		// The counters restart on each entry, so they cover one sync phase only.
		newItemsRcvd = 0;
		updItemsRcvd = 0;
		delItemsRcvd = 0;

		SyncML rSyncML = null;
		SyncML sSyncML = new SyncML();
		// The first message needs no server reply: it carries the init answers and the first batch
		// of local changes.
		prepareModMsg(sSyncML);
		DSHandler handler = (DSHandler) getStateMachine();
		rSyncML = handler.mSyncmlHandler.handle(sSyncML);

		// The exchange stops as soon as the server returns nothing or handle returns null. handle
		// returns null when its reply body would be empty, which ends the session from this side.
		// For example, the last reply has no Sync and the source is done: handle returns null, the
		// loop exits and endSync runs.
		while ((rSyncML != null) && (sSyncML != null)) {
			sSyncML = this.handle(rSyncML);

			if (sSyncML != null) {
				rSyncML = handler.mSyncmlHandler.handle(sSyncML);
			}
		}

		// We are done, End Sync
		handler.mSyncSource.endSync();
	}

	/** {@inheritDoc} */
	@Override
	public SyncML handle(SyncML rSyncML) throws InvalidCredentials,
	InvalidSyncMLException, IOException, CancelSyncException {

		ULog.debugLog(" Receieved Message from server");

		// A null reply yields null, which also ends the loop in entry.
		if (rSyncML == null) {
			return null;
		}

		SyncHdr rSyncHdr = rSyncML.getSyncHdr();

		SyncML sSyncML = new SyncML();
		SyncHdr sSyncHdr = sSyncML.getSyncHdr();
		SyncBody sSyncBody = sSyncML.getSyncBody();

		DSHandler handler = (DSHandler) getStateMachine();
		DSConfig config = handler.mSyncSource.getConfig();
		// Each outgoing message numbers its commands from scratch, so every Status, Map and Sync
		// below takes its ID from incrementCmdID in creation order.
		handler.mSyncSource.resetCurrentMessageSize();
		handler.resetCmdId();

		// The outgoing header object goes to the handler here; this method never sets its fields
		// itself.
		handler.setSyncHdr(sSyncHdr);
		DSSyncSource syncSource = handler.mSyncSource;

		Vector cmds = rSyncML.getSyncBody().getCommands();
		for (int k = 0; k < cmds.size(); k++) {

			Object obj = cmds.elementAt(k);
			if (obj instanceof Status) {// SyncHdr, Alert and Put statuses must be 200
				Status status = (Status) obj;

				// A non-200 status for the header, an Alert or a Put aborts the exchange with
				// InvalidSyncMLException. Statuses for any other command, including Sync, Add,
				// Replace and Delete, are not checked.
				if (status.getCmd().equals("SyncHdr")) {
					if (!status.getData().equals(String.valueOf(200))) {
						throw new InvalidSyncMLException();
					}
				} else if (status.getCmd().equals("Alert")) {
					if (!status.getData().equals(String.valueOf(200))) {
						throw new InvalidSyncMLException();
					}
				} else if (status.getCmd().equals("Put")) {
					if (!status.getData().equals(String.valueOf(200))) {
						throw new InvalidSyncMLException();
					}

				}

			} else if (obj instanceof Alert) {
				Alert alert = (Alert) obj;
				ULog.infoLog("handleSyncML cmdAlert " + alert.getData());

				// Alert 424 calls resendItem, 213 calls chunkReceived and 223 calls
				// lastChunkNotReceived, once per item with the item's Source LocURI. Any other
				// alert code is only logged.
				if (alert.getData().equals(String.valueOf(424))) {

					Vector items = alert.getItems();
					int cnt;
					for (cnt = 0; cnt < items.size(); cnt++) {

						Item item = (Item) items.elementAt(cnt);
						syncSource.resendItem(item.getSource().getLocURI());
					}

				} else if (alert.getData().equals(String.valueOf(213))) {

					Vector items = alert.getItems();
					int cnt;
					for (cnt = 0; cnt < items.size(); cnt++) {

						Item item = (Item) items.elementAt(cnt);
						syncSource.chunkReceived(item.getSource().getLocURI());
					}

				} else if (alert.getData().equals(String.valueOf(223))) {

					Vector items = alert.getItems();
					int cnt;
					for (cnt = 0; cnt < items.size(); cnt++) {

						Item item = (Item) items.elementAt(cnt);
						syncSource.lastChunkNotReceived(item.getSource().getLocURI());
					}
				}

			} else if (obj instanceof Sync) {

				Sync cmdSync = (Sync) obj;

				// One Status answers the whole server Sync with 200. It is built first, so it
				// takes the lowest ID of this Sync's responses, but it is appended only after the
				// statuses and Maps of its inner commands.
				Status status = new Status();
				status.setCmdID(String.valueOf(handler.incrementCmdID()));
				status.setMsgRef(rSyncHdr.getMsgID());

				// The refs mirror the server's Sync: this device's URI is the target and the
				// remote URI is the source.
				status.getTargetRefs().addElement(config.getSyncConfig().getLocUri());
				status.getSourceRefs().addElement(config.getSyncConfig().getRemoteUri());
				status.setData(String.valueOf(200));
				status.setCmdRef(cmdSync.getCmdID());
				status.setCmd("Sync");

				Map cmdMap = null;
				Vector sync_objs = cmdSync.getCommands();
				int cnt;
				for (cnt = 0; cnt < sync_objs.size(); cnt++) {

					Object syncCmd = sync_objs.elementAt(cnt);
					if (syncCmd instanceof Add) {

						Add cmdAdd = (Add) syncCmd;
						// The code starts at 200. A failed item sets 500, and a buffered chunk
						// turns 200 into 213 but never overrides 500. Items [ok, chunk, failed]
						// give 200, 213, 500; items [failed, chunk] stay at 500.
						int code = 200;

						// Reset per Add, so map items never carry over from an earlier Add in the
						// same Sync.
						cmdMap = null;
						String format = null;
						Status addStatus = new Status();
						addStatus.setCmdID(String.valueOf(handler.incrementCmdID()));
						addStatus.setMsgRef(rSyncHdr.getMsgID());
						addStatus.setCmdRef(cmdAdd.getCmdID());
						addStatus.setCmd("Add");

						Vector items = cmdAdd.getItems();
						// A Map exists only when the Add has items. Its ID comes right after the
						// Add's status ID, yet the Map is placed before that status in the body.
						if (items.size() > 0) {
							cmdMap = new Map();
							cmdMap.setCmdId(String.valueOf(handler.incrementCmdID()));
							// Target and Source are required in a Map: the databases the mapped
							// IDs belong to.
							Target mapTarget = new Target();
							mapTarget.setLocURI(config.getSyncConfig().getRemoteUri());
							cmdMap.setTarget(mapTarget);
							Source mapSource = new Source();
							mapSource.setLocURI(config.getSyncConfig().getLocUri());
							cmdMap.setSource(mapSource);
						}
						Enumeration e = items.elements();
						Item item;

						MetInf mAdd = cmdAdd.getMeta();
						if (mAdd != null) {
							format = mAdd.getFormat();
						}
						if (format == null) {
							format = "none";
						}
						ULog.debugLog("Received " + items.size() + " Item");

						while (e.hasMoreElements()) {

							item = (Item) e.nextElement();
							U5Item u5Item = new U5Item();
							// A chunk with non-zero meta size records the total size and is
							// flagged as the first chunk. A chunk without meta is flagged as a
							// following chunk. A chunk whose meta size is 0 gets neither call, so
							// U5Item keeps its default.
							if (item.getMoreData()) {
								u5Item.setSplit();
								if (item.getMeta() != null) {
									if (item.getMeta().getSize() != 0) {
										u5Item.setSize(item.getMeta().getSize());
										u5Item.setFirstChunk();
									}

								} else {
									u5Item.resetFirstChunk();
								}
							} else {
								// Only an unchunked item or a final chunk counts as a received new
								// item.
								newItemsRcvd++;
								if (item.getMeta() != null) {
									if (item.getMeta().getSize() != 0) {
										u5Item.setSize(item.getMeta().getSize());
									}
								}
							}

							byte[] itemData;
							// The format comes from the Add command's meta, not from each item. It
							// defaults to "none" so this comparison never sees null. Anything
							// other than "b64" is taken as text and encoded as UTF-8.
							if (format.equals("b64")) {
								itemData = syncSource.getBase64().decode(item.getSimpleData());
							} else {
								itemData = item.getSimpleData().getBytes("UTF-8");

							}
							u5Item.setContent(itemData);
							u5Item.setCurrentState(U5Item.STATE_NEW);

							// localURI stays empty when the item has no Source; the status ref and
							// map target then carry the empty string.
							String localURI = "";
							String uniqueID = null;
							if (item.getSource() != null) {
								u5Item.setName(item.getSource().getLocName());
								localURI = item.getSource().getLocURI();
								u5Item.setId(localURI);

							}

							if (item.getSourceParent() != null) {
								u5Item.setSourceParent(item.getSourceParent().getLocURI());
							}
							if (item.getMeta() != null) {
								u5Item.setType(item.getMeta().getType());
								String sfmat = item.getMeta().getFormat();
								if (sfmat != null) {
									// The item's meta format must parse as an integer; a
									// non-numeric value throws NumberFormatException out of
									// handle.
									u5Item.setFormat(Integer.valueOf(sfmat));
								}

							}

							// The returned unique ID is taken as failure when null, as the
							// branches below show.
							uniqueID = syncSource.addItem(u5Item);
							syncSource.mHashMgr.getItem(uniqueID);

							/*
							 * If the addition was not successful then keep
							 * track of the cmd status.
							 */
							if ((uniqueID != null) && (!item.getMoreData())) {
								/*
								 * This item has been added successfully
								 * So add the sourceRefs in the status
								 * command.
								 */
								addStatus.getSourceRefs().addElement(localURI);

								/*
								 * Need to send MAP commands for all
								 * the source ids for which we
								 * received Add successfully.
								 */
								MapItem mi = new MapItem();
								// Pairs the local unique ID (Source) with the server's ID
								// (Target). Only completed items are mapped; intermediate chunks
								// are not.
								Source mapSource = new Source();
								mapSource.setLocURI(uniqueID);
								Target mapTarget = new Target();
								mapTarget.setLocURI(localURI);
								mi.setSource(mapSource);
								mi.setTarget(mapTarget);
								cmdMap.getMapItems().addElement(mi);

							} else if (uniqueID == null) {
								/*
								 * There could be more than 1 item
								 * in Add command, and even if 1 item
								 * fails then mark the whole status
								 * as failure.
								 */
								code = 500;
							} else if (code == 200) {
								// a stored chunk: accepted and buffered
								code = 213;
							}

						} // end of while

						/*
						 * Add the Map command to the response if the cmd is
						 * not null.
						 */
						if (cmdMap != null) {

							// The Map is appended before the Add's status, so the server sees the
							// mapping ahead of the result code.
							sSyncBody.getCommands().addElement(cmdMap);
						}

						addStatus.setData(String.valueOf(code));
						sSyncBody.getCommands().addElement(addStatus);

					} else if (syncCmd instanceof Delete) {

						Delete cmdDelete = (Delete) syncCmd;

						int stat;
						Item item;
						Vector items = cmdDelete.getItems();

						Status delStatus = new Status();
						delStatus.setCmdID(String.valueOf(handler.incrementCmdID()));
						delStatus.setMsgRef(rSyncHdr.getMsgID());
						delStatus.setCmdRef(cmdDelete.getCmdID());
						delStatus.setCmd("Delete");

						Enumeration e = items.elements();
						int code = 200;
						// Every item in the Delete is counted, whether or not its deletion
						// succeeds.
						delItemsRcvd += items.size();

						while (e.hasMoreElements()) {

							item = (Item) e.nextElement();

							ULog.showProgress("Deleting ", item.getTarget().getLocURI(), 1,
							        1);

							// An ERROR result becomes the status code itself, so the status
							// carries DSSyncSource.ERROR as its number. Every item still gets a
							// TargetRef, whatever its result.
							stat = syncSource.deleteItem(item.getTarget().getLocURI());

							if (stat == DSSyncSource.ERROR) {

								code = stat;
							}

							delStatus.getTargetRefs().addElement(item.getTarget().getLocURI());

						} // end while
						delStatus.setData(String.valueOf(code));
						sSyncBody.getCommands().addElement(delStatus);

					} else if (syncCmd instanceof Replace) {
						Replace cmdReplace = (Replace) syncCmd;
						// Replace follows the Add path but addresses existing items by Target
						// LocURI. It sends no Map and never reports 213; its code only moves from
						// 200 to ERROR.
						int code = 200;

						Vector items = cmdReplace.getItems();
						String format = null;

						Status repStatus = new Status();
						repStatus.setCmdID(String.valueOf(handler.incrementCmdID()));
						repStatus.setMsgRef(rSyncHdr.getMsgID());
						repStatus.setCmdRef(cmdReplace.getCmdID());
						repStatus.setCmd("Replace");

						MetInf mReplace = cmdReplace.getMeta();
						if (mReplace != null) {
							format = mReplace.getFormat();
						}

						if (format == null) {
							format = "none";
						}

						Enumeration e = items.elements();
						Item item;
						while (e.hasMoreElements()) {

							item = (Item) e.nextElement();
							U5Item u5Item = new U5Item();
							if (item.getMoreData()) {
								u5Item.setSplit();
								if (item.getMeta() != null) {
									if (item.getMeta().getSize() != 0) {
										u5Item.setSize(item.getMeta().getSize());
										u5Item.setFirstChunk();
									}

								} else {
									u5Item.resetFirstChunk();
								}
							} else {
								// We received this ITEM
								updItemsRcvd++;
								if (item.getMeta() != null) {
									if (item.getMeta().getSize() != 0) {
										u5Item.setSize(item.getMeta().getSize());
									}
								}
							}
							byte[] itemData;
							if (format.equals("b64")) {
								itemData = syncSource.getBase64().decode(item.getSimpleData());
							} else {
								itemData = item.getSimpleData().getBytes("UTF-8");

							}

							if (item.getMeta() != null) {
								u5Item.setType(item.getMeta().getType());
								String sfmat = item.getMeta().getFormat();
								if (sfmat != null) {
									u5Item.setFormat(Integer.valueOf(sfmat));
								}
							}
							u5Item.setContent(itemData);
							// The item ID comes from the Target here, while Add took it from the
							// Source.
							u5Item.setId(item.getTarget().getLocURI());
							u5Item.setCurrentState(U5Item.STATE_UPDATED);
							int stat = syncSource.updateItem(u5Item);
							if (stat == DSSyncSource.ERROR) {
								code = stat;
							}
							repStatus.getTargetRefs().addElement(item.getTarget().getLocURI());
						} // end while
						repStatus.setData(String.valueOf(code));
						sSyncBody.getCommands().addElement(repStatus);
					}
				}
				sSyncBody.getCommands().addElement(status);
			}
		}

		// While local changes remain, each reply also carries a Sync with the next batch, filled
		// by fillSyncCmd.
		if (!syncSource.isDone()) {
			Sync cmdSync = new Sync();
			cmdSync.setCmdID(String.valueOf(handler.incrementCmdID()));
			Target syncTarget = new Target();
			syncTarget.setLocURI(config.getSyncConfig().getRemoteUri());

			Source localSource = new Source();
			localSource.setLocURI(config.getSyncConfig().getLocUri());

			cmdSync.setTarget(syncTarget);
			cmdSync.setSource(localSource);

			fillSyncCmd(cmdSync, syncSource, config, handler);

			sSyncBody.getCommands().addElement(cmdSync);
		}

		// This check runs after fillSyncCmd, so the message is marked Final whenever the source
		// reports done at that point, even if a Sync was just appended.
		if (syncSource.isDone()) {
			sSyncBody.setIs_Final(true);
		}

		// Cancellation is checked only after the whole reply is processed. Server changes already
		// applied to the sync source stay applied, but this message is never returned.
		if (mSync.isSyncCancelled()) {
			throw new CancelSyncException("Sync Cancelled");
		}

		// The body is empty only when the reply had no Sync and the source is done. Returning null
		// then ends the loop in entry.
		if (sSyncML.getSyncBody().getCommands().size() != 0) {
			return sSyncML;
		}

		return null;
	}

	/** {@inheritDoc} */
	@Override
	public void exit() {

	}

	/**
	 *
	 * @param replace
	 *           - replace object
	 * @param syncSource
	 *           - syncSource
	 * @param config
	 *           - Config object
	 * @throws InvalidSyncMLException
	 */
	public void getNextItems(Replace replace, DSSyncSource syncSource, DSConfig config)
	throws InvalidSyncMLException {
		// Fills a Replace for slow or refresh sync from getNextItem. It stops at the per-message
		// limit or right after a split item, encoding content as base64 when the configured
		// encoding is "b64" and as UTF-8 text otherwise.
		byte[] itemData;

		U5Item item;

		Item Item;
		int cnt = 0;

		if (syncSource.allItems == null) {
			ULog.infoLog("No more Items left  ");

		}
		while ((item = syncSource.getNextItem()) != null) {
			Item = new Item();

			itemData = item.getContent();
			// currentProgress advances once per item sent, shared with the other batching helpers.
			ULog.showProgress("Sending " + item.getName(), "Items... " + syncSource.allIndex
			        + "/" + syncSource.allItems.length, syncSource.currentProgress++,
			        syncSource.maxProgress);

			String simpleData = "";
			if (config.getSyncConfig().getEncoding().equals("b64")) {
				simpleData = new String(syncSource.getBase64().encode(itemData));
			} else {
				try {
					simpleData = new String(itemData, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					// If UTF-8 is unsupported, the platform default charset is used and the error
					// is only logged.
					simpleData = new String(itemData);
					ULog.errorLog("UTF-8 Encoding exception");
				}
			}
			Item.setSimpleData(simpleData);

			Source source = new Source();

			String locURI = String.valueOf(item.getId());

			source.setLocURI(locURI);
			source.setLocName(item.getName());

			MetInf meta = new MetInf();
			// A split item carries its total size and MoreData. Because the loop breaks right
			// after it, a command holds at most one chunked item, and always as its last.
			if (item.isSplit()) {
				meta.setSize(item.getSize());
				Item.setMoreData(true);

			}
			meta.setType(item.getType());
			meta.setFormat(String.valueOf(item.getFormat()));


			Item.setMeta(meta);

			if (item.getSourceParent() != null) {
				SourceParent sourceParent = new SourceParent();
				sourceParent.setLocURI(item.getSourceParent());
				Item.setSourceParent(sourceParent);
			}

			Item.setSource(source);
			replace.getItems().addElement(Item);

			// Stop at the per-message limit or after a chunked item
			cnt++;
			// With a limit of 3 and 10 pending items, each call adds three items; the rest wait
			// for later Sync commands. With items A, B and C where B is split, the call sends A
			// and B only.
			if ((cnt >= config.getSyncConfig().getMaxItemsPerSync())
			|| (item.isSplit())) {
				break;
			}
		} // end while
		ULog.infoLog("Sending " + cnt + " Items");
	}

	/**
	 *
	 * @param replace
	 *           - add object
	 * @param syncSource
	 *           - syncSource
	 * @param config
	 *           - Config object
	 * @throws InvalidSyncMLException
	 */
	public void getNextNewItems(Add replace, DSSyncSource syncSource, DSConfig config)
	throws  InvalidSyncMLException {
		byte[] itemData;

		U5Item item;

		Item Item;
		int cnt = 0;

		// Unlike getNextItems, a null newItems returns at once and skips the closing log line.
		if (syncSource.newItems == null) {
			ULog.infoLog("No more New Items left");
			return;

		} else {
			// getNextNewItem supplies the items; encoding, metadata and stopping rules match
			// getNextItems.
			while ((item = syncSource.getNextNewItem()) != null) {
				Item = new Item();

				itemData = item.getContent();
				ULog.showProgress("Sending " + item.getName(), "New Items "
				        + syncSource.newIndex + "/" + syncSource.newItems.length,
				        syncSource.currentProgress++, syncSource.maxProgress);

				String simpleData = "";
				if (config.getSyncConfig().getEncoding().equals("b64")) {
					simpleData = new String(syncSource.getBase64().encode(itemData));
				} else {
					try {
						simpleData = new String(itemData, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						simpleData = new String(itemData);
						ULog.errorLog("UTF-8 Encoding exception");
					}
				}
				Item.setSimpleData(simpleData);

				Source source = new Source();

				String locURI = String.valueOf(item.getId());

				source.setLocURI(locURI);
				source.setLocName(item.getName());

				MetInf meta = new MetInf();
				if (item.isSplit()) {
					meta.setSize(item.getSize());
					Item.setMoreData(true);

				}
				meta.setType(item.getType());
				meta.setFormat(String.valueOf(item.getFormat()));

				Item.setMeta(meta);

				if (item.getSourceParent() != null) {
					SourceParent sourceParent = new SourceParent();
					sourceParent.setLocURI(item.getSourceParent());
					Item.setSourceParent(sourceParent);
				}

				Item.setSource(source);
				replace.getItems().addElement(Item);

				// Stop at the per-message limit or after a chunked item
				cnt++;
				if ((cnt >= config.getSyncConfig().getMaxItemsPerSync())
				|| (item.isSplit())) {
					break;
				}

			} // end while
		}
		ULog.infoLog("Sending " + cnt + " New Items");
	}

	/**
	 *
	 * @param replace
	 *           - replace object
	 * @param syncSource
	 *           - syncSource
	 * @param config
	 *           - Config object
	 * @throws InvalidSyncMLException
	 */
	public void getNextUpdatedItems(Replace replace, DSSyncSource syncSource,
	        DSConfig config) throws InvalidSyncMLException {
		byte[] itemData;

		U5Item item;

		Item Item;
		int cnt = 0;

		// A null updItems returns at once, as in getNextNewItems.
		if (syncSource.updItems == null) {
			ULog.infoLog("No more Updated Items left");
			return;

		} else {
			while ((item = syncSource.getNextUpdatedItem()) != null) {

				Item = new Item();

				ULog.showProgress("Sending " + item.getName(), "Updated Items "
				        + syncSource.updIndex + "/" + syncSource.updItems.length,
				        syncSource.currentProgress++, syncSource.maxProgress);
				itemData = item.getContent();

				String simpleData = "";
				if (config.getSyncConfig().getEncoding().equals("b64")) {
					simpleData = new String(syncSource.getBase64().encode(itemData));
				} else {
					try {
						simpleData = new String(itemData, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						simpleData = new String(itemData);
						ULog.errorLog("UTF-8 Encoding exception");
					}
				}
				Item.setSimpleData(simpleData);

				Source source = new Source();

				String locURI = String.valueOf(item.getId());

				source.setLocURI(locURI);
				source.setLocName(item.getName());

				MetInf meta = new MetInf();
				if (item.isSplit()) {
					meta.setSize(item.getSize());
					Item.setMoreData(true);

				}
				meta.setType(item.getType());
				meta.setFormat(String.valueOf(item.getFormat()));

				Item.setMeta(meta);

				if (item.getSourceParent() != null) {
					SourceParent sourceParent = new SourceParent();
					sourceParent.setLocURI(item.getSourceParent());
					Item.setSourceParent(sourceParent);
				}

				Item.setSource(source);
				replace.getItems().addElement(Item);

				// Stop at the per-message limit or after a chunked item
				cnt++;
				if ((cnt >= config.getSyncConfig().getMaxItemsPerSync())
				|| (item.isSplit())) {
					break;
				}

			} // end while
		}
		ULog.infoLog("Sending " + cnt + " Updated Items");
	}

	/**
	 *
	 * @param delete
	 *           - Delete Object
	 * @param syncSource
	 *           - DSSyncSource
	 * @param config
	 *           - Config object
	 * @throws InvalidSyncMLException
	 */
	public void getNextDeletedItems(Delete delete, DSSyncSource syncSource, DSConfig config)
	throws InvalidSyncMLException {
		// Deleted items carry only their ID as Source LocURI, with no data or meta. Only the
		// per-message limit stops the loop, and progress is shown as a fixed 1/1.
		U5Item item;
		Item Item;
		int cnt = 0;

		while ((item = syncSource.getNextDeletedItem()) != null) {

			ULog.showProgress("Sending " + item.getId(), "Deleted Items "
			        + syncSource.delIndex + "/" + syncSource.delItems.length, 1, 1);

			Item = new Item();

			Source source = new Source();

			String localURI = String.valueOf(item.getId());
			source.setLocURI(localURI);

			Item.setSource(source);
			delete.getItems().addElement(Item);

			cnt++;
			if ((cnt >= config.getSyncConfig().getMaxItemsPerSync())) {
				break;
			}

		} // end while
		ULog.infoLog("Sending " + cnt + " Deleted Items");

	}

	/**
	 *
	 * @param sync
	 *           - sync Object
	 * @param syncSource
	 *           - DS sync source
	 * @param config
	 *           - Config object
	 * @param handler
	 * @throws InvalidSyncMLException
	 */
	public void fillSyncCmd(Sync sync, DSSyncSource syncSource, DSConfig config,
	        DSHandler handler) throws InvalidSyncMLException {
		ULog.infoLog("fillSyncCmd " + config.getSyncConfig().getSyncMode());

		// Any sync mode other than 200 to 203 adds nothing, leaving the Sync command empty.
		switch (config.getSyncConfig().getSyncMode()) {

		// Two-way and one-way from client: send only the changes
		case 200:
		case 202:
			// Add, Replace and Delete are each created only when the source reports a positive
			// count, and take IDs in that order. The limit applies per command, so one Sync can
			// carry up to three times getMaxItemsPerSync items. The meta format is the configured
			// encoding, which is the same setting the helpers use to encode content.
			if (syncSource.getClientAddNumber() > 0) {
				Add cmdAdd = new Add();
				cmdAdd.setCmdID(String.valueOf(handler.incrementCmdID()));

				MetInf meta = new MetInf();
				meta.setType(config.getSyncConfig().getType());
				meta.setFormat(config.getSyncConfig().getEncoding());

				cmdAdd.setMeta(meta);

				getNextNewItems(cmdAdd, syncSource, config);
				sync.getCommands().addElement(cmdAdd);
			}
			if (syncSource.getClientReplaceNumber() > 0) {
				Replace cmdReplace = new Replace();
				cmdReplace.setCmdID(String.valueOf(handler.incrementCmdID()));

				MetInf meta = new MetInf();
				meta.setType(config.getSyncConfig().getType());
				meta.setFormat(config.getSyncConfig().getEncoding());

				cmdReplace.setMeta(meta);

				getNextUpdatedItems(cmdReplace, syncSource, config);
				sync.getCommands().addElement(cmdReplace);
			}

			if (syncSource.getClientDeleteNumber() > 0) {
				Delete cmdDelete = new Delete();
				cmdDelete.setCmdID(String.valueOf(handler.incrementCmdID()));

				MetInf meta = new MetInf();
				meta.setType(config.getSyncConfig().getType());
				meta.setFormat(config.getSyncConfig().getEncoding());

				cmdDelete.setMeta(meta);

				getNextDeletedItems(cmdDelete, syncSource, config);
				sync.getCommands().addElement(cmdDelete);
			}
			break;

		// Slow sync and refresh from client: send all items
		case 201:
		case 203:
			ULog.infoLog("Alert Code Slow ");
			// In these modes every item goes out as a Replace through getNextItems, never as an
			// Add.
			if (syncSource.getClientItemsNumber() > 0) {
				Replace cmdReplace = new Replace();
				cmdReplace.setCmdID(String.valueOf(handler.incrementCmdID()));

				MetInf meta = new MetInf();
				meta.setType(config.getSyncConfig().getType());
				meta.setFormat(config.getSyncConfig().getEncoding());

				cmdReplace.setMeta(meta);
				getNextItems(cmdReplace, syncSource, config);
				sync.getCommands().addElement(cmdReplace);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Prepare Modification Mesage.
	 *
	 * @param sSyncML
	 *           - Syncml object
	 * @throws InvalidSyncMLException
	 * @throws CancelSyncException
	 *            - If Sync cancelled by user.
	 */
	private void prepareModMsg(SyncML sSyncML) throws InvalidSyncMLException,
	        CancelSyncException {

		// Builds the header from device and sync configuration: the target is the sync URL, the
		// source the device ID, and the message ID comes from the handler's counter.
		SyncHdr sSyncHdr = sSyncML.getSyncHdr();
		SyncBody sSyncBody = sSyncML.getSyncBody();
		DSHandler handler = (DSHandler) getStateMachine();
		DSConfig config = handler.mSyncSource.getConfig();
		handler.mSyncSource.resetCurrentMessageSize();
		handler.resetCmdId();

		Target syncTarget = new Target();
		syncTarget.setLocURI(String.valueOf(config.getSyncConfig().getSyncURL()));

		Source syncSource = new Source();
		syncSource.setLocURI(String.valueOf(config.getDeviceConfig().getDevID()));

		sSyncHdr.setVerDTD(config.getDeviceConfig().getVerDTD());
		sSyncHdr.setVerProto(config.getDeviceConfig().getVerProto());
		sSyncHdr.setSessionID(String.valueOf(handler.getSessionID()));
		sSyncHdr.setMsgID(String.valueOf(handler.incrementMsgID()));
		sSyncHdr.setSource(syncSource);
		sSyncHdr.setTarget(syncTarget);

		// Answers are numbered first, so they take the lowest command IDs in the message. setCmdID
		// changes the Status objects in mAnswers in place.
		for (int i = 0; mAnswers != null && i < mAnswers.size(); i++) {
			Status answer = (Status) mAnswers.elementAt(i);
			answer.setCmdID(String.valueOf(handler.incrementCmdID()));
			sSyncBody.getCommands().addElement(answer);
		}

		DSSyncSource iSyncSource = handler.mSyncSource;

		ULog.showProgress("Syncing", "Processing Sync Information", 0, 1);
		// beginSync runs with the configured mode before isDone and fillSyncCmd read the source's
		// state; the progress display brackets it at 0/1 and 1/1.
		iSyncSource.beginSync(config.getSyncConfig().getSyncMode());
		ULog.showProgress("Syncing", "Processing Sync Information", 1, 1);

		Sync cmdSync = new Sync();
		cmdSync.setCmdID(String.valueOf(handler.incrementCmdID()));
		Target target = new Target();
		target.setLocURI(config.getSyncConfig().getRemoteUri());
		Source source = new Source();
		source.setLocURI(config.getSyncConfig().getLocUri());

		cmdSync.setTarget(target);
		cmdSync.setSource(source);

		// Unlike handle, the first message always carries a Sync, even an empty one when the
		// source is already done; the message is then marked Final.
		if (!iSyncSource.isDone()) {
			fillSyncCmd(cmdSync, iSyncSource, config, handler);
		}

		sSyncBody.getCommands().addElement(cmdSync);

		if (iSyncSource.isDone()) {
			sSyncBody.setIs_Final(true);
		}

	}

}
