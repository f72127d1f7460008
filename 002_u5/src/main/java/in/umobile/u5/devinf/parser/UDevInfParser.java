package in.umobile.u5.devinf.parser;

import in.umobile.u5.devinf.CTCap;
import in.umobile.u5.devinf.DSMem;
import in.umobile.u5.devinf.DataStore;
import in.umobile.u5.devinf.DevInf;
import in.umobile.u5.devinf.Ext;
import in.umobile.u5.devinf.FilterCap;
import in.umobile.u5.devinf.FilterRx;
import in.umobile.u5.devinf.PropParam;
import in.umobile.u5.devinf.Property;
import in.umobile.u5.devinf.Rx;
import in.umobile.u5.devinf.RxPref;
import in.umobile.u5.devinf.SyncCap;
import in.umobile.u5.devinf.Tx;
import in.umobile.u5.devinf.TxPref;
import in.umobile.u5.exception.SyncMLException;
import in.umobile.u5.syncml.parser.U5XMLParser;
import in.umobile.u5.utils.log.ULog;

/**
 * This class will be used to parse DevInf.
 * 
 */
public class UDevInfParser
{

	/**
	 * Token source shared by every parse method. Each call advances its position, so the methods
	 * depend on being called in the order the tags arrive.
	 */
	private U5XMLParser parser;

	/**
	 * The parser is kept as given. Parsing starts from whatever position it holds when parseDevInf
	 * is called.
	 */
	public UDevInfParser(U5XMLParser parser)
	{
		this.parser = parser;
	}

	/**
	 * Method used internally for parsing CTCap of DevInfXSD
	 */
	private CTCap parseCTCap()
	{
		CTCap ctCap = new CTCap();
		boolean foundCTType = false;
		boolean foundVerCT = false;
		boolean foundProperty = true; // Property is not required
		String tag = "";
		// The loop stops at the null that ends this CTCap. Tags are matched by substring, so any
		// token containing a name takes that branch.
		while ((tag = parser.getNext()) != null)
		{
			if (tag.indexOf("CTType") != -1)
			{
				ctCap.setCtType(parseCTType());
				foundCTType = true;
			} else if (tag.indexOf("VerCT") != -1)
			{
				ctCap.setVerCT(parseVerCT());
				foundVerCT = true;
			} else if (tag.indexOf("FieldLevel") != -1)
			{
				ctCap.setFieldLevel(parseFieldLevel());
			} else if (tag.indexOf("Property") != -1)
			{
				// Each Property is appended, so repeated Property elements are all kept. The
				// setters above overwrite, so for a repeated CTType or VerCT the last one wins.
				ctCap.getProperty().addElement(parseProperty());
				foundProperty = true;
			}

		}

		// A missing required child is logged and turned into a SyncMLException, so callers never
		// receive a partly filled CTCap.
		if (!foundCTType || !foundVerCT || !foundProperty)
		{
			ULog.log(ULog.ERROR_LEVEL, "Error parsing CTCap");
			throw new SyncMLException("Error parsing CTCap");
		}

		return ctCap;
	}

	/**
	 * Method used internally for parsing CTType of DevInfXSD
	 */
	private String parseCTType()
	{
		// Leaf readers take the token right after the matched tag as the value. At end of input
		// that token is null, and null is what gets stored.
		return parser.getNext();
	}

	/**
	 * Method used internally for parsing DataStore of DevInfXSD
	 */
	private DataStore parseDataStore()
	{
		DataStore dataStore = new DataStore();
		// Required children of DataStore are SourceRef, Rx-Pref, Tx-Pref and SyncCap; CTCap may
		// be left out, as it is for a plain-text store.
		// Optional children that never appear leave their fields unset.
		boolean foundSourceRef = false, foundRxPref = false, foundTxPref = false, foundCTCap = false, foundSyncCap = false;
		String tag = "";
		while ((tag = parser.getNext()) != null)
		{
			// Branch order matters here. "Rx-Pref", "Filter-Rx" and "Tx-Pref" contain "Rx" and
			// "Tx", so their tests must stay ahead of the plain Rx and Tx tests. Otherwise a
			// preference or filter would be added to the Rx or Tx list.
			if (tag.indexOf("SourceRef") != -1)
			{
				dataStore.setSourceRef(parseSourceRef());
				foundSourceRef = true;
			} else if (tag.indexOf("DisplayName") != -1)
			{
				dataStore.setDisplayName(parseDisplayName());
			} else if (tag.indexOf("MaxGUIDSize") != -1)
			{
				dataStore.setMaxGUIDSize(parseMaxGUIDSize());
			} else if (tag.indexOf("Rx-Pref") != -1)
			{
				dataStore.setRxPref(parseRxPref());
				foundRxPref = true;
			} else if (tag.indexOf("Filter-Rx") != -1)
			{
				dataStore.getFilterRx().addElement(parseFilterRx());
			} else if (tag.indexOf("Rx") != -1)
			{
				dataStore.getRx().addElement(parseRx());
			} else if (tag.indexOf("Tx-Pref") != -1)
			{
				dataStore.setTxPref(parseTxPref());
				foundTxPref = true;
			} else if (tag.indexOf("Tx") != -1)
			{
				dataStore.getTx().addElement(parseTx());
			} else if (tag.indexOf("CTCap") != -1)
			{
				dataStore.getCtCap().addElement(parseCTCap());
				foundCTCap = true;
			} else if (tag.indexOf("DSMem") != -1)
			{
				dataStore.setDsMem(parseDSMem());
			} else if (tag.indexOf("SupportHierarchicalSync") != -1)
			{
				dataStore.setSupportHierarchicalSync(parseSupportHierarchicalSync());
			} else if (tag.indexOf("SyncCap") != -1)
			{
				dataStore.setSyncCap(parseSyncCap());
				foundSyncCap = true;
			} else if (tag.indexOf("FilterCap") != -1)
			{
				dataStore.getFilterCap().addElement(parseFilterCap());
			}
		}

		if (!foundSourceRef || !foundRxPref || !foundTxPref || !foundSyncCap)
		{
			ULog.log(ULog.ERROR_LEVEL, "Error parsing DataStore");
			throw new SyncMLException("Error parsing DataStore");
		}

		return dataStore;
	}

	/**
	 * Method used internally for parsing DataType of DevInfXSD
	 */
	private String parseDataType()
	{
		return parser.getNext();
	}

	/**
	 * Method used internally for parsing DevID of DevInfXSD
	 */
	private String parseDevID()
	{
		return parser.getNext();
	}

	/**
	 * Method used internally for parsing DevInf of DevInfXSD.
	 * Returns an object of {@link DevInf}.
	 */
	public DevInf parseDevInf()
	{
		// Public entry point. Nine children are required, and the check after the loop throws
		// SyncMLException if any of them never appeared. OEM, UTC, SupportLargeObjs,
		// SupportNumberOfChanges and Ext are optional.
		DevInf devInf = new DevInf();
		boolean foundVerDTD = false, foundMan = false, foundMod = false, foundFwV = false, foundSwV = false, foundHwV = false, foundDevId = false, foundDevTyp = false, foundDataStore = false;

		String tag = "";
		// A token whose text contains several of these names takes the first branch that tests it.
		// Reordering this else-if chain can therefore change where a tag is stored.
		while ((tag = parser.getNext()) != null)
		{
			if (tag.indexOf("VerDTD") != -1)
			{
				devInf.setVerDTD(parseVerDTD());
				foundVerDTD = true;
			} else if (tag.indexOf("Man") != -1)
			{
				devInf.setMan(parseMan());
				foundMan = true;
			} else if (tag.indexOf("Mod") != -1)
			{
				devInf.setMod(parseMod());
				foundMod = true;
			} else if (tag.indexOf("OEM") != -1)
			{
				devInf.setOem(parseOEM());
			} else if (tag.indexOf("FwV") != -1)
			{
				devInf.setFwV(parseFwV());
				foundFwV = true;
			} else if (tag.indexOf("SwV") != -1)
			{
				devInf.setSwV(parseSwV());
				foundSwV = true;
			} else if (tag.indexOf("HwV") != -1)
			{
				devInf.setHwV(parseHwV());
				foundHwV = true;
			} else if (tag.indexOf("DevID") != -1)
			{
				devInf.setDevID(parseDevID());
				foundDevId = true;
			} else if (tag.indexOf("DevTyp") != -1)
			{
				devInf.setDevTyp(parseDevTyp());
				foundDevTyp = true;
			} else if (tag.indexOf("UTC") != -1)
			{
				devInf.setUtc(parseUTC());
			} else if (tag.indexOf("SupportLargeObjs") != -1)
			{
				devInf.setSupportLargeObjs(parseSupportLargeObjs());
			} else if (tag.indexOf("SupportNumberOfChanges") != -1)
			{
				devInf.setSupportNumberOfChanges(parseSupportNumberOfChanges());
			} else if (tag.indexOf("DataStore") != -1)
			{
				// DataStore and Ext entries are appended in arrival order, and any number of them
				// is accepted. The required check only needs one DataStore.
				devInf.getDataStore().addElement(parseDataStore());
				foundDataStore = true;
			} else if (tag.indexOf("Ext") != -1)
			{
				devInf.getExt().addElement(parseExt());
			}
		}

		// Duplicated single-valued children such as Man or DevID do not fail this check. The later
		// value simply overwrites the earlier one.
		if (!foundVerDTD
				|| !foundMan
				|| !foundMod
				|| !foundFwV
				|| !foundSwV
				|| !foundHwV
				|| !foundDevId
				|| !foundDevTyp
				|| !foundDataStore)
		{
			ULog.errorLog("Error parsing DevInf");
			throw new SyncMLException("Error parsing DevInf");
		}

		return devInf;
	}

	/**
	 * Method used internally for parsing DevTyp of DevInfXSD
	 */
	private String parseDevTyp()
	{
		return parser.getNext();
	}

	/**
	 * Method used internally for parsing DisplayName of DevInfXSD
	 */
	private String parseDisplayName()
	{
		return parser.getNext();
	}

	/**
	 * Method used internally for parsing DSMem of DevInfXSD
	 */
	private DSMem parseDSMem()
	{
		// DSMem has no required children. An empty body still returns a DSMem with nothing set,
		// and no exception is thrown.
		DSMem dsMem = new DSMem();
		String tag = "";
		while ((tag = parser.getNext()) != null)
		{
			if (tag.indexOf("SharedMem") != -1)
			{
				dsMem.setSharedMem(parseSharedMem());
			} else if (tag.indexOf("MaxMem") != -1)
			{
				dsMem.setMaxMem(parseMaxMem());
			} else if (tag.indexOf("MaxID") != -1)
			{
				dsMem.setMaxID(parseMaxID());
			}
		}
		return dsMem;
	}

	/**
	 * Method used internally for parsing Ext of DevInfXSD
	 */
	private Ext parseExt()
	{
		Ext ext = new Ext();
		boolean foundXNam = false;
		String tag = "";
		while ((tag = parser.getNext()) != null)
		{
			if (tag.indexOf("XNam") != -1)
			{
				ext.setxNam(parseXNam());
				foundXNam = true;
			} else if (tag.indexOf("XVal") != -1)
			{
				// XVal values are read with the same single-token reader as XNam and appended, so
				// several XVal entries are kept in order.
				ext.getxVal().addElement(parseXNam());
			}
		}

		// Only XNam is required; an Ext with no XVal passes.
		if (!foundXNam)
		{
			ULog.log(ULog.ERROR_LEVEL, "Error parsing Ext");
			throw new SyncMLException("Error parsing Ext");
		}

		return ext;
	}

	/**
	 * Method used internally for parsing FieldLevel of DevInfXSD
	 */
	private boolean parseFieldLevel()
	{
		// The token after FieldLevel is read and dropped so the next loop pass does not treat it
		// as a tag. Presence of the element alone yields true, whatever the token holds.
		parser.getNext();
		return true;
	}

	/**
	 * Method used internally for parsing FilterRx of DevInfXSD
	 */
	private FilterRx parseFilterRx()
	{
		FilterRx filterRx = new FilterRx();
		boolean foundCTType = false, foundVerCT = false;
		String tag = "";
		while ((tag = parser.getNext()) != null)
		{
			if (tag.indexOf("CTType") != -1)
			{
				filterRx.setCtType(parseCTType());
				foundCTType = true;
			} else if (tag.indexOf("VerCT") != -1)
			{
				filterRx.setVerCT(parseVerCT());
				foundVerCT = true;
			}
		}

		// Both CTType and VerCT must appear at least once, or the FilterRx is rejected. The same
		// pair is required for FilterCap, Rx, RxPref, Tx and TxPref.
		if (!foundCTType || !foundVerCT)
		{
			ULog.log(ULog.ERROR_LEVEL, "Error parsing FilterRx");
			throw new SyncMLException("Error parsing FilterRx");
		}

		return filterRx;
	}

	/**
	 * Method used internally for parsing FilterCap of DevInfXSD
	 */
	private FilterCap parseFilterCap()
	{
		FilterCap filterCap = new FilterCap();
		boolean foundCTType = false, foundVerCT = false;
		String tag = "";
		while ((tag = parser.getNext()) != null)
		{
			if (tag.indexOf("CTType") != -1)
			{
				filterCap.setCtType(parseCTType());
				foundCTType = true;
			} else if (tag.indexOf("VerCT") != -1)
			{
				filterCap.setVerCT(parseVerCT());
				foundVerCT = true;
			} else if (tag.indexOf("FilterKeyword") != -1)
			{
				// FilterKeyword and PropName entries are appended, so every occurrence is kept, in
				// arrival order.
				filterCap.getFilterKeyword().addElement(parseFilterKeyword());
			} else if (tag.indexOf("PropName") != -1)
			{
				filterCap.getPropName().addElement(parsePropName());
			}
		}

		if (!foundCTType || !foundVerCT)
		{
			ULog.log(ULog.ERROR_LEVEL, "Error parsing FilterCap");
			throw new SyncMLException("Error parsing FilterCap");
		}

		return filterCap;
	}

	/**
	 * Method used internally for parsing FilterKeyword of DevInfXSD
	 */
	private String parseFilterKeyword()
	{
		return parser.getNext();
	}

	/**
	 * Method used internally for parsing FwV of DevInfXSD
	 */
	private String parseFwV()
	{
		return parser.getNext();
	}

	/**
	 * Method used internally for parsing HwV of DevInfXSD
	 */
	private String parseHwV()
	{
		return parser.getNext();
	}

	/**
	 * Method used internally for parsing Man of DevInfXSD
	 */
	private String parseMan()
	{
		return parser.getNext();
	}

	/**
	 * Method used internally for parsing MaxGUIDSize of DevInfXSD
	 */
	private String parseMaxGUIDSize()
	{
		return parser.getNext();
	}

	/**
	 * Method used internally for parsing MaxID of DevInfXSD
	 */
	private String parseMaxID()
	{
		return parser.getNext();
	}

	/**
	 * Method used internally for parsing MaxMem of DevInfXSD
	 */
	private String parseMaxMem()
	{
		return parser.getNext();
	}

	/**
	 * Method used internally for parsing MaxOccur of DevInfXSD
	 */
	private String parseMaxOccur()
	{
		return parser.getNext();
	}

	/**
	 * Method used internally for parsing MaxSize of DevInfXSD
	 */
	private String parseMaxSize()
	{
		return parser.getNext();
	}

	/**
	 * Method used internally for parsing Mod of DevInfXSD
	 */
	private String parseMod()
	{
		return parser.getNext();
	}

	/**
	 * Method used internally for parsing NoTruncate of DevInfXSD
	 */
	private boolean parseNoTruncate()
	{
		// Same rule as parseFieldLevel: one token is consumed and ignored, and the result is
		// always true.
		parser.getNext();
		return true;
	}

	/**
	 * Method used internally for parsing OEM of DevInfXSD
	 */
	private String parseOEM()
	{
		return parser.getNext();
	}

	/**
	 * Method used internally for parsing ParamName of DevInfXSD
	 */
	private String parseParamName()
	{
		return parser.getNext();
	}

	/**
	 * Method used internally for parsing Property of DevInfXSD
	 */
	private Property parseProperty()
	{
		Property property = new Property();
		// PropName is the only required child. DataType, MaxOccur, MaxSize and the other fields
		// stay unset when absent.
		boolean foundPropName = false;
		String tag = "";
		while ((tag = parser.getNext()) != null)
		{
			if (tag.indexOf("PropName") != -1)
			{
				property.setPropName(parsePropName());
				foundPropName = true;
			} else if (tag.indexOf("DataType") != -1)
			{
				property.setDataType(parseDataType());
			} else if (tag.indexOf("MaxOccur") != -1)
			{
				property.setMaxOccur(parseMaxOccur());
			} else if (tag.indexOf("MaxSize") != -1)
			{
				property.setMaxSize(parseMaxSize());
			} else if (tag.indexOf("NoTruncate") != -1)
			{
				property.setNoTruncate(parseNoTruncate());
			} else if (tag.indexOf("ValEnum") != -1)
			{
				// ValEnum entries accumulate in arrival order, so an enumeration with several
				// values keeps them all.
				property.getValEnum().addElement(parseValEnum());
			} else if (tag.indexOf("DisplayName") != -1)
			{
				property.setDisplayName(parseDisplayName());
			} else if (tag.indexOf("PropParam") != -1)
			{
				property.getPropParam().addElement(parsePropParam());
			}
		}

		if (!foundPropName)
		{
			ULog.log(ULog.ERROR_LEVEL, "Error parsing Property");
			throw new SyncMLException("Error parsing Property");
		}

		return property;
	}

	/**
	 * Method used internally for parsing PropName of DevInfXSD
	 */
	private String parsePropName()
	{
		return parser.getNext();
	}

	/**
	 * Method used internally for parsing PropParam of DevInfXSD
	 */
	private PropParam parsePropParam()
	{
		PropParam propParam = new PropParam();
		boolean foundParamName = false;
		String tag = "";
		while ((tag = parser.getNext()) != null)
		{
			if (tag.indexOf("ParamName") != -1)
			{
				propParam.setParamName(parseParamName());
				foundParamName = true;
			} else if (tag.indexOf("DataType") != -1)
			{
				propParam.setDataType(parseDataType());
			} else if (tag.indexOf("ValEnum") != -1)
			{
				propParam.getValEnum().addElement(parseValEnum());
			} else if (tag.indexOf("DisplayName") != -1)
			{
				propParam.setDisplayName(parseDisplayName());
			}
		}

		// A PropParam without ParamName is rejected even when it holds a DataType or ValEnum.
		if (!foundParamName)
		{
			ULog.log(ULog.ERROR_LEVEL, "Error parsing PropParam");
			throw new SyncMLException("Error parsing PropParam");
		}

		return propParam;
	}

	/**
	 * Method used internally for parsing Rx of DevInfXSD
	 */
	private Rx parseRx()
	{
		Rx rx = new Rx();
		boolean foundCTType = false, foundVerCT = false;
		String tag = "";
		while ((tag = parser.getNext()) != null)
		{
			if (tag.indexOf("CTType") != -1)
			{
				rx.setCtType(parseCTType());
				foundCTType = true;
			} else if (tag.indexOf("VerCT") != -1)
			{
				rx.setVerCT(parseVerCT());
				foundVerCT = true;
			}
		}

		if (!foundCTType || !foundVerCT)
		{
			ULog.log(ULog.ERROR_LEVEL, "Error parsing Rx");
			throw new SyncMLException("Error parsing Rx");
		}

		return rx;
	}

	/**
	 * Method used internally for parsing RxPref of DevInfXSD
	 */
	private RxPref parseRxPref()
	{
		RxPref rxPref = new RxPref();
		boolean foundCTType = false, foundVerCT = false;
		String tag = "";
		while ((tag = parser.getNext()) != null)
		{
			if (tag.indexOf("CTType") != -1)
			{
				rxPref.setCtType(parseCTType());
				foundCTType = true;
			} else if (tag.indexOf("VerCT") != -1)
			{
				rxPref.setVerCT(parseVerCT());
				foundVerCT = true;
			}
		}

		if (!foundCTType || !foundVerCT)
		{
			ULog.log(ULog.ERROR_LEVEL, "Error parsing RxPref");
			throw new SyncMLException("Error parsing RxPref");
		}

		return rxPref;
	}

	/**
	 * Method used internally for parsing SharedMem of DevInfXSD
	 */
	private boolean parseSharedMem()
	{
		// Presence flag: one token is consumed and ignored, and the result is always true.
		parser.getNext();
		return true;
	}

	/**
	 * Method used internally for parsing SourceRef of DevInfXSD
	 */
	private String parseSourceRef()
	{
		return parser.getNext();
	}

	/**
	 * Method used internally for parsing SupportHierarchicalSync of DevInfXSD
	 */
	private boolean parseSupportHierarchicalSync()
	{
		// Presence flag: one token is consumed and ignored, and the result is always true.
		parser.getNext();
		return true;
	}

	/**
	 * Method used internally for parsing SupportLargeObjs of DevInfXSD
	 */
	private boolean parseSupportLargeObjs()
	{
		// Presence flag: one token is consumed and ignored, and the result is always true.
		parser.getNext();
		return true;
	}

	/**
	 * Method used internally for parsing SupportNumberOfChanges of DevInfXSD
	 */
	private boolean parseSupportNumberOfChanges()
	{
		// Presence flag: one token is consumed and ignored, and the result is always true.
		parser.getNext();
		return true;
	}

	/**
	 * Method used internally for parsing SwV of DevInfXSD
	 */
	private String parseSwV()
	{
		return parser.getNext();
	}

	/**
	 * Method used internally for parsing SyncCap of DevInfXSD
	 */
	private SyncCap parseSyncCap()
	{
		SyncCap syncCap = new SyncCap();
		boolean foundSyncType = false;
		String tag = "";
		while ((tag = parser.getNext()) != null)
		{
			if (tag.indexOf("SyncType") != -1)
			{
				// Each SyncType is appended, so a SyncCap can list several. At least one is
				// required, or a SyncMLException is thrown.
				syncCap.getSyncType().addElement(parseSyncType());
				foundSyncType = true;
			}
		}

		if (!foundSyncType)
		{
			ULog.log(ULog.ERROR_LEVEL, "Error parsing SyncCap");
			throw new SyncMLException("Error parsing SyncCap");
		}

		return syncCap;
	}

	/**
	 * Method used internally for parsing SyncType of DevInfXSD
	 */
	private String parseSyncType()
	{
		return parser.getNext();
	}

	/**
	 * Method used internally for parsing Tx of DevInfXSD
	 */
	private Tx parseTx()
	{
		Tx tx = new Tx();
		boolean foundCTType = false, foundVerCT = false;
		String tag = "";
		while ((tag = parser.getNext()) != null)
		{
			if (tag.indexOf("CTType") != -1)
			{
				tx.setCtType(parseCTType());
				foundCTType = true;
			} else if (tag.indexOf("VerCT") != -1)
			{
				tx.setVerCT(parseVerCT());
				foundVerCT = true;
			}
		}

		if (!foundCTType || !foundVerCT)
		{
			ULog.log(ULog.ERROR_LEVEL, "Error parsing Tx");
			throw new SyncMLException("Error parsing Tx");
		}

		return tx;
	}

	/**
	 * Method used internally for parsing TxPref of DevInfXSD
	 */
	private TxPref parseTxPref()
	{
		TxPref txPref = new TxPref();
		boolean foundCTType = false, foundVerCT = false;
		String tag = "";
		while ((tag = parser.getNext()) != null)
		{
			if (tag.indexOf("CTType") != -1)
			{
				txPref.setCtType(parseCTType());
				foundCTType = true;
			} else if (tag.indexOf("VerCT") != -1)
			{
				txPref.setVerCT(parseVerCT());
				foundVerCT = true;
			}
		}

		if (!foundCTType || !foundVerCT)
		{
			ULog.log(ULog.ERROR_LEVEL, "Error parsing TxPref");
			throw new SyncMLException("Error parsing TxPref");
		}

		return txPref;
	}

	/**
	 * Method used internally for parsing UTC of DevInfXSD
	 */
	private boolean parseUTC()
	{
		// Presence flag: the token after UTC is consumed and ignored, and the result is always
		// true.
		parser.getNext();
		return true;
	}

	/**
	 * Method used internally for parsing ValEnum of DevInfXSD
	 */
	private String parseValEnum()
	{
		return parser.getNext();
	}

	/**
	 * Method used internally for parsing VerCT of DevInfXSD
	 */
	private String parseVerCT()
	{
		return parser.getNext();
	}

	/**
	 * Method used internally for parsing VerDTD of DevInfXSD
	 */
	private String parseVerDTD()
	{
		return parser.getNext();
	}

	/**
	 * Method used internally for parsing XNam of DevInfXSD
	 */
	private String parseXNam()
	{
		return parser.getNext();
	}
}
