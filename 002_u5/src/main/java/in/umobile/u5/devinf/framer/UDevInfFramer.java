/*
 * Turns a DevInf object tree into one XML string in the syncml:devinf namespace, built by nested
 * string concatenation. frameDevInf writes the top-level device fields, then each data store and
 * extension. frameDataStore, frameCTCap, frameProperty and the other composite methods descend
 * into nested objects the same way, and each returns a fragment that its caller appends. The class
 * has no fields, and every method builds its own StringBuffer and returns its contents. A null
 * object or a false flag yields the empty string, so that part is left out of the output, and the
 * order of children inside each element is fixed by the order of the append calls.
 */
package in.umobile.u5.devinf.framer;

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

/**
 * Results depend only on the arguments, because no instance state exists, so the methods can be
 * called in any order and any number of times.
 */
public class UDevInfFramer {

	/**
	 * A null devInf returns "" instead of an empty DevInf element. Otherwise the fixed header
	 * fields come first, then every data store, then every extension, inside one namespaced root
	 * element.
	 */
	public String frameDevInf(DevInf devInf) {
		StringBuffer buff = new StringBuffer();
		if (devInf != null) {
			buff.append("<DevInf xmlns=\"syncml:devinf\">");
			buff.append(frameVerDTD(devInf.getVerDTD()));
			buff.append(frameMan(devInf.getMan()));
			buff.append(frameMod(devInf.getMod()));
			buff.append(frameOEM(devInf.getOem()));
			buff.append(frameFwV(devInf.getFwV()));
			buff.append(frameSwV(devInf.getSwV()));
			buff.append(frameHwV(devInf.getHwV()));
			buff.append(frameDevID(devInf.getDevID()));
			buff.append(frameDevTyp(devInf.getDevTyp()));
			buff.append(frameUTC(devInf.getUtc()));
			buff.append(frameSupportLargeObjs(devInf.getSupportLargeObjs()));
			buff.append(frameSupportNumberOfChanges(devInf
					.getSupportNumberOfChanges()));
			// getDataStore() must return a non-null collection, since size() is called on it
			// unchecked. Each element is cast to DataStore, so an element of another type throws
			// ClassCastException, while a null element contributes nothing because frameDataStore
			// returns "".
			for (int i = 0; i < devInf.getDataStore().size(); i++) {
				buff.append(frameDataStore((DataStore) devInf.getDataStore()
						.elementAt(i)));
			}
			// Extensions follow all data stores. The same non-null collection and element-type
			// rules apply, with each element cast to Ext.
			for (int i = 0; i < devInf.getExt().size(); i++) {
				buff.append(frameExt((Ext) devInf.getExt().elementAt(i)));
			}
			buff.append("</DevInf>");
		}
		return buff.toString();
	}

	/**
	 * Same pattern as every single-text-field method here: null gives "", otherwise the text sits
	 * unchanged between the opening and closing tag. For example, "1.2" gives
	 * <VerDTD>1.2</VerDTD>.
	 */
	public String frameVerDTD(String verDTD) {
		StringBuffer buff = new StringBuffer();
		if (verDTD != null) {
			buff.append("<VerDTD>");
			buff.append(verDTD);
			buff.append("</VerDTD>");
		}
		return buff.toString();
	}

	public String frameMan(String man) {
		StringBuffer buff = new StringBuffer();
		if (man != null) {
			buff.append("<Man>");
			buff.append(man);
			buff.append("</Man>");
		}
		return buff.toString();
	}

	public String frameMod(String mod) {
		StringBuffer buff = new StringBuffer();
		if (mod != null) {
			buff.append("<Mod>");
			buff.append(mod);
			buff.append("</Mod>");
		}
		return buff.toString();
	}

	public String frameOEM(String oem) {
		StringBuffer buff = new StringBuffer();
		if (oem != null) {
			buff.append("<OEM>");
			buff.append(oem);
			buff.append("</OEM>");
		}
		return buff.toString();
	}

	public String frameFwV(String fwV) {
		StringBuffer buff = new StringBuffer();
		if (fwV != null) {
			buff.append("<FwV>");
			buff.append(fwV);
			buff.append("</FwV>");
		}
		return buff.toString();
	}

	public String frameSwV(String swV) {
		StringBuffer buff = new StringBuffer();
		if (swV != null) {
			buff.append("<SwV>");
			buff.append(swV);
			buff.append("</SwV>");
		}
		return buff.toString();
	}

	public String frameHwV(String hwV) {
		StringBuffer buff = new StringBuffer();
		if (hwV != null) {
			buff.append("<HwV>");
			buff.append(hwV);
			buff.append("</HwV>");
		}
		return buff.toString();
	}

	public String frameDevID(String devID) {
		StringBuffer buff = new StringBuffer();
		if (devID != null) {
			buff.append("<DevID>");
			buff.append(devID);
			buff.append("</DevID>");
		}
		return buff.toString();
	}

	public String frameDevTyp(String devTyp) {
		StringBuffer buff = new StringBuffer();
		if (devTyp != null) {
			buff.append("<DevTyp>");
			buff.append(devTyp);
			buff.append("</DevTyp>");
		}
		return buff.toString();
	}

	/**
	 * Boolean flags are written as an empty open/close pair with no content, so true gives
	 * <UTC></UTC> and false gives nothing. The value is expressed only by the element's presence.
	 */
	public String frameUTC(boolean utc) {
		StringBuffer buff = new StringBuffer();
		if (utc) {
			buff.append("<UTC>");
			buff.append("</UTC>");
		}
		return buff.toString();
	}

	public String frameSupportLargeObjs(boolean supportLargeObjs) {
		StringBuffer buff = new StringBuffer();
		if (supportLargeObjs) {
			buff.append("<SupportLargeObjs>");
			buff.append("</SupportLargeObjs>");
		}
		return buff.toString();
	}

	public String frameSupportNumberOfChanges(boolean supportNumberOfChanges) {
		StringBuffer buff = new StringBuffer();
		if (supportNumberOfChanges) {
			buff.append("<SupportNumberOfChanges>");
			buff.append("</SupportNumberOfChanges>");
		}
		return buff.toString();
	}

	/**
	 * Children are written in a fixed order: SourceRef, DisplayName, MaxGUIDSize, Rx-Pref, every
	 * Rx, Tx-Pref, every Tx, every CTCap, DSMem, the hierarchical-sync flag, SyncCap, every
	 * Filter-Rx and every FilterCap. A non-null store whose fields are all null or empty still
	 * produces <DataStore></DataStore>.
	 */
	public String frameDataStore(DataStore dataStore) {
		StringBuffer buff = new StringBuffer();
		if (dataStore != null) {
			buff.append("<DataStore>");
			buff.append(frameSourceRef(dataStore.getSourceRef()));
			buff.append(frameDisplayName(dataStore.getDisplayName()));
			buff.append(frameMaxGUIDSize(dataStore.getMaxGUIDSize()));
			buff.append(frameRxPref(dataStore.getRxPref()));
			// getRx(), getTx(), getCtCap(), getFilterRx() and getFilterCap() must all be non-null,
			// because size() is called on each without a check.
			for (int i = 0; i < dataStore.getRx().size(); i++) {
				buff.append(frameRx((Rx) dataStore.getRx().elementAt(i)));
			}
			buff.append(frameTxPref(dataStore.getTxPref()));
			for (int i = 0; i < dataStore.getTx().size(); i++) {
				buff.append(frameTx((Tx) dataStore.getTx().elementAt(i)));
			}
			for (int i = 0; i < dataStore.getCtCap().size(); i++) {
				buff.append(frameCTCap((CTCap) dataStore.getCtCap()
						.elementAt(i)));
			}
			buff.append(frameDSMem(dataStore.getDsMem()));
			buff.append(frameSupportHierarchicalSync(dataStore
					.getSupportHierarchicalSync()));
			buff.append(frameSyncCap(dataStore.getSyncCap()));
			for (int i = 0; i < dataStore.getFilterRx().size(); i++) {
				buff.append(frameFilterRx((FilterRx) dataStore.getFilterRx()
						.elementAt(i)));
			}
			for (int i = 0; i < dataStore.getFilterCap().size(); i++) {
				buff.append(frameFilterCap((FilterCap) dataStore.getFilterCap()
						.elementAt(i)));
			}
			buff.append("</DataStore>");
		}
		return buff.toString();
	}

	public String frameSourceRef(String sourceRef) {
		StringBuffer buff = new StringBuffer();
		if (sourceRef != null) {
			buff.append("<SourceRef>");
			buff.append(sourceRef);
			buff.append("</SourceRef>");
		}
		return buff.toString();
	}

	public String frameDisplayName(String displayName) {
		StringBuffer buff = new StringBuffer();
		if (displayName != null) {
			buff.append("<DisplayName>");
			buff.append(displayName);
			buff.append("</DisplayName>");
		}
		return buff.toString();
	}

	/**
	 * The size arrives as a String and is copied unchanged, so no numeric formatting or range
	 * check happens here.
	 */
	public String frameMaxGUIDSize(String maxGUIDSize) {
		StringBuffer buff = new StringBuffer();
		if (maxGUIDSize != null) {
			buff.append("<MaxGUIDSize>");
			buff.append(maxGUIDSize);
			buff.append("</MaxGUIDSize>");
		}
		return buff.toString();
	}

	/**
	 * Both children are optional. With CTType "text/x-vcard" and a null VerCT, the result is
	 * <Rx-Pref><CTType>text/x-vcard</CTType></Rx-Pref>. A null rxPref gives "".
	 */
	public String frameRxPref(RxPref rxPref) {
		StringBuffer buff = new StringBuffer();
		if (rxPref != null) {
			buff.append("<Rx-Pref>");
			buff.append(frameCTType(rxPref.getCtType()));
			buff.append(frameVerCT(rxPref.getVerCT()));
			buff.append("</Rx-Pref>");
		}
		return buff.toString();
	}

	public String frameCTType(String ctType) {
		StringBuffer buff = new StringBuffer();
		if (ctType != null) {
			buff.append("<CTType>");
			buff.append(ctType);
			buff.append("</CTType>");
		}
		return buff.toString();
	}

	public String frameVerCT(String verCT) {
		StringBuffer buff = new StringBuffer();
		if (verCT != null) {
			buff.append("<VerCT>");
			buff.append(verCT);
			buff.append("</VerCT>");
		}
		return buff.toString();
	}

	/**
	 * Has the same CTType-then-VerCT layout as frameRxPref, frameTxPref, frameTx and
	 * frameFilterRx. Only the wrapping tag differs, so a change to that pair belongs in all five.
	 */
	public String frameRx(Rx rx) {
		StringBuffer buff = new StringBuffer();
		if (rx != null) {
			buff.append("<Rx>");
			buff.append(frameCTType(rx.getCtType()));
			buff.append(frameVerCT(rx.getVerCT()));
			buff.append("</Rx>");
		}
		return buff.toString();
	}

	public String frameTxPref(TxPref txPref) {
		StringBuffer buff = new StringBuffer();
		if (txPref != null) {
			buff.append("<Tx-Pref>");
			buff.append(frameCTType(txPref.getCtType()));
			buff.append(frameVerCT(txPref.getVerCT()));
			buff.append("</Tx-Pref>");
		}
		return buff.toString();
	}

	public String frameTx(Tx tx) {
		StringBuffer buff = new StringBuffer();
		if (tx != null) {
			buff.append("<Tx>");
			buff.append(frameCTType(tx.getCtType()));
			buff.append(frameVerCT(tx.getVerCT()));
			buff.append("</Tx>");
		}
		return buff.toString();
	}

	/**
	 * The FieldLevel flag is written after CTType and VerCT and before the property list.
	 * getProperty() must be non-null, and its elements must be Property instances.
	 */
	public String frameCTCap(CTCap ctCap) {
		StringBuffer buff = new StringBuffer();
		if (ctCap != null) {
			buff.append("<CTCap>");
			buff.append(frameCTType(ctCap.getCtType()));
			buff.append(frameVerCT(ctCap.getVerCT()));
			buff.append(frameFieldLevel(ctCap.getFieldLevel()));
			for (int i = 0; i < ctCap.getProperty().size(); i++) {
				buff.append(frameProperty((Property) ctCap.getProperty()
						.elementAt(i)));
			}
			buff.append("</CTCap>");
		}
		return buff.toString();
	}

	public String frameFieldLevel(boolean fieldLevel) {
		StringBuffer buff = new StringBuffer();
		if (fieldLevel) {
			buff.append("<FieldLevel>");
			buff.append("</FieldLevel>");
		}
		return buff.toString();
	}

	/**
	 * Children come in this order: PropName, DataType, MaxOccur, MaxSize, the NoTruncate flag,
	 * every ValEnum, DisplayName, then every PropParam. DisplayName reuses the same method the
	 * data store uses, so both emit an identical tag.
	 */
	public String frameProperty(Property property) {
		StringBuffer buff = new StringBuffer();
		if (property != null) {
			buff.append("<Property>");
			buff.append(framePropName(property.getPropName()));
			buff.append(frameDataType(property.getDataType()));
			buff.append(frameMaxOccur(property.getMaxOccur()));
			buff.append(frameMaxSize(property.getMaxSize()));
			buff.append(frameNoTruncate(property.getNoTruncate()));
			// Enumerated values are cast to String. A null entry is skipped because frameValEnum
			// returns "" for it, and a non-String entry throws ClassCastException.
			for (int i = 0; i < property.getValEnum().size(); i++) {
				buff.append(frameValEnum((String) property.getValEnum()
						.elementAt(i)));
			}
			buff.append(frameDisplayName(property.getDisplayName()));
			for (int i = 0; i < property.getPropParam().size(); i++) {
				buff.append(framePropParam((PropParam) property.getPropParam()
						.elementAt(i)));
			}
			buff.append("</Property>");
		}
		return buff.toString();
	}

	public String framePropName(String propName) {
		StringBuffer buff = new StringBuffer();
		if (propName != null) {
			buff.append("<PropName>");
			buff.append(propName);
			buff.append("</PropName>");
		}
		return buff.toString();
	}

	public String frameDataType(String dataType) {
		StringBuffer buff = new StringBuffer();
		if (dataType != null) {
			buff.append("<DataType>");
			buff.append(dataType);
			buff.append("</DataType>");
		}
		return buff.toString();
	}

	public String frameMaxOccur(String maxOccur) {
		StringBuffer buff = new StringBuffer();
		if (maxOccur != null) {
			buff.append("<MaxOccur>");
			buff.append(maxOccur);
			buff.append("</MaxOccur>");
		}
		return buff.toString();
	}

	public String frameMaxSize(String maxSize) {
		StringBuffer buff = new StringBuffer();
		if (maxSize != null) {
			buff.append("<MaxSize>");
			buff.append(maxSize);
			buff.append("</MaxSize>");
		}
		return buff.toString();
	}

	/**
	 * Emits <NoTruncate></NoTruncate> only when true.
	 */
	public String frameNoTruncate(boolean noTruncate) {
		StringBuffer buff = new StringBuffer();
		if (noTruncate) {
			buff.append("<NoTruncate>");
			buff.append("</NoTruncate>");
		}
		return buff.toString();
	}

	public String frameValEnum(String valEnum) {
		StringBuffer buff = new StringBuffer();
		if (valEnum != null) {
			buff.append("<ValEnum>");
			buff.append(valEnum);
			buff.append("</ValEnum>");
		}
		return buff.toString();
	}

	/**
	 * Uses the same order as a Property minus the size, occurrence and truncation fields:
	 * ParamName, DataType, every ValEnum, then DisplayName. getValEnum() must be non-null.
	 */
	public String framePropParam(PropParam propParam) {
		StringBuffer buff = new StringBuffer();
		if (propParam != null) {
			buff.append("<PropParam>");
			buff.append(frameParamName(propParam.getParamName()));
			buff.append(frameDataType(propParam.getDataType()));
			for (int i = 0; i < propParam.getValEnum().size(); i++) {
				buff.append(frameValEnum((String) propParam.getValEnum()
						.elementAt(i)));
			}
			buff.append(frameDisplayName(propParam.getDisplayName()));
			buff.append("</PropParam>");
		}
		return buff.toString();
	}

	public String frameParamName(String paramName) {
		StringBuffer buff = new StringBuffer();
		if (paramName != null) {
			buff.append("<ParamName>");
			buff.append(paramName);
			buff.append("</ParamName>");
		}
		return buff.toString();
	}

	/**
	 * The SharedMem flag is written before the two text limits, MaxMem and MaxID, each of which is
	 * omitted when null.
	 */
	public String frameDSMem(DSMem dsMem) {
		StringBuffer buff = new StringBuffer();
		if (dsMem != null) {
			buff.append("<DSMem>");
			buff.append(frameSharedMem(dsMem.getSharedMem()));
			buff.append(frameMaxMem(dsMem.getMaxMem()));
			buff.append(frameMaxID(dsMem.getMaxID()));
			buff.append("</DSMem>");
		}
		return buff.toString();
	}

	public String frameSharedMem(boolean sharedMem) {
		StringBuffer buff = new StringBuffer();
		if (sharedMem) {
			buff.append("<SharedMem>");
			buff.append("</SharedMem>");
		}
		return buff.toString();
	}

	public String frameMaxMem(String maxMem) {
		StringBuffer buff = new StringBuffer();
		if (maxMem != null) {
			buff.append("<MaxMem>");
			buff.append(maxMem);
			buff.append("</MaxMem>");
		}
		return buff.toString();
	}

	public String frameMaxID(String maxID) {
		StringBuffer buff = new StringBuffer();
		if (maxID != null) {
			buff.append("<MaxID>");
			buff.append(maxID);
			buff.append("</MaxID>");
		}
		return buff.toString();
	}

	public String frameSupportHierarchicalSync(boolean supportHierarchicalSync) {
		StringBuffer buff = new StringBuffer();
		if (supportHierarchicalSync) {
			buff.append("<SupportHierarchicalSync>");
			buff.append("</SupportHierarchicalSync>");
		}
		return buff.toString();
	}

	/**
	 * The SyncCap wrapper is written whenever syncCap is non-null, so an empty sync-type list
	 * still gives <SyncCap></SyncCap>. Each entry is cast to String.
	 */
	public String frameSyncCap(SyncCap syncCap) {
		StringBuffer buff = new StringBuffer();
		if (syncCap != null) {
			buff.append("<SyncCap>");
			for (int i = 0; i < syncCap.getSyncType().size(); i++) {
				buff.append(frameSyncType((String) syncCap.getSyncType()
						.elementAt(i)));
			}
			buff.append("</SyncCap>");
		}
		return buff.toString();
	}

	/**
	 * A null entry in the sync-type list produces nothing, so it does not appear as an empty
	 * element.
	 */
	public String frameSyncType(String syncType) {
		StringBuffer buff = new StringBuffer();
		if (syncType != null) {
			buff.append("<SyncType>");
			buff.append(syncType);
			buff.append("</SyncType>");
		}
		return buff.toString();
	}

	public String frameFilterRx(FilterRx filterRx) {
		StringBuffer buff = new StringBuffer();
		if (filterRx != null) {
			buff.append("<Filter-Rx>");
			buff.append(frameCTType(filterRx.getCtType()));
			buff.append(frameVerCT(filterRx.getVerCT()));
			buff.append("</Filter-Rx>");
		}
		return buff.toString();
	}

	/**
	 * All FilterKeyword entries are written before all PropName entries instead of being
	 * interleaved. The names reuse framePropName, the same method a Property uses. Both
	 * collections must be non-null and hold Strings.
	 */
	public String frameFilterCap(FilterCap filterCap) {
		StringBuffer buff = new StringBuffer();
		if (filterCap != null) {
			buff.append("<FilterCap>");
			buff.append(frameCTType(filterCap.getCtType()));
			buff.append(frameVerCT(filterCap.getVerCT()));
			for (int i = 0; i < filterCap.getFilterKeyword().size(); i++) {
				buff.append(frameFilterKeyword((String) filterCap
						.getFilterKeyword().elementAt(i)));
			}
			for (int i = 0; i < filterCap.getPropName().size(); i++) {
				buff.append(framePropName((String) filterCap
						.getPropName().elementAt(i)));
			}
			buff.append("</FilterCap>");
		}
		return buff.toString();
	}

	public String frameFilterKeyword(String filterKeyword) {
		StringBuffer buff = new StringBuffer();
		if (filterKeyword != null) {
			buff.append("<FilterKeyword>");
			buff.append(filterKeyword);
			buff.append("</FilterKeyword>");
		}
		return buff.toString();
	}

	/**
	 * XNam comes first, then one XVal per entry in getxVal(). If the name is null and the list is
	 * empty, the result is just <Ext></Ext>.
	 */
	public String frameExt(Ext ext) {
		StringBuffer buff = new StringBuffer();
		if (ext != null) {
			buff.append("<Ext>");
			buff.append(frameXNam(ext.getxNam()));
			for (int i = 0; i < ext.getxVal().size(); i++) {
				buff.append(frameXVal((String) ext.getxVal().elementAt(i)));
			}
			buff.append("</Ext>");
		}
		return buff.toString();
	}

	public String frameXNam(String xNam) {
		StringBuffer buff = new StringBuffer();
		if (xNam != null) {
			buff.append("<XNam>");
			buff.append(xNam);
			buff.append("</XNam>");
		}
		return buff.toString();
	}

	/**
	 * Wraps a single extension value. Null yields "", so null entries in the value list vanish
	 * from the output.
	 */
	public String frameXVal(String xVal) {
		StringBuffer buff = new StringBuffer();
		if (xVal != null) {
			buff.append("<XVal>");
			buff.append(xVal);
			buff.append("</XVal>");
		}
		return buff.toString();
	}
}
