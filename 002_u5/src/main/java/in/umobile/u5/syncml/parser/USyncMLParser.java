/*
 * Turns one incoming SyncML message, given as XML or WBXML text, into a tree of command objects by
 * recursive descent over a token stream. parseSyncML(String) converts WBXML to XML text, decodes
 * encoded tags and stores a new U5XMLParser in the xmlParser field, which every private parse
 * method then reads through getNext. Each method loops over tokens until getNext returns null. It
 * picks a child parser by substring match on the tag, then sets or appends the result, and a token
 * matching no test is skipped. After the loop it checks that required children were seen, and
 * otherwise logs and throws SyncMLException. Because tags are matched with indexOf, the order of
 * the tests decides which branch a tag with an overlapping name takes.
 */
package in.umobile.u5.syncml.parser;

import in.umobile.u5.devinf.DevInf;
import in.umobile.u5.devinf.parser.UDevInfParser;
import in.umobile.u5.exception.SyncMLException;
import in.umobile.u5.syncml.Add;
import in.umobile.u5.syncml.Alert;
import in.umobile.u5.syncml.Anchor;
import in.umobile.u5.syncml.Atomic;
import in.umobile.u5.syncml.Chal;
import in.umobile.u5.syncml.Copy;
import in.umobile.u5.syncml.Cred;
import in.umobile.u5.syncml.Data;
import in.umobile.u5.syncml.Delete;
import in.umobile.u5.syncml.Exec;
import in.umobile.u5.syncml.Field;
import in.umobile.u5.syncml.Filter;
import in.umobile.u5.syncml.Get;
import in.umobile.u5.syncml.Item;
import in.umobile.u5.syncml.Map;
import in.umobile.u5.syncml.MapItem;
import in.umobile.u5.syncml.Mem;
import in.umobile.u5.syncml.MetInf;
import in.umobile.u5.syncml.Move;
import in.umobile.u5.syncml.Put;
import in.umobile.u5.syncml.Record;
import in.umobile.u5.syncml.Replace;
import in.umobile.u5.syncml.Results;
import in.umobile.u5.syncml.Search;
import in.umobile.u5.syncml.Sequence;
import in.umobile.u5.syncml.Source;
import in.umobile.u5.syncml.SourceParent;
import in.umobile.u5.syncml.Status;
import in.umobile.u5.syncml.Sync;
import in.umobile.u5.syncml.SyncBody;
import in.umobile.u5.syncml.SyncHdr;
import in.umobile.u5.syncml.SyncML;
import in.umobile.u5.syncml.Target;
import in.umobile.u5.syncml.TargetParent;
import in.umobile.u5.utils.StringUtil;
import in.umobile.u5.utils.log.ULog;

/**
 * parses an incoming sync message.
 */
public class USyncMLParser {

	/**
	 * Token source shared by every parse method; it is replaced on each call to
	 * parseSyncML(String), so two calls on one instance from different threads would read from the
	 * same field.
	 */
	private U5XMLParser xmlParser;

	/**
	 * parses a given syncml-message into the SyncML-Object
	 * 
	 * @param xmlMessage
	 *            , the incoming syncml-message
	 * @return the SyncML-Object containing the syncml-message
	 */
	public SyncML parseSyncML(String xmlMessage) {

		// if wbxml create a xmlDecodedString from it
		StringBuffer sb = new StringBuffer();
		// Builds a one-character string whose char code is 2, used only to test the first
		// character of the message.
		sb.append((char) 2);
		if (xmlMessage.startsWith(sb.toString())) {
			// Text starting with that character is handled as WBXML: getBytes takes its bytes in
			// the platform default charset, and they are converted to XML text before the shared
			// decoding step below.
			xmlMessage = U5WBXMLParser.convertToStrXml(xmlMessage.getBytes());
		}
		// tags might be encoded
		String toParse = StringUtil.xmlDecode(xmlMessage);

		// further parsing is now the same for wbxml or xml

		xmlParser = new U5XMLParser(toParse);

		// Delegates to the private no-argument parser, which reads from the field assigned just
		// above; any SyncMLException from a nested parser propagates out of this call.
		return parseSyncML();

	}

	/**
	 * parses the add-part of a syncml-message into the Add-Object
	 * 
	 * @return the Add-object
	 */
	private Add parseAdd() {

		// Reads tokens until getNext returns null, sending each recognised child tag to its
		// parser; the two flags record whether the required CmdID and Item were seen.
		Add add = new Add();
		String tag;

		boolean isCmdID = false;
		boolean isItem = false;

		while ((tag = xmlParser.getNext()) != null) {

			// Matching is by substring, so this test fires for any tag name that contains CmdID,
			// not only an exact CmdID tag.
			if (tag.indexOf("CmdID") != -1) {
				add.setCmdID(parseCmdID());
				isCmdID = true;
			} else if (tag.indexOf("NoResp") != -1) {
				add.setNoResp(parseNoResp());
			} else if (tag.indexOf("Cred") != -1) {
				add.setCred(parseCred());
			} else if (tag.indexOf("Meta") != -1) {
				add.setMeta(parseMeta());
			} else if (tag.indexOf("Item") != -1) {
				// Each Item is parsed by its own loop, which consumes that item's tokens before
				// control returns here for the next sibling.
				add.getItems().addElement(parseItem());
				isItem = true;
			}
		}
		// Children may come in any order and may repeat. Single-valued setters keep the last
		// value, and items are appended. Required parts are checked only after the element ends. A
		// missing CmdID or Item is logged as an error and raised as SyncMLException, which aborts
		// the whole message.
		if (isCmdID && isItem)
			return add;
		else {
			ULog.log(ULog.ERROR_LEVEL, "Error parsing Add");
			throw new SyncMLException("Error parsing Add");
		}
	}

	/**
	 * parses the data of a alert-syncml-message into a Alert-Object
	 * 
	 * @return the Alert-object
	 */
	private Alert parseAlert() {

		// Only CmdID is required here; Data, Correlator and Items are optional, so an Alert with
		// just a CmdID is accepted.
		Alert alert = new Alert();
		String tag;
		boolean isCmdID = false;

		while ((tag = xmlParser.getNext()) != null) {

			if (tag.indexOf("CmdID") != -1) {
				alert.setCmdID(parseCmdID());
				isCmdID = true;
			} else if (tag.indexOf("NoResp") != -1) {
				alert.setNoResp(parseNoResp());
			} else if (tag.indexOf("Cred") != -1) {
				alert.setCred(parseCred());
			} else if (tag.indexOf("Data") != -1) {
				// Alert Data is read as plain text, the single token after the tag, not through
				// the structured Data parser.
				alert.setData(parseSimpleData());
			} else if (tag.indexOf("Correlator") != -1) {
				alert.setCorellator(parseCorrelator());
			} else if (tag.indexOf("Item") != -1) {
				// Items are appended in document order but, unlike in Add, none is required.
				alert.getItems().addElement(parseItem());
			}
		}
		if (isCmdID)
			return alert;
		else {
			ULog.log(ULog.ERROR_LEVEL, "Error parsing Alert");
			throw new SyncMLException("Error parsing Alert");
		}

	}

	/**
	 * parses the anchor-data in an syncml-message
	 * 
	 * @return the Anchor-object
	 */
	private Anchor parseAnchor() {

		// Last and Next are each read as the single token following their tag; Next is required
		// and Last may be absent, so an Anchor with only Next is accepted.
		Anchor anchor = new Anchor();

		String tag;
		boolean isNext = false;

		while ((tag = xmlParser.getNext()) != null) {

			// The token after the Last tag is stored as its value with no check of its form.
			if (tag.indexOf("Last") != -1)
				anchor.setLast(xmlParser.getNext());

			else if (tag.indexOf("Next") != -1) {
				anchor.setNext(xmlParser.getNext());
				isNext = true;
			}
		}
		if (isNext)
			return anchor;
		else {
			ULog.log(ULog.ERROR_LEVEL, "Error parsing Anchor");
			throw new SyncMLException("Error parsing Anchor");
		}
	}

	/**
	 * parses if a item is archived
	 */
	private boolean parseArchive() {
		// Consumes one token and returns true; the presence of the Archive tag is what sets the
		// flag, and no false value is ever produced.
		xmlParser.getNext();
		return true;
	}

	/**
	 * parses a atomic-item in a syncml-message
	 * 
	 * @return the Atomic-object
	 */
	private Atomic parseAtomic() {

		// Collects nested commands in the order they appear; an Atomic may contain another Atomic
		// or a Sequence, each handled by a recursive call that reads its own tokens up to its own
		// null.
		Atomic atomic = new Atomic();
		String tag;
		boolean isCmdID = false;

		while ((tag = xmlParser.getNext()) != null) {

			if (tag.indexOf("CmdID") != -1) {
				atomic.setCmdID(parseCmdID());
				isCmdID = true;
			} else if (tag.indexOf("NoResp") != -1) {
				atomic.setNoResp(parseNoResp());
			} else if (tag.indexOf("Meta") != -1) {
				atomic.setMeta(parseMeta());
			} else if (tag.indexOf("Add") != -1) {
				atomic.getCommands().addElement(parseAdd());
			} else if (tag.indexOf("Replace") != -1) {
				atomic.getCommands().addElement(parseReplace());
			} else if (tag.indexOf("Delete") != -1) {
				atomic.getCommands().addElement(parseDelete());
			} else if (tag.indexOf("Copy") != -1) {
				atomic.getCommands().addElement(parseCopy());
			} else if (tag.indexOf("Atomic") != -1) {
				atomic.getCommands().addElement(parseAtomic());
			} else if (tag.indexOf("Map") != -1) {
				atomic.getCommands().addElement(parseMap());
			} else if (tag.indexOf("Move") != -1) {
				atomic.getCommands().addElement(parseMove());
			} else if (tag.indexOf("Sequence") != -1) {
				atomic.getCommands().addElement(parseSequence());
			} else if (tag.indexOf("Sync") != -1) {
				atomic.getCommands().addElement(parseSync());
			} else if (tag.indexOf("Get") != -1) {
				atomic.getCommands().addElement(parseGet());
			} else if (tag.indexOf("Exec") != -1) {
				atomic.getCommands().addElement(parseExec());
			} else if (tag.indexOf("Alert") != -1) {
				atomic.getCommands().addElement(parseAlert());
			}
		}
		// Rejects an Atomic without a CmdID or with no commands at all; a failure in any nested
		// command has already thrown before this check is reached.
		if (isCmdID && atomic.getCommands().size() != 0)
			return atomic;
		else {
			ULog.log(ULog.ERROR_LEVEL, "Error parsing Atomic");
			throw new SyncMLException("Error parsing Atomic");
		}
	}

	/**
	 * parses a chal-item in a syncml-message
	 * 
	 * @return the Chal-object
	 */
	private Chal parseChal() {

		// Meta is the only child read and it is required; any other token inside Chal is skipped.
		Chal chal = new Chal();
		String tag;
		boolean isMeta = false;
		while ((tag = xmlParser.getNext()) != null) {
			if (tag.indexOf("Meta") != -1) {
				chal.setMeta(parseMeta());
				isMeta = true;
			}
		}
		if (isMeta)
			return chal;
		else {
			ULog.log(ULog.ERROR_LEVEL, "Error parsing Chal");
			throw new SyncMLException("Error parsing Chal");
		}
	}

	/**
	 * parses a cmd tag
	 * 
	 * @return cmd string
	 */
	private String parseCmd() {
		// Like the other string parsers here, takes the single token after the tag as the value.
		return xmlParser.getNext();
	}

	/**
	 * parses the <CmdID> - tag in a syncml-message
	 * 
	 * @return the CmdID-String
	 */
	private String parseCmdID() {
		// Returns the raw token as text; the command id is never converted to a number here.
		return xmlParser.getNext();
	}

	/**
	 * parses a cmdRef tag
	 * 
	 * @return cmdRef string
	 */
	private String parseCmdRef() {
		return xmlParser.getNext();
	}

	/**
	 * parses a copy item in a syncml-message
	 * 
	 * @return the Copy-object
	 */
	private Copy parseCopy() {

		// Same shape as Add: CmdID and at least one Item are required, and NoResp, Cred and Meta
		// are optional.
		Copy copy = new Copy();
		String tag;
		boolean isCmdID = false;
		boolean isItem = false;
		while ((tag = xmlParser.getNext()) != null) {
			if (tag.indexOf("CmdID") != -1) {
				copy.setCmdID(parseCmdID());
				isCmdID = true;
			} else if (tag.indexOf("NoResp") != -1) {
				copy.setNoResp(parseNoResp());
			} else if (tag.indexOf("Cred") != -1) {
				copy.setCred(parseCred());
			} else if (tag.indexOf("Meta") != -1) {
				copy.setMeta(parseMeta());
			} else if (tag.indexOf("Item") != -1) {
				copy.getItems().addElement(parseItem());
				isItem = true;
			}
		}
		if (isCmdID && isItem)
			return copy;
		else {
			ULog.log(ULog.ERROR_LEVEL, "Error parsing Copy");
			throw new SyncMLException("Error parsing Copy");
		}
	}

	/**
	 * parses the correlator tag
	 * 
	 * @return correlator string
	 */
	private String parseCorrelator() {
		// Returns the next token as the correlator text; Alert and Exec both read it this way.
		return xmlParser.getNext();
	}

	/**
	 * parses a Cred
	 * 
	 * @return the Cred-object
	 */
	private Cred parseCred() {

		// Data is required and read as plain text by parseSimpleData; Meta is optional, and a Cred
		// with only Meta is rejected.
		Cred cred = new Cred();
		String tag;
		boolean isData = false;
		while ((tag = xmlParser.getNext()) != null) {
			if (tag.indexOf("Meta") != -1) {
				cred.setMeta(parseMeta());
			} else if (tag.indexOf("Data") != -1) {
				cred.setData(parseSimpleData());
				isData = true;
			}

		}
		if (isData)
			return cred;
		else {
			ULog.log(ULog.ERROR_LEVEL, "Error parsing Cred");
			throw new SyncMLException("Error parsing Cred");
		}
	}

	/**
	 * parses data in a specific device-datastore
	 * 
	 * @return the Data-object
	 */
	private Data parseData() {

		// Builds a structured Data holding an Anchor or device information; it has no required
		// child, so an element with neither still returns an empty Data.
		Data data = new Data();
		String tag;

		while ((tag = xmlParser.getNext()) != null) {
			if (tag.indexOf("Anchor") != -1) {
				data.setAnchor(parseAnchor());
			} else if (tag.indexOf("DevInf") != -1) {
				// Device information is handed to a separate parser built on the same xmlParser,
				// so the tokens it reads are gone from the stream this loop reads next.
				data.setDevinf(parseDevInf());
			}
		}
		return data;
	}

	/**
	 * parses the delete-part of a syncml-message
	 * 
	 * @return the Delete-object
	 */
	private Delete parseDelete() {

		// Archive and SftDel are presence flags; CmdID and at least one Item are required, the
		// same as for Add.
		Delete delete = new Delete();
		String tag;
		boolean isCmdID = false;
		boolean isItem = false;

		while ((tag = xmlParser.getNext()) != null) {

			if (tag.indexOf("CmdID") != -1) {
				delete.setCmdID(parseCmdID());
				isCmdID = true;
			} else if (tag.indexOf("NoResp") != -1) {
				delete.setNoResp(parseNoResp());
			} else if (tag.indexOf("Archive") != -1) {
				delete.setArchive(parseArchive());
			} else if (tag.indexOf("SftDel") != -1) {
				delete.setSftDel(parseSftDel());
			} else if (tag.indexOf("Cred") != -1) {
				delete.setCred(parseCred());
			} else if (tag.indexOf("Meta") != -1) {
				delete.setMeta(parseMeta());
			} else if (tag.indexOf("Item") != -1) {
				delete.getItems().addElement(parseItem());
				isItem = true;
			}
		}
		if (isCmdID && isItem)
			return delete;
		else {
			ULog.log(ULog.ERROR_LEVEL, "Error parsing Delete");
			throw new SyncMLException("Error parsing Delete");
		}

	}

	/**
	 * parses the devinf-part of a syncml-message
	 * 
	 * @return the DevInf-object
	 */
	private DevInf parseDevInf() {

		// Parse the Devinf part of the SyncML message with a secondary parser
		UDevInfParser di = new UDevInfParser(xmlParser);
		// The secondary parser receives the shared token stream rather than a copy of the text, so
		// it continues from the current position.
		return di.parseDevInf();
	}

	/**
	 * parses a Exec-part of a message
	 * 
	 * @return the Exec-object
	 */
	private Exec parseExec() {

		// Exec takes a single Item through setItem, so a second Item tag calls the setter again;
		// CmdID, Correlator and Item are all required here.
		Exec exec = new Exec();
		String tag;
		boolean isCmdID = false;
		boolean isItem = false;
		boolean isCorrelator = false;

		while ((tag = xmlParser.getNext()) != null) {

			if (tag.indexOf("CmdID") != -1) {
				exec.setCmdID(parseCmdID());
				isCmdID = true;
			} else if (tag.indexOf("NoResp") != -1) {
				exec.setNoResp(parseNoResp());
			} else if (tag.indexOf("Cred") != -1) {
				exec.setCred(parseCred());
			} else if (tag.indexOf("Meta") != -1) {
				exec.setMeta(parseMeta());
			} else if (tag.indexOf("Correlator") != -1) {
				exec.setCorrelator(parseCorrelator());
				isCorrelator = true;
			} else if (tag.indexOf("Item") != -1) {
				exec.setItem(parseItem());
				isItem = true;
			}

		}
		if (isCmdID && isCorrelator && isItem)
			return exec;
		else {
			ULog.log(ULog.ERROR_LEVEL, "Error parsing Exec");
			throw new SyncMLException("Error parsing Exec");
		}
	}

	/**
	 * parses a Field-part in a filter-object
	 * 
	 * @return the Field-object
	 */
	private Field parseField() {

		// Item is the only child read and it is required; any other token is skipped.
		Field field = new Field();
		String tag;
		boolean isItem = false;
		while ((tag = xmlParser.getNext()) != null) {
			if (tag.indexOf("Item") != -1) {
				field.setItem(parseItem());
				isItem = true;
			}
		}
		if (isItem)
			return field;
		else {
			ULog.log(ULog.ERROR_LEVEL, "Error parsing Field");
			throw new SyncMLException("Error parsing Field");
		}
	}

	/**
	 * parses a filter that might be set for a datastore
	 * 
	 * @return the Filter-object
	 */
	private Filter parseFilter() {

		// Meta is required; Field, Record and FilterType are optional and each is set by a single
		// setter call.
		Filter filter = new Filter();
		String tag;
		boolean isMeta = false;
		while ((tag = xmlParser.getNext()) != null) {
			if (tag.indexOf("Meta") != -1) {
				filter.setMeta(parseMeta());
				isMeta = true;
			} else if (tag.indexOf("Field") != -1) {
				filter.setField(parseField());
			} else if (tag.indexOf("Record") != -1) {
				filter.setRecord(parseRecord());
			} else if (tag.indexOf("FilterType") != -1) {
				filter.setFilterType(parseFilterType());
			}
		}
		if (isMeta)
			return filter;
		else {
			ULog.log(ULog.ERROR_LEVEL, "Error parsing Filter");
			throw new SyncMLException("Error parsing Filter");
		}
	}

	/**
	 * parses the filter-type of a filter
	 * 
	 * @return the filter-type string
	 */
	private String parseFilterType() {
		// Returns the next token as the filter type text without validating it.
		return xmlParser.getNext();
	}

	/**
	 * parses the final-part of a message
	 */
	private boolean parseFinal() {
		// Consumes one token and returns true, so a Final tag anywhere in the body marks the
		// message as final.
		xmlParser.getNext();
		return true;
	}

	/**
	 * parses a Get-part in a syncml-message
	 * 
	 * @return the get-object
	 */
	private Get parseGet() {

		// CmdID and at least one Item are required; Lang, Cred, Meta and NoResp are optional.
		Get get = new Get();
		String tag;
		boolean isCmdID = false;
		boolean isItem = false;

		while ((tag = xmlParser.getNext()) != null) {

			if (tag.indexOf("CmdID") != -1) {
				get.setCmdID(parseCmdID());
				isCmdID = true;
			} else if (tag.indexOf("NoResp") != -1) {
				get.setNoResp(parseNoResp());
			} else if (tag.indexOf("Lang") != -1) {
				get.setLang(parseLang());
			} else if (tag.indexOf("Cred") != -1) {
				get.setCred(parseCred());
			} else if (tag.indexOf("Meta") != -1) {
				get.setMeta(parseMeta());
			} else if (tag.indexOf("Item") != -1) {
				get.getItems().addElement(parseItem());
				isItem = true;
			}

		}
		if (isCmdID && isItem)
			return get;
		else {
			ULog.log(ULog.ERROR_LEVEL, "Error parsing Get");
			throw new SyncMLException("Error parsing Get");
		}

	}

	/**
	 * parses a general item-part in a syncml-document
	 * 
	 * @return the item-object
	 */
	private Item parseItem() {

		// Has no required child and returns whatever it collected, even an Item with no fields
		// set.
		Item item = new Item();
		String tag;

		while ((tag = xmlParser.getNext()) != null) {

			// SourceParent and TargetParent are tested before Source and Target because the
			// shorter names are substrings of the longer ones; swapping the order would send a
			// TargetParent tag to parseTarget.
			if (tag.indexOf("SourceParent") != -1) {
				item.setSourceParent(parseSourceParent());
			} else if (tag.indexOf("TargetParent") != -1) {
				item.setTargetParent(parseTargetParent());
			} else if (tag.indexOf("Target") != -1) {
				item.setTarget(parseTarget());
			} else if (tag.indexOf("Source") != -1) {
				item.setSource(parseSource());
			} else if (tag.indexOf("Meta") != -1) {
				item.setMeta(parseMeta());
			} else if (tag.indexOf("MoreData") != -1) {
				// MoreData is tested before Data for the same reason: MoreData contains Data, so
				// it would otherwise be parsed as item data.
				item.setMoreData(parseMoreData());
			} else if (tag.indexOf("Data") != -1) {
				// Peeks at the first token inside Data to pick its form: a token containing Anchor
				// or DevInf selects parseData, and any other value, such as a vCard text, selects
				// parseSimpleData.
				String nextTag = xmlParser.getNext();
				// Puts the peeked token back at index 0 of the parser's list so the chosen parser
				// reads it again as its first token; without this the first child or value would
				// be lost.
				xmlParser.list.insertElementAt(nextTag, 0);
				if (nextTag.indexOf("Anchor") != -1
						|| nextTag.indexOf("DevInf") != -1)
					item.setData(parseData());
				else
					item.setSimpleData(parseSimpleData());
			}

		}

		return item;
	}

	/**
	 * parses the language-tag that might be set within an syncml-message
	 * 
	 * @return the lang-string
	 */
	private String parseLang() {
		return xmlParser.getNext();
	}

	/**
	 * parses the literal datastore name-attribute
	 * 
	 * @return the locName-String
	 */
	private String parseLocName() {
		return xmlParser.getNext();
	}

	/**
	 * parses the LocURI within an item
	 * 
	 * @return the locURI
	 */
	private String parseLocURI() {
		return xmlParser.getNext();
	}

	/**
	 * parses the map-part of a syncml-message
	 * 
	 * @return the map-object
	 */
	private Map parseMap() {

		// CmdID, Target, Source and at least one MapItem are required; Cred and Meta are optional.
		Map map = new Map();
		String tag;
		boolean isCmdID = false;
		boolean isTarget = false;
		boolean isSource = false;
		boolean isMapItem = false;

		while ((tag = xmlParser.getNext()) != null) {

			if (tag.indexOf("CmdID") != -1) {
				map.setCmdId(parseCmdID());
				isCmdID = true;
			} else if (tag.indexOf("Target") != -1) {
				map.setTarget(parseTarget());
				isTarget = true;
			} else if (tag.indexOf("Source") != -1) {
				map.setSource(parseSource());
				isSource = true;
			} else if (tag.indexOf("Cred") != -1) {
				map.setCred(parseCred());
			} else if (tag.indexOf("Meta") != -1) {
				map.setMeta(parseMeta());
			} else if (tag.indexOf("MapItem") != -1) {
				// Each mapping is appended, so one Map can carry many LUID pairs in document
				// order.
				map.getMapItems().addElement(parseMapItem());
				isMapItem = true;
			}
		}
		if (isCmdID && isTarget && isSource && isMapItem)
			return map;
		else {
			ULog.log(ULog.ERROR_LEVEL, "Error parsing Map");
			throw new SyncMLException("Error parsing Map");
		}
	}

	/**
	 * parses the specific map-item within a map-command
	 * 
	 * @return the map-item
	 */
	private MapItem parseMapItem() {

		// Both Target and Source are required for each mapping; the two tests are separate ifs
		// rather than an else-if chain.
		MapItem mapItem = new MapItem();
		boolean isTarget = false;
		boolean isSource = false;

		String tag;
		while ((tag = xmlParser.getNext()) != null) {

			if (tag.indexOf("Target") != -1) {
				mapItem.setTarget(parseTarget());
				isTarget = true;
			}
			if (tag.indexOf("Source") != -1) {
				mapItem.setSource(parseSource());
				isSource = true;
			}
		}
		if (isTarget && isSource)
			return mapItem;
		else {
			ULog.log(ULog.ERROR_LEVEL, "Error parsing MapItem");
			throw new SyncMLException("Error parsing MapItem");
		}
	}

	/**
	 * parses memory information
	 * 
	 * @return the mem-object
	 */
	private Mem parseMem() {

		// Reads SharedMem, FreeMem and FreeID from their following tokens; the existing check
		// below applies only to FreeMem.
		Mem mem = new Mem();
		String tag;

		boolean isFreeMem = false;

		while ((tag = xmlParser.getNext()) != null) {

			// SharedMem is a presence flag: its following token is read and dropped, and the flag
			// is always set to true.
			if (tag.indexOf("SharedMem") != -1) {
				xmlParser.getNext();
				mem.setSharedMem(true);
			} else if (tag.indexOf("FreeMem") != -1) {
				// FreeMem is kept as text, not parsed as a number.
				mem.setFreeMem(xmlParser.getNext());
				isFreeMem = true;
			} else if (tag.indexOf("FreeID") != -1)
				mem.setFreeID(xmlParser.getNext());
		}
		// SharedMem is optional; FreeMem is required.
		if (isFreeMem)
			return mem;
		else {
			ULog.log(ULog.ERROR_LEVEL, "Error parsing Mem");
			throw new SyncMLException("Error parsing Mem");
		}
	}

	/**
	 * parses the meta-block in a syncml-message
	 * 
	 * @return the meta-object
	 */
	private MetInf parseMeta() {

		// Has no required child and returns a MetInf with nothing set if no known tag appears.
		MetInf meta = new MetInf();
		String tag;

		while ((tag = xmlParser.getNext()) != null) {

			// Order matters where names overlap: MaxMsgSize and MaxObjSize are tested before Size,
			// so their values are not stored as Size. Those three values go through
			// Long.parseLong, which throws NumberFormatException on non-numeric text; that
			// exception leaves parseSyncML as it is, not as SyncMLException. EMI values are
			// appended, so several may be kept, while every other field keeps its last value.
			if (tag.indexOf("FieldLevel") != -1)
				meta.setFieldLevel(xmlParser.getNext());

			else if (tag.indexOf("Format") != -1)
				meta.setFormat(xmlParser.getNext());

			else if (tag.indexOf("Type") != -1)
				meta.setType(xmlParser.getNext());

			else if (tag.indexOf("Mark") != -1)
				meta.setMark(xmlParser.getNext());

			else if (tag.indexOf("Anchor") != -1)
				meta.setAnchor(parseAnchor());

			else if (tag.indexOf("Version") != -1)
				meta.setVersion(xmlParser.getNext());

			else if (tag.indexOf("NextNonce") != -1)
				meta.setNextNonce(xmlParser.getNext());

			else if (tag.indexOf("MaxMsgSize") != -1)
				meta.setMaxMsgSize(Long.parseLong(xmlParser.getNext()));

			else if (tag.indexOf("MaxObjSize") != -1)
				meta.setMaxObjSize(Long.parseLong(xmlParser.getNext()));

			else if (tag.indexOf("EMI") != -1)
				meta.getEmi().addElement(xmlParser.getNext());

			else if (tag.indexOf("Mem") != -1)
				meta.setMem(parseMem());

			else if (tag.indexOf("Size") != -1)
				meta.setSize(Long.parseLong(xmlParser.getNext()));

		}
		// Returned without any required-field check, unlike most element parsers here.
		return meta;
	}

	/**
	 * parses the moreData-Tag in a syncml-message
	 */
	private boolean parseMoreData() {
		// Presence alone sets the flag; the token read is dropped.
		xmlParser.getNext();
		return true;
	}

	/**
	 * parses a move-command
	 * 
	 * @return the Move-object
	 */
	private Move parseMove() {

		// CmdID and at least one Item are required; NoResp, Cred and Meta are optional.
		Move move = new Move();
		String tag;

		boolean isItem = false;
		boolean isCmdID = false;

		while ((tag = xmlParser.getNext()) != null) {

			if (tag.indexOf("CmdID") != -1) {
				move.setCmdID(parseCmdID());
				isCmdID = true;
			} else if (tag.indexOf("NoResp") != -1)
				move.setNoResp(parseNoResp());
			else if (tag.indexOf("Cred") != -1)
				move.setCred(parseCred());
			else if (tag.indexOf("Meta") != -1)
				move.setMeta(parseMeta());
			else if (tag.indexOf("Item") != -1) {
				move.getItems().addElement(parseItem());
				isItem = true;
			}
		}
		if (isCmdID && isItem)
			return move;
		else {
			ULog.log(ULog.ERROR_LEVEL, "Error parsing Move");
			throw new SyncMLException("Error parsing Move");
		}
	}

	/**
	 * parses the MsgID within the SyncHdr
	 * 
	 * @return the MsgID-String
	 */
	private String parseMsgID() {
		// Returns the next token as the message id text.
		return xmlParser.getNext();
	}

	/**
	 * parses the MsgRef-tag within a message
	 * 
	 * @return the MsgRef-string
	 */
	private String parseMsgRef() {
		return xmlParser.getNext();
	}

	/**
	 * parses the noResp-tag
	 */
	private boolean parseNoResp() {
		// Presence alone sets the flag; the single token read is discarded.
		xmlParser.getNext();
		return true;
	}

	/**
	 * parses a NoResult-tag
	 */
	private boolean parseNoResult() {
		// A flag like NoResp: presence means true, and the next token is discarded.
		xmlParser.getNext();
		return true;
	}

	/**
	 * parses the number of changes tag
	 * 
	 * @return the number of changes string
	 */
	private String parseNumberOfChanges() {
		// Returned as text; no numeric conversion happens here, so a bad count is not detected.
		return xmlParser.getNext();
	}

	/**
	 * parses the put-command
	 * 
	 * @return the Put-object
	 */
	private Put parsePut() {

		// Put follows the Get layout: CmdID and at least one Item are required, and Lang, Cred,
		// Meta and NoResp are optional.
		Put put = new Put();
		String tag;
		boolean isCmdID = false;
		boolean isItem = false;

		while ((tag = xmlParser.getNext()) != null) {

			if (tag.indexOf("CmdID") != -1) {
				put.setCmdID(parseCmdID());
				isCmdID = true;
			} else if (tag.indexOf("NoResp") != -1) {
				put.setNoResp(parseNoResp());
			} else if (tag.indexOf("Lang") != -1) {
				put.setLang(parseLang());
			} else if (tag.indexOf("Cred") != -1) {
				put.setCred(parseCred());
			} else if (tag.indexOf("Meta") != -1) {
				put.setMeta(parseMeta());
			} else if (tag.indexOf("Item") != -1) {
				put.getItems().addElement(parseItem());
				isItem = true;
			}

		}
		if (isCmdID && isItem)
			return put;
		else {
			ULog.log(ULog.ERROR_LEVEL, "Error parsing Put");
			throw new SyncMLException("Error parsing Put");
		}

	}

	/**
	 * parsesa a record-part in a filter
	 * 
	 * @return the record-object
	 */
	private Record parseRecord() {

		// Item is the only child read and it is required.
		Record record = new Record();
		String tag;

		boolean isItem = false;

		while ((tag = xmlParser.getNext()) != null) {

			if (tag.indexOf("Item") != -1) {
				record.setItem(parseItem());
				isItem = true;
			}
		}
		if (isItem)
			return record;
		else {
			ULog.log(ULog.ERROR_LEVEL, "Error parsing Record");
			throw new SyncMLException("Error parsing Record");
		}
	}

	/**
	 * parses the replace-part in a syncml-message
	 * 
	 * @return the Replace-object
	 */
	private Replace parseReplace() {

		// CmdID and at least one Item are required; items are appended in document order.
		Replace replace = new Replace();
		String tag;

		boolean isCmdID = false;
		boolean isItem = false;

		while ((tag = xmlParser.getNext()) != null) {

			if (tag.indexOf("CmdID") != -1) {
				replace.setCmdID(parseCmdID());
				isCmdID = true;
			} else if (tag.indexOf("NoResp") != -1) {
				replace.setNoResp(parseNoResp());
			} else if (tag.indexOf("Cred") != -1) {
				replace.setCred(parseCred());
			} else if (tag.indexOf("Meta") != -1) {
				replace.setMeta(parseMeta());
			} else if (tag.indexOf("Item") != -1) {
				replace.getItems().addElement(parseItem());
				isItem = true;
			}
		}
		if (isCmdID && isItem)
			return replace;
		else {
			ULog.log(ULog.ERROR_LEVEL, "Error parsing Replace");
			throw new SyncMLException("Error parsing Replace");
		}
	}

	/**
	 * parses the RespURI in the SyncML-Header
	 * 
	 * @return the RespURI-string
	 */
	private String parseRespURI() {
		// Returns the next token as the response URI text.
		return xmlParser.getNext();
	}

	/**
	 * parses the Results-command
	 * 
	 * @return the Results-object
	 */
	private Results parseResults() {

		// CmdID, CmdRef and at least one Item are required; MsgRef, Meta, TargetRef and SourceRef
		// are optional.
		Results results = new Results();
		String tag;

		boolean isCmdID = false;
		boolean isCmdRef = false;
		boolean isItem = false;

		while ((tag = xmlParser.getNext()) != null) {

			// CmdRef and MsgRef contain neither CmdID nor each other, so each tag reaches its own
			// branch regardless of order.
			if (tag.indexOf("CmdID") != -1) {
				results.setCmdID(parseCmdID());
				isCmdID = true;
			} else if (tag.indexOf("MsgRef") != -1)
				results.setMsgRef(parseMsgRef());
			else if (tag.indexOf("CmdRef") != -1) {
				results.setCmdRef(parseCmdRef());
				isCmdRef = true;
			} else if (tag.indexOf("Meta") != -1)
				results.setMeta(parseMeta());
			else if (tag.indexOf("TargetRef") != -1)
				results.setTargetRef(parseTargetRef());
			else if (tag.indexOf("SourceRef") != -1)
				results.setSourceRef(parseSourceRef());
			else if (tag.indexOf("Item") != -1) {
				results.getItems().addElement(parseItem());
				isItem = true;
			}
		}
		if (isCmdID && isCmdRef && isItem)
			return results;
		else {
			ULog.log(ULog.ERROR_LEVEL, "Error parsing Results");
			throw new SyncMLException("Error parsing Results");
		}
	}

	/**
	 * parses the search-part and builds the search-object
	 * 
	 * @return the Search-object
	 */
	private Search parseSearch() {

		// CmdID, at least one Source, Meta and Data are all required; Sources are appended, so a
		// Search may name several.
		Search search = new Search();
		String tag;

		boolean isCmdID = false;
		boolean isSource = false;
		boolean isMeta = false;
		boolean isData = false;

		while ((tag = xmlParser.getNext()) != null) {

			if (tag.indexOf("CmdID") != -1) {
				search.setCmdID(parseCmdID());
				isCmdID = true;
			} else if (tag.indexOf("NoResp") != -1) {
				search.setNoResp(parseNoResp());
			} else if (tag.indexOf("NoResult") != -1) {
				search.setNoResults(parseNoResult());
			} else if (tag.indexOf("Cred") != -1) {
				search.setCred(parseCred());
			} else if (tag.indexOf("Target") != -1) {
				search.setTarget(parseTarget());
			} else if (tag.indexOf("Source") != -1) {
				search.getSources().addElement(parseSource());
				isSource = true;
			} else if (tag.indexOf("Lang") != -1) {
				search.setLang(parseLang());
			} else if (tag.indexOf("Meta") != -1) {
				search.setMeta(parseMeta());
				isMeta = true;
			} else if (tag.indexOf("Data") != -1) {
				search.setData(parseData());
				isData = true;
			}

		}
		if (isCmdID && isSource && isMeta && isData)
			return search;
		else {
			ULog.log(ULog.ERROR_LEVEL, "Error parsing Search");
			throw new SyncMLException("Error parsing Search");
		}
	}

	/**
	 * parses a sequence in a syncml-message
	 * 
	 * @return the sequence-object
	 */
	private Sequence parseSequence() {

		// Collects nested commands in document order, much as Atomic does; Atomic and Sequence
		// children recurse.
		Sequence seq = new Sequence();
		String tag;
		boolean isCmdID = false;

		while ((tag = xmlParser.getNext()) != null) {

			if (tag.indexOf("CmdID") != -1) {
				seq.setCmdID(parseCmdID());
				isCmdID = true;
			} else if (tag.indexOf("NoResp") != -1)
				seq.setNoResp(parseNoResp());
			else if (tag.indexOf("Meta") != -1)
				seq.setMeta(parseMeta());
			else if (tag.indexOf("Add") != -1)
				seq.getCommands().addElement(parseAdd());
			else if (tag.indexOf("Replace") != -1)
				seq.getCommands().addElement(parseReplace());
			else if (tag.indexOf("Delete") != -1)
				seq.getCommands().addElement(parseDelete());
			else if (tag.indexOf("Copy") != -1)
				seq.getCommands().addElement(parseCopy());
			else if (tag.indexOf("Atomic") != -1)
				seq.getCommands().addElement(parseAtomic());
			else if (tag.indexOf("Map") != -1)
				seq.getCommands().addElement(parseMap());
			else if (tag.indexOf("Move") != -1)
				seq.getCommands().addElement(parseMove());
			else if (tag.indexOf("Sync") != -1)
				seq.getCommands().addElement(parseSync());
			else if (tag.indexOf("Get") != -1)
				seq.getCommands().addElement(parseGet());
			else if (tag.indexOf("Alert") != -1)
				seq.getCommands().addElement(parseAlert());
			else if (tag.indexOf("Exec") != -1)
				seq.getCommands().addElement(parseExec());
		}
		// A Sequence without a CmdID or without any command is rejected.
		if (isCmdID && seq.getCommands().size() != 0)
			return seq;
		else {
			ULog.log(ULog.ERROR_LEVEL, "Error parsing Sequence");
			throw new SyncMLException("Error parsing Sequence");
		}
	}

	/**
	 * parses the sesionID from the syncml-Header
	 * 
	 * @return the SessionID string
	 */
	private String parseSessionID() {
		// Returns the next token as the session id text.
		return xmlParser.getNext();
	}

	/**
	 * parses an soft delete
	 */
	private boolean parseSftDel() {
		// Presence alone marks a soft delete; the token read is dropped.
		xmlParser.getNext();
		return true;
	}

	/**
	 * parses simpleData
	 */
	private String parseSimpleData() {
		// Returns the one token after the Data tag as its text; used for Alert, Cred and Status
		// data and for plain Item data.
		return xmlParser.getNext();
	}

	/**
	 * parses the source from a item
	 * 
	 * @return the source-object
	 */
	private Source parseSource() {

		// LocURI is required and LocName is optional; header, item, sync, map and search sources
		// are all parsed here.
		Source source = new Source();
		String tag;
		boolean isLocURI = false;

		while ((tag = xmlParser.getNext()) != null) {

			if (tag.indexOf("LocURI") != -1) {
				source.setLocURI(parseLocURI());
				isLocURI = true;
			} else if (tag.indexOf("LocName") != -1)
				source.setLocName(parseLocName());
		}
		if (isLocURI)
			return source;
		else {
			ULog.log(ULog.ERROR_LEVEL, "Error parsing Source");
			throw new SyncMLException("Error parsing Source");
		}
	}

	/**
	 * parses the SourceParent-Tag within a syncml-message
	 * 
	 * @return the source-parent-object
	 */
	private SourceParent parseSourceParent() {

		// Only LocURI is read and it is required.
		SourceParent sourceParent = new SourceParent();
		String tag;
		boolean isLocURI = false;

		while ((tag = xmlParser.getNext()) != null) {

			if (tag.indexOf("LocURI") != -1) {
				sourceParent.setLocURI(parseLocURI());
				isLocURI = true;
			}
		}
		if (isLocURI)
			return sourceParent;
		else {
			ULog.log(ULog.ERROR_LEVEL, "Error parsing SourceParent");
			throw new SyncMLException("Error parsing SourceParent");
		}
	}

	/**
	 * parses the SourceRef-Tag within the syncml-Message
	 * 
	 * @return the SourceRef-String
	 */
	private String parseSourceRef() {
		// Returns the next token as the source reference text.
		return xmlParser.getNext();
	}

	/**
	 * parses the status-part of a syncml-message
	 * 
	 * @return the status-object
	 */
	private Status parseStatus() {

		// CmdID, MsgRef, CmdRef, Cmd and Data are required; TargetRef and SourceRef values are
		// appended so one Status can refer to several items.
		Status status = new Status();
		String tag;

		boolean isCmdID = false;
		boolean isMsgRef = false;
		boolean isCmdRef = false;
		boolean isCmd = false;
		boolean isData = false;

		while ((tag = xmlParser.getNext()) != null) {

			if (tag.indexOf("CmdID") != -1) {
				status.setCmdID(parseCmdID());
				isCmdID = true;
			} else if (tag.indexOf("MsgRef") != -1) {
				status.setMsgRef(parseMsgRef());
				isMsgRef = true;
			} else if (tag.indexOf("CmdRef") != -1) {
				status.setCmdRef(parseCmdRef());
				isCmdRef = true;
			} else if (tag.indexOf("Cmd") != -1) {
				// Reaching here means the tag contains Cmd but neither CmdID nor CmdRef: for
				// example CmdRef fails the CmdID and MsgRef tests and stops at the CmdRef branch
				// above. Tested earlier, this branch would capture those tags too.
				status.setCmd(parseCmd());
				isCmd = true;
			} else if (tag.indexOf("TargetRef") != -1) {
				status.getTargetRefs().addElement(parseTargetRef());
			} else if (tag.indexOf("SourceRef") != -1) {
				status.getSourceRefs().addElement(parseSourceRef());
			} else if (tag.indexOf("Item") != -1) {
				status.getItems().addElement(parseItem());
			} else if (tag.indexOf("Cred") != -1) {
				status.setCred(parseCred());
			} else if (tag.indexOf("Chal") != -1) {
				status.setChal(parseChal());
			} else if (tag.indexOf("Data") != -1) {
				// Status Data is read as plain text through parseSimpleData, not through the
				// Item-style peek.
				status.setData(parseSimpleData());
				isData = true;
			} else if (tag.indexOf("Item") != -1) {
				status.getItems().addElement(parseItem());
			}

		}
		if (isCmdID && isMsgRef && isCmdRef && isCmd && isData)
			return status;
		else {
			ULog.log(ULog.ERROR_LEVEL, "Error parsing Status");
			throw new SyncMLException("Error parsing Status");
		}
	}

	/**
	 * parses the sync-part of a syncml-message
	 * 
	 * @return the sync-object
	 */
	private Sync parseSync() {

		Sync sync = new Sync();
		String tag;
		// Only CmdID is required; nested commands, including Sequence, are appended in document
		// order.
		boolean isCmdID = false;

		while ((tag = xmlParser.getNext()) != null) {

			if (tag.indexOf("CmdID") != -1) {
				sync.setCmdID(parseCmdID());
				isCmdID = true;
			}

			else if (tag.indexOf("NoResp") != -1)
				sync.setNoResp(parseNoResp());

			else if (tag.indexOf("Cred") != -1)
				sync.setCred(parseCred());

			else if (tag.indexOf("Target") != -1)
				sync.setTarget(parseTarget());

			else if (tag.indexOf("Source") != -1)
				sync.setSource(parseSource());

			else if (tag.indexOf("Meta") != -1)
				sync.setMeta(parseMeta());

			else if (tag.indexOf("NumberOfChange") != -1)
				sync.setNumberOfChanges(parseNumberOfChanges());

			else if (tag.indexOf("Add") != -1)
				sync.getCommands().addElement(parseAdd());
			else if (tag.indexOf("Atomic") != -1)
				sync.getCommands().addElement(parseAtomic());
			else if (tag.indexOf("Copy") != -1)
				sync.getCommands().addElement(parseCopy());
			else if (tag.indexOf("Delete") != -1)
				sync.getCommands().addElement(parseDelete());
			else if (tag.indexOf("Move") != -1)
				sync.getCommands().addElement(parseMove());
			else if (tag.indexOf("Replace") != -1)
				sync.getCommands().addElement(parseReplace());
			else if (tag.indexOf("Sequence") != -1)
				sync.getCommands().addElement(parseSequence());

		}
		// Sync requires a CmdID; Target, Source, Meta and the commands are optional, so a server
		// with no changes sends an empty Sync. The NumberOfChange test also accepts
		// NumberOfChanges, because matching is by substring.
		if (isCmdID)
			return sync;
		else {
			// Logged and thrown like every other element failure, which aborts the whole message.
			ULog.log(ULog.ERROR_LEVEL, "Error parsing Sync");
			throw new SyncMLException("Error parsing Sync");
		}

	}

	/**
	 * parses the sync-body of a message
	 * 
	 * @return the syncbody-object
	 */
	private SyncBody parseSyncBody() {

		// Collects top-level commands in document order; Final sets a flag rather than adding a
		// command.
		SyncBody body = new SyncBody();

		String tag;

		while ((tag = xmlParser.getNext()) != null) {

			// Alert has its own if, so the else-if chain below still runs for the same tag; none
			// of the names tested there occurs in Alert, so nothing else fires.
			if (tag.indexOf("Alert") != -1)
				body.getCommands().addElement(parseAlert());
			// Result matches Results tags by substring, and none of the names tested before it
			// overlaps with it, so a Results tag reaches parseResults.
			if (tag.indexOf("Atomic") != -1)
				body.getCommands().addElement(parseAtomic());
			else if (tag.indexOf("Copy") != -1)
				body.getCommands().addElement(parseCopy());
			else if (tag.indexOf("Exec") != -1)
				body.getCommands().addElement(parseExec());
			else if (tag.indexOf("Get") != -1)
				body.getCommands().addElement(parseGet());
			else if (tag.indexOf("Map") != -1)
				body.getCommands().addElement(parseMap());
			else if (tag.indexOf("Put") != -1)
				body.getCommands().addElement(parsePut());
			else if (tag.indexOf("Result") != -1)
				body.getCommands().addElement(parseResults());
			else if (tag.indexOf("Search") != -1)
				body.getCommands().addElement(parseSearch());
			else if (tag.indexOf("Sequence") != -1)
				body.getCommands().addElement(parseSequence());
			else if (tag.indexOf("Status") != -1)
				body.getCommands().addElement(parseStatus());
			else if (tag.indexOf("Sync") != -1)
				body.getCommands().addElement(parseSync());
			else if (tag.indexOf("Add") != -1)
				body.getCommands().addElement(parseAdd());
			else if (tag.indexOf("Move") != -1)
				body.getCommands().addElement(parseMove());
			else if (tag.indexOf("Replace") != -1)
				body.getCommands().addElement(parseReplace());
			else if (tag.indexOf("Delete") != -1)
				body.getCommands().addElement(parseDelete());
			else if (tag.indexOf("Final") != -1)
				body.setIs_Final(parseFinal());
		}
		// A body with only Final and no commands is rejected, so every accepted message carries at
		// least one command.
		if (body.getCommands().size() != 0)
			return body;
		else {
			ULog.log(ULog.ERROR_LEVEL, "Error parsing SyncBody");
			throw new SyncMLException("Error parsing SyncBody");
		}
	}

	/**
	 * parses the syncml-Header
	 * 
	 * @return the syncHeader-Object
	 */
	private SyncHdr parseSyncHdr() {

		// VerDTD, VerProto, SessionID, MsgID, Target and Source are all required; RespURI, NoResp,
		// Cred and Meta are optional.
		SyncHdr syncHdr = new SyncHdr();
		String tag;
		boolean isVerDTD = false;
		boolean isVerProto = false;
		boolean isSessionID = false;
		boolean isMsgID = false;
		boolean isTarget = false;
		boolean isSource = false;

		while ((tag = xmlParser.getNext()) != null) {

			// The LocURI tags inside a header Target or Source are consumed by their own parsers,
			// so this loop never sees them.
			if (tag.indexOf("VerDTD") != -1) {
				syncHdr.setVerDTD(parseVerDTD());
				isVerDTD = true;
			} else if (tag.indexOf("VerProto") != -1) {
				syncHdr.setVerProto(parseVerProto());
				isVerProto = true;
			} else if (tag.indexOf("SessionID") != -1) {
				syncHdr.setSessionID(parseSessionID());
				isSessionID = true;
			} else if (tag.indexOf("MsgID") != -1) {
				syncHdr.setMsgID(parseMsgID());
				isMsgID = true;
			} else if (tag.indexOf("Target") != -1) {
				syncHdr.setTarget(parseTarget());
				isTarget = true;
			} else if (tag.indexOf("Source") != -1) {
				syncHdr.setSource(parseSource());
				isSource = true;
			} else if (tag.indexOf("RespURI") != -1)
				syncHdr.setRespURI(parseRespURI());
			else if (tag.indexOf("NoResp") != -1)
				syncHdr.setNoResp(parseNoResp());
			else if (tag.indexOf("Cred") != -1)
				syncHdr.setCred(parseCred());
			else if (tag.indexOf("Meta") != -1)
				syncHdr.setMeta(parseMeta());
		}
		if (isVerDTD && isVerProto && isSessionID && isMsgID && isTarget
				&& isSource)
			return syncHdr;
		else {
			ULog.log(ULog.ERROR_LEVEL, "Error parsing SyncHdr");
			throw new SyncMLException("Error parsing SyncHdr");
		}
	}

	/**
	 * parses a syncml-message into a syncml-object
	 * 
	 * @return the syncml-object
	 */
	private SyncML parseSyncML() {

		// Top-level loop: SyncHdr and SyncBody may come in either order, and both must be present
		// for the message to be accepted.
		SyncML syncml = new SyncML();
		String tag;

		boolean isSyncBody = false;
		boolean isSyncHdr = false;

		while ((tag = xmlParser.getNext()) != null) {
			if (tag.indexOf("SyncBody") != -1) {
				syncml.setSyncBody(parseSyncBody());
				isSyncBody = true;
			} else if (tag.indexOf("SyncHdr") != -1) {
				syncml.setSyncHdr(parseSyncHdr());
				isSyncHdr = true;
			}
		}
		if (isSyncBody && isSyncHdr)
			return syncml;
		else {
			ULog.log(ULog.ERROR_LEVEL, "Error parsing SyncML");
			throw new SyncMLException("Error parsing SyncML");
		}
	}

	/**
	 * parses the target-tag
	 */
	private Target parseTarget() {

		// LocURI is required and LocName is optional, the same rules as for Source.
		Target target = new Target();
		String tag;
		boolean isLocURI = false;

		while ((tag = xmlParser.getNext()) != null) {

			if (tag.indexOf("LocURI") != -1) {
				target.setLocURI(parseLocURI());
				isLocURI = true;
			} else if (tag.indexOf("LocName") != -1) {
				target.setLocName(parseLocName());
			}
		}
		if (isLocURI)
			return target;
		else {
			ULog.log(ULog.ERROR_LEVEL, "Error parsing Target");
			throw new SyncMLException("Error parsing Target");
		}
	}

	/**
	 * parses the target-parent tag
	 */
	private TargetParent parseTargetParent() {

		// Only LocURI is read and it is required.
		TargetParent targetParent = new TargetParent();
		String tag;
		boolean isLocURI = false;

		while ((tag = xmlParser.getNext()) != null) {

			if (tag.indexOf("LocURI") != -1) {
				targetParent.setLocURI(parseLocURI());
				isLocURI = true;
			}
		}
		if (isLocURI)
			return targetParent;
		else {
			ULog.log(ULog.ERROR_LEVEL, "Error parsing TargetParent");
			throw new SyncMLException("Error parsing TargetParent");
		}
	}

	/**
	 * parses a targetRef
	 */
	private String parseTargetRef() {
		// Returns the next token as the target reference text; Status appends these and Results
		// keeps one.
		return xmlParser.getNext();
	}

	/**
	 * parses the verDTD in a syncml-message
	 */
	private String parseVerDTD() {
		// Returns the next token as the DTD version text without checking it.
		return xmlParser.getNext();
	}

	/**
	 * parses the used protocol-version
	 */
	private String parseVerProto() {
		// Returns the next token as the protocol version text without checking it.
		return xmlParser.getNext();
	}
}
