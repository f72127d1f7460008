/*
 * Turns a SyncML object tree into one string by walking it depth first: from the SyncML root
 * through SyncHdr and SyncBody, then down into the nested commands, items, metadata and addresses.
 * Each element is written as an opening tag, then either its children or an encoded value, then a
 * closing tag. Every piece goes through a WBXMLSyncMLFramer helper and is appended to one shared
 * StringBuffer. Null objects, false flags and zero sizes write nothing, so optional elements
 * simply drop out. frameSyncML is the only public method and the only place the buffer is cleared
 * and read; the private methods work only inside that call. Device information inside structured
 * Data is handed to a separate UDevInfFramer.
 */
package in.umobile.u5.syncml.framer;

import in.umobile.u5.devinf.framer.UDevInfFramer;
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
 * One instance owns one output buffer. frameSyncML clears and refills it on every call, so an
 * instance can frame many messages in turn. Two calls running at once on the same instance would
 * append into the same buffer and mix their output.
 */
public class USyncMLFramer {

    /**
     * Used only to size the buffer here and in the debug line of frameSyncML. Nothing in this
     * class compares the output length with it, so a larger message just grows the buffer.
     */
    private long maxMessageSize = 0;

    /**
     * Every frame method writes here through append and returns nothing; the methods pass output
     * to each other only through this buffer. It is cleared only at the start of frameSyncML.
     */
    private StringBuffer buffer = null;

    public USyncMLFramer(long a_maxMessageSize) {
        this.maxMessageSize = a_maxMessageSize;
        // The long is cast to int for the starting capacity: 4096 gives a 4096-char buffer. A
        // negative value, or a long that wraps to a negative int, makes the StringBuffer
        // constructor throw NegativeArraySizeException.
        buffer = new StringBuffer((int) maxMessageSize);

    }

    /*
     *
     * Frames Add
     */
    private final void frameAdd(Add _add) {
        // The null check covers only the command itself. getItems() must still return a list,
        // because its size is read on every loop pass. The calls below fix the child order inside
        // Add: CmdID, NoResp, Cred, Meta, then one Item per list entry.
        if (_add != null) {

            String tag = "Add";

            // insertTag receives the full tag text, angle brackets included; what it returns, not
            // the raw text, is what lands in the buffer.
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            // Each child framer makes its own null or false check, so a command with only a CmdID
            // still writes a well-formed Add with just that child.
            frameCmdID(_add.getCmdID());
            frameNoResp(_add.isNoResp());
            frameCred(_add.getCred());
            frameMeta(_add.getMeta());
            // Each list entry is cast to Item, so an entry of another type throws
            // ClassCastException. A null entry is skipped by frameItem's own check.
            for (int i = 0; i < _add.getItems().size(); i++) {
                frameItem((Item) _add.getItems().elementAt(i));
            }
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames Alert
     */
    private final void frameAlert(Alert _alert) {
        // Alert writes its Data as plain text through frameSimpleData, followed by Correlator,
        // before the item list. It takes no Meta element.
        if (_alert != null) {
            String tag = "Alert";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            frameCmdID(_alert.getCmdID());
            frameNoResp(_alert.isNoResp());
            frameCred(_alert.getCred());
            frameSimpleData(_alert.getData());
            frameCorrelator(_alert.getCorrelator());
            for (int i = 0; i < _alert.getItems().size(); i++) {
                frameItem((Item) _alert.getItems().elementAt(i));
            }
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames Anchor
     */
    private final void frameAnchor(Anchor _anchor) {
        // Reached from both Data and Meta. Only the opening tag carries the metinf namespace
        // attribute; the closing tag and the Last and Next children are written without it.
        if (_anchor != null) {
            String tag = "Anchor";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + " xmlns=\"syncml:metinf\">"));
            frameLast(_anchor.getLast());
            frameNext(_anchor.getNext());
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     *  Frames Archive
     */
    private final void frameArchive(boolean _ArchiveFlag) {
        // A flag element: true writes an empty open and close pair, false writes nothing. An
        // explicit false therefore never appears in the output.
        if (_ArchiveFlag) {
            String archive = "Archive";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + archive + ">"));
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + archive + ">"));
        }
    }

    /*
     *
     * Frames Atomic
     */
    private final void frameAtomic(Atomic _atomic) {
        // Nested commands are tested against twelve types with separate if statements, not
        // else-if. Atomic, Sequence and Sync entries recurse into their own framers, so nesting
        // depth is bounded only by the Java stack.
        if (_atomic != null) {
            String tag = "Atomic";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            frameCmdID(_atomic.getCmdID());
            frameNoResp(_atomic.isNoResp());
            frameMeta(_atomic.getMeta());
            for (int i = 0; i < _atomic.getCommands().size(); i++) {
                // An entry of a type not tested below writes nothing and raises no error. That
                // includes Put, Results, Search and Status, which are therefore dropped from the
                // Atomic.
                Object obj = _atomic.getCommands().elementAt(i);
                if (obj instanceof Add) {
                    frameAdd((Add) obj);
                }
                if (obj instanceof Replace)
                    frameReplace((Replace) obj);
                if (obj instanceof Delete)
                    frameDelete((Delete) obj);
                if (obj instanceof Copy) {
                    frameCopy((Copy) obj);
                }
                if (obj instanceof Atomic)
                    frameAtomic((Atomic) obj);
                if (obj instanceof Map)
                    frameMap((Map) obj);
                if (obj instanceof Move)
                    frameMove((Move) obj);
                if (obj instanceof Sequence)
                    frameSequence((Sequence) obj);
                if (obj instanceof Sync)
                    frameSync((Sync) obj);
                if (obj instanceof Get)
                    frameGet((Get) obj);
                if (obj instanceof Exec)
                    frameExec((Exec) obj);
                if (obj instanceof Alert)
                    frameAlert((Alert) obj);
            }
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames Chal.
     */
    private final void frameChal(Chal _chal) {
        // Chal carries only Meta; a Chal with null Meta still writes an empty Chal element.
        if (_chal != null) {
            String tag = "Chal";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            frameMeta(_chal.getMeta());
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames Cmd
     */
    private final void frameCmd(String cmd) {
        // The pattern shared by the text elements: only null suppresses the element. Otherwise the
        // string passes through StringUtil.xmlEncode, and the result goes to insertValue between
        // the tags.
        if (cmd != null) {
            String tag = "Cmd";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            String str = StringUtil.xmlEncode(cmd);
            buffer.append(WBXMLSyncMLFramer.insertValue(str));
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames CmdID
     */
    private final void frameCmdID(String cmdID) {
        // CmdID is the first child of every command framed here that carries one, and of Status
        // and Results. Map supplies it through getCmdId.
        if (cmdID != null) {
            String tag = "CmdID";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            String str = StringUtil.xmlEncode(cmdID);
            buffer.append(WBXMLSyncMLFramer.insertValue(str));
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames CmdRef
     */
    private final void frameCmdRef(String cmdRef) {
        // Used by Status and Results to point back at the command being answered, written right
        // after MsgRef.
        if (cmdRef != null) {
            String tag = "CmdRef";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            String str = StringUtil.xmlEncode(cmdRef);
            buffer.append(WBXMLSyncMLFramer.insertValue(str));
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames Copy
     */
    private final void frameCopy(Copy _copy) {
        // Copy uses the same layout as Add: CmdID, NoResp, Cred, Meta, then each Item.
        if (_copy != null) {
            String tag = "Copy";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            frameCmdID(_copy.getCmdID());
            frameNoResp(_copy.isNoResp());
            frameCred(_copy.getCred());
            frameMeta(_copy.getMeta());
            for (int i = 0; i < _copy.getItems().size(); i++) {
                frameItem((Item) _copy.getItems().elementAt(i));

            }

            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames Correlator
     */
    private final void frameCorrelator(String cor) {
        // Written only for a non-null value. Alert places it after Data, and Exec places it after
        // Meta.
        if (cor != null) {
            if (cor != null) {
                String tag = "Correlator";
                buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
                String str = StringUtil.xmlEncode(cor);
                buffer.append(WBXMLSyncMLFramer.insertValue(str));
                buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
            }
        }
    }

    /*
     *
     * Frames Cred
     */
    private final void frameCred(Cred _cred) {
        // Cred holds Meta, then Data. The Data text goes through frameSimpleData, so a credential
        // whose encoded form has 128 chars or more takes the inline-string branch there.
        if (_cred != null) {
            if (_cred != null) {
                String tag = "Cred";
                buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
                frameMeta(_cred.getMeta());
                frameSimpleData(_cred.getData());
                buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
            }
        }
    }

    /*
     *
     * Frames Data
     */

    private final void frameData(Data _data) {
        // Structured Data, as opposed to frameSimpleData's plain text. It writes an optional
        // Anchor and then runs a UDevInfFramer on getDevinf() every time, whether or not an anchor
        // was present.
        if (_data != null) {
            String tag = "Data";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            frameAnchor(_data.getAnchor());
            // A new UDevInfFramer is built for every Data element. It has no access to this
            // buffer; only the string it returns is used.
            UDevInfFramer framer = new UDevInfFramer();
            // The devinf output is appended through insertInlineString rather than insertValue,
            // and it is not passed through StringUtil.xmlEncode here.
            buffer.append(WBXMLSyncMLFramer.insertInlineString(framer.frameDevInf(_data.getDevinf())));
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames Delete
     */
    private final void frameDelete(Delete _delete) {
        // Delete adds two flag children after NoResp, Archive and SftDel, each written only when
        // true; then come Cred, Meta and the items.
        if (_delete != null) {
            String tag = "Delete";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            frameCmdID(_delete.getCmdID());
            frameNoResp(_delete.isNoResp());
            frameArchive(_delete.getArchive());
            frameSftDel(_delete.getSftDel());
            frameCred(_delete.getCred());
            frameMeta(_delete.getMeta());
            for (int i = 0; i < _delete.getItems().size(); i++) {
                frameItem((Item) _delete.getItems().elementAt(i));

            }
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames EMI
     */
    private final void frameEMI(String emi) {
        // EMI can repeat: frameMeta calls this once per entry of its EMI list, so three entries
        // give three EMI elements in list order.
        String tag = "EMI";
        if (emi != null) {
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + " xmlns=\"syncml:metinf\">"));
            String str = StringUtil.xmlEncode(emi);
            buffer.append(WBXMLSyncMLFramer.insertValue(str));
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames Exec
     */
    private final void frameExec(Exec _exec) {
        // Exec takes a single Item rather than a list, written last after Correlator. A null item
        // just leaves it out.
        if (_exec != null) {
            String tag = "Exec";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            frameCmdID(_exec.getCmdID());
            frameNoResp(_exec.isNoResp());
            frameCred(_exec.getCred());
            frameMeta(_exec.getMeta());
            frameCorrelator(_exec.getCorrelator());
            frameItem(_exec.getItem());
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames Field
     */
    private final void frameField(Field _field) {
        // Field and Record each wrap one Item and are reached only through frameFilter.
        if (_field != null) {
            String tag = "Field";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            frameItem(_field.getItem());
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames FieldLevel
     */
    private final void frameFieldLevel(String fieldLevel) {
        // Only the presence of fieldLevel matters: any non-null string writes an empty FieldLevel
        // element, and the string's text is never written.
        if (fieldLevel != null) {
            String tag = "FieldLevel";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + " xmlns=\"syncml:metinf\">"));
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames Filter
     */
    private final void frameFilter(Filter _filter) {
        // Filter writes Meta, Field, Record and FilterType in that order, and is reached only from
        // frameTarget.
        if (_filter != null) {
            if (_filter != null) {
                String tag = "Filter";
                buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
                frameMeta(_filter.getMeta());
                frameField(_filter.getField());
                frameRecord(_filter.getRecord());
                frameFilterType(_filter.getFilterType());
                buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
            }
        }
    }

    /*
     *
     * Frames FilterType
     */
    private final void frameFilterType(String filterType) {
        if (filterType != null) {
            if (filterType != null) {
                String tag = "FilterType";
                buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
                String str = StringUtil.xmlEncode(filterType);
                buffer.append(WBXMLSyncMLFramer.insertValue(str));
                buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
            }
        }
    }

    /*
     *
     * Frames Final
     */
    private final void frameFinal(boolean _final) {
        // frameSyncBody writes this after every command, as an empty element, when the body's
        // final flag is true.
        if (_final) {
            String tag = "Final";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames Format
     */
    private final void frameFormat(String format) {
        if (format != null) {
            String tag = "Format";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + " xmlns=\"syncml:metinf\">"));
            String str = StringUtil.xmlEncode(format);
            buffer.append(WBXMLSyncMLFramer.insertValue(str));
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames FreeID
     */
    private final void frameFreeID(String freeID) {
        // FreeID and FreeMem are the last two children of Mem; they are plain strings, not
        // numbers, so they go through xmlEncode.
        if (freeID != null) {
            String tag = "FreeID";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            String str = StringUtil.xmlEncode(freeID);
            buffer.append(WBXMLSyncMLFramer.insertValue(str));
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames FreeMem
     */
    private final void frameFreeMem(String freeMem) {
        if (freeMem != null) {
            String tag = "FreeMem";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            String str = StringUtil.xmlEncode(freeMem);
            buffer.append(WBXMLSyncMLFramer.insertValue(str));
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames Get
     */
    private final void frameGet(Get _get) {
        // Get and Put share one layout, with Lang placed between NoResp and Cred.
        if (_get != null) {
            String tag = "Get";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            frameCmdID(_get.getCmdID());
            frameNoResp(_get.isNoResp());
            frameLang(_get.getLang());
            frameCred(_get.getCred());
            frameMeta(_get.getMeta());
            for (int i = 0; i < _get.getItems().size(); i++) {
                frameItem((Item) _get.getItems().elementAt(i));

            }
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames Item
     */
    private final void frameItem(Item _item) {
        // An Item can write two Data elements after Meta: frameData writes one for structured data
        // (anchor and devinf), and frameSimpleData writes one for plain text. An item with both
        // set gets both. MoreData comes last as a flag.
        if (_item != null) {
            String tag = "Item";

            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            frameTarget(_item.getTarget());
            frameSource(_item.getSource());
            frameSourceParent(_item.getSourceParent());
            frameTargetParent(_item.getTargetParent());
            frameMeta(_item.getMeta());
            frameData(_item.getData());
            frameSimpleData(_item.getSimpleData());
            frameMoreData(_item.getMoreData());
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames Lang
     */
    private final void frameLang(String lang) {
        if (lang != null) {
            if (lang != null) {
                String tag = "Lang";
                buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
                String str = StringUtil.xmlEncode(lang);
                buffer.append(WBXMLSyncMLFramer.insertValue(str));
                buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
            }
        }
    }

    /*
     *
     * Frames Last
     */
    private final void frameLast(String last) {
        if (last != null) {
            String tag = "Last";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            String str = StringUtil.xmlEncode(last);
            buffer.append(WBXMLSyncMLFramer.insertValue(str));
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames LocName
     */
    private final void frameLocName(String locURI) {
        // LocName is encoded the same way as LocURI; the parameter name does not change which
        // element is written.
        if (locURI != null) {
            if (locURI != null) {
                String tag = "LocName";
                buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
                String str = StringUtil.xmlEncode(locURI);
                buffer.append(WBXMLSyncMLFramer.insertValue(str));
                buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
            }
        }
    }

    /*
     *
     * Frames LocURI
     */
    private final void frameLocURI(String locURI) {
        // LocURI is the child shared by Source, Target, SourceParent and TargetParent.
        if (locURI != null) {
            String tag = "LocURI";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            String str = StringUtil.xmlEncode(locURI);
            buffer.append(WBXMLSyncMLFramer.insertValue(str));
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames Map
     */
    private final void frameMap(Map _map) {
        // Map writes Target and Source before Cred and Meta, then one MapItem per list entry.
        // Unlike the item-bearing commands, it has no NoResp.
        if (_map != null) {
            String tag = "Map";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            frameCmdID(_map.getCmdId());
            frameTarget(_map.getTarget());
            frameSource(_map.getSource());
            frameCred(_map.getCred());
            frameMeta(_map.getMeta());
            for (int i = 0; i < _map.getMapItems().size(); i++) {
                // Entries are cast to MapItem, so an entry of another type throws
                // ClassCastException.
                frameMapItem((MapItem) _map.getMapItems().elementAt(i));

            }
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames MapItem
     */
    private final void frameMapItem(MapItem _mapitem) {

        // A MapItem carries only Target, then Source.
        if (_mapitem != null) {
            String tag = "MapItem";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            frameTarget(_mapitem.getTarget());
            frameSource(_mapitem.getSource());
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames Mark
     */
    private final void frameMark(String mark) {
        if (mark != null) {
            String tag = "Mark";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + " xmlns=\"syncml:metinf\">"));
            String str = StringUtil.xmlEncode(mark);
            buffer.append(WBXMLSyncMLFramer.insertValue(str));
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames MaxMsgSize
     */
    private final void frameMaxMsgSize(long maxMsgSize) {
        // Zero means absent. Any other value, negative included, is written in decimal through
        // String.valueOf without xmlEncode; for example 65536 becomes the text 65536.
        if (maxMsgSize != 0) {
            String tag = "MaxMsgSize";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + " xmlns=\"syncml:metinf\">"));
            buffer.append(WBXMLSyncMLFramer.insertValue(String.valueOf(maxMsgSize)));
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames MaxObjSize
     */
    private final void frameMaxObjSize(long maxObjSize) {
        if (maxObjSize != 0) {
            String tag = "MaxObjSize";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + " xmlns=\"syncml:metinf\">"));
            buffer.append(WBXMLSyncMLFramer.insertValue(String.valueOf(maxObjSize)));
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames Mem
     */
    private final void frameMem(Mem mem) {
        // Mem writes the SharedMem flag, then FreeMem and FreeID, inside a tag carrying the metinf
        // namespace.
        if (mem != null) {
            if (mem != null) {
                String tag = "Mem";
                buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + " xmlns=\"syncml:metinf\">"));
                frameSharedMem(mem.isSharedMem());
                frameFreeMem(mem.getFreeMem());
                frameFreeID(mem.getFreeID());
                buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
            }
        }
    }

    /*
     *
     * Frames Meta
     */
    private final void frameMeta(MetInf meta) {
        // Meta children come in a fixed order: FieldLevel, Format, Type, Mark, Size, Version,
        // NextNonce, MaxMsgSize, MaxObjSize, every EMI, Mem, Anchor. Each child applies its own
        // skip rule, so a Meta whose fields are all unset still writes an empty Meta element.
        if (meta != null) {
            String tag = "Meta";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            frameFieldLevel(meta.getFieldLevel());
            frameFormat(meta.getFormat());
            frameType(meta.getType());
            frameMark(meta.getMark());
            frameSize(meta.getSize());
            frameVersion(meta.getVersion());
            frameNextNonce(meta.getNextNonce());
            frameMaxMsgSize(meta.getMaxMsgSize());
            frameMaxObjSize(meta.getMaxObjSize());
            // getEmi() must return a list even when there are no EMI values. Entries are cast to
            // String, and null entries are skipped by frameEMI.
            for (int i = 0; i < meta.getEmi().size(); i++) {
                frameEMI((String) meta.getEmi().elementAt(i));
            }
            frameMem(meta.getMem());
            frameAnchor(meta.getAnchor());
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames MoreData
     */
    private final void frameMoreData(boolean moreData) {
        // MoreData is the last child of an Item and is written only when the flag is true.
        if (moreData) {
            String tag = "MoreData";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames Move
     */
    private final void frameMove(Move _move) {
        if (_move != null) {
            String tag = "Move";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            // Move uses the same layout as Add and Copy.
            frameCmdID(_move.getCmdID());
            frameNoResp(_move.isNoResp());
            frameCred(_move.getCred());
            frameMeta(_move.getMeta());
            for (int i = 0; i < _move.getItems().size(); i++) {
                frameItem((Item) _move.getItems().elementAt(i));

            }
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames MsgID
     */
    private final void frameMsgID(String msgID) {
        // MsgID sits in SyncHdr after SessionID; MsgRef in Status and Results uses the same
        // encoding.
        if (msgID != null) {
            String tag = "MsgID";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            String str = StringUtil.xmlEncode(msgID);
            buffer.append(WBXMLSyncMLFramer.insertValue(str));
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames MsgRef
     */
    private final void frameMsgRef(String msgIRef) {
        if (msgIRef != null) {
            String tag = "MsgRef";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            String str = StringUtil.xmlEncode(msgIRef);
            buffer.append(WBXMLSyncMLFramer.insertValue(str));
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames Next
     */
    private final void frameNext(String next) {
        if (next != null) {
            String tag = "Next";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            String str = StringUtil.xmlEncode(next);
            buffer.append(WBXMLSyncMLFramer.insertValue(str));
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames NextNonce
     */
    private final void frameNextNonce(String nextNonce) {
        if (nextNonce != null) {
            String tag = "NextNonce";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + " xmlns=\"syncml:metinf\">"));
            String str = StringUtil.xmlEncode(nextNonce);
            buffer.append(WBXMLSyncMLFramer.insertValue(str));
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames NoResp
     */
    private final void frameNoResp(boolean noResponse) {
        // NoResp comes right after CmdID in most commands and after RespURI in SyncHdr. False
        // writes nothing.
        if (noResponse) {
            String tag = "NoResp";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames NoResult
     *
     */
    private final void frameNoResult(boolean _noResult) {
        if (_noResult) {
            String tag = "NoResult";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }

    }

    /*
     *
     * Frames NumberOfChanges
     *
     */
    private final void frameNumberOfChanges(String noOfChanges) {
        // Unlike the other text elements, the change count is handed to insertValue without
        // StringUtil.xmlEncode. It is written in Sync after Meta and before the nested commands.
        if (noOfChanges != null) {
            if (noOfChanges != null) {
                String tag = "NumberOfChanges";
                buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
                buffer.append(WBXMLSyncMLFramer.insertValue(noOfChanges));
                buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
            }
        }
    }

    /*
     *
     * Frames Put
     */
    private final void framePut(Put _put) {
        if (_put != null) {
            String tag = "Put";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            frameCmdID(_put.getCmdID());
            frameNoResp(_put.isNoResp());
            frameLang(_put.getLang());
            frameCred(_put.getCred());
            frameMeta(_put.getMeta());
            for (int i = 0; i < _put.getItems().size(); i++) {
                frameItem((Item) _put.getItems().elementAt(i));

            }
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames Record
     *
     */
    private final void frameRecord(Record _record) {
        if (_record != null) {
            String tag = "Record";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            frameItem(_record.getItem());
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames Replace
     *
     */
    private final void frameReplace(Replace _replace) {
        // Replace uses the same layout as Add: CmdID, NoResp, Cred, Meta, then each Item.
        if (_replace != null) {
            String tag = "Replace";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            frameCmdID(_replace.getCmdID());
            frameNoResp(_replace.isNoResp());
            frameCred(_replace.getCred());
            frameMeta(_replace.getMeta());
            for (int i = 0; i < _replace.getItems().size(); i++) {

                frameItem((Item) _replace.getItems().elementAt(i));

            }
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames RespURI
     *
     */
    private final void frameRespURI(String _respURI) {
        // RespURI is written in SyncHdr between Source and NoResp.
        if (_respURI != null) {
            if (_respURI != null) {
                String tag = "RespURI";
                buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
                String str = StringUtil.xmlEncode(_respURI);
                buffer.append(WBXMLSyncMLFramer.insertValue(str));
                buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
            }
        }
    }

    /*
     *
     * Frames Result
     *
     */
    private final void frameResult(Results _result) {
        // The element name is Results, not the method's name. Results carries a single TargetRef
        // and SourceRef, whereas Status loops over lists of them.
        if (_result != null) {
            String tag = "Results";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            frameCmdID(_result.getCmdID());
            frameMsgRef(_result.getMsgRef());
            frameCmdRef(_result.getCmdRef());
            frameMeta(_result.getMeta());
            frameTargetRef(_result.getTargetRef());
            frameSourceRef(_result.getSourceRef());
            for (int i = 0; i < _result.getItems().size(); i++) {
                frameItem((Item) _result.getItems().elementAt(i));

            }
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames Search
     *
     */
    private final void frameSearch(Search _search) {
        // Search mixes single and repeated children: one Target, one Source per list entry, then
        // Lang, Meta, and a structured Data framed by frameData, which runs the devinf framer.
        if (_search != null) {
            String tag = "Search";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            frameCmdID(_search.getCmdID());
            frameNoResp(_search.isNoResp());
            frameNoResult(_search.isNoResults());
            frameCred(_search.getCred());
            frameTarget(_search.getTarget());
            for (int i = 0; i < _search.getSources().size(); i++) {
                // Entries of the source list are cast to Source; a null entry writes nothing.
                frameSource((Source) _search.getSources().elementAt(i));

            }
            frameLang(_search.getLang());
            frameMeta(_search.getMeta());
            frameData(_search.getData());
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames Sequence
     *
     */
    private final void frameSequence(Sequence _sequence) {
        // Sequence tests eleven command types, and Sequence is not one of them. So a Sequence
        // directly inside a Sequence, like Put, Results, Search or Status, writes nothing.
        if (_sequence != null) {
            String tag = "Sequence";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            frameCmdID(_sequence.getCmdID());
            frameNoResp(_sequence.isNoResp());
            frameMeta(_sequence.getMeta());
            for (int i = 0; i < _sequence.getCommands().size(); i++) {
                Object obj = _sequence.getCommands().elementAt(i);
                if (obj instanceof Add) {
                    frameAdd((Add) obj);
                }

                if (obj instanceof Replace) {

                    frameReplace((Replace) obj);
                }

                if (obj instanceof Delete) {

                    frameDelete((Delete) obj);
                }

                if (obj instanceof Copy) {

                    frameCopy((Copy) obj);
                }

                if (obj instanceof Atomic) {

                    frameAtomic((Atomic) obj);
                }

                if (obj instanceof Map) {
                    frameMap((Map) obj);
                }
                if (obj instanceof Move) {

                    frameMove((Move) obj);
                }
                if (obj instanceof Sync) {
                    frameSync((Sync) obj);
                }
                if (obj instanceof Get) {
                    frameGet((Get) obj);
                }
                if (obj instanceof Alert) {
                    frameAlert((Alert) obj);
                }
                if (obj instanceof Exec) {
                    frameExec((Exec) obj);
                }

            }
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames SessionID
     *
     */
    private final void frameSessionID(String sessionID) {
        if (sessionID != null) {
            String tag = "SessionID";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            String str = StringUtil.xmlEncode(sessionID);
            buffer.append(WBXMLSyncMLFramer.insertValue(str));
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames SftDel
     *
     */
    private final void frameSftDel(boolean sftDel) {
        if (sftDel) {
            String tag = "SftDel";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames SharedMem
     *
     */
    private final void frameSharedMem(boolean sharedMem) {
        if (sharedMem) {
            String tag = "SharedMem";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames SimpleData
     *
     */
    private final void frameSimpleData(String simpleData) {
        {
            // The length check runs on the encoded string, so the encoded length picks the branch.
            // A 10-char result goes through insertValue; a 300-char result goes through
            // insertInlineString. At 127 chars insertValue is still used, and 128 switches.
            if (simpleData != null) {
                // The Data tag is written here directly instead of through frameData, so
                // plain-text data never reaches the devinf framer.
                buffer.append(WBXMLSyncMLFramer.insertTag("<" + "Data" + ">"));
                String str = StringUtil.xmlEncode(simpleData);
                if (str.length() < 128) {
                    buffer.append(WBXMLSyncMLFramer.insertValue(str));
                } else {
                    buffer.append(WBXMLSyncMLFramer.insertInlineString(str));
                }
                buffer.append(WBXMLSyncMLFramer.insertTag("</" + "Data" + ">"));
            }
        }
    }

    /*
     *
     * Frames Size
     *
     */
    private final void frameSize(long size) {
        // Size uses the same zero-means-absent rule as MaxMsgSize and MaxObjSize.
        if (size != 0) {
            String tag = "Size";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + " xmlns=\"syncml:metinf\">"));
            buffer.append(WBXMLSyncMLFramer.insertValue(String.valueOf(size)));
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames Source
     *
     */
    private final void frameSource(Source _source) {
        // Source writes LocURI, then LocName; unlike Target it has no Filter.
        if (_source != null) {
            String tag = "Source";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            frameLocURI(_source.getLocURI());
            frameLocName(_source.getLocName());
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames SourceParent
     *
     */
    private final void frameSourceParent(SourceParent _SourceParent) {
        if (_SourceParent != null) {
            String tag = "SourceParent";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            frameLocURI(_SourceParent.getLocURI());
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames SourceRef
     *
     */
    private final void frameSourceRef(String _sourceRef) {
        if (_sourceRef != null) {
            String tag = "SourceRef";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            String str = StringUtil.xmlEncode(_sourceRef);
            buffer.append(WBXMLSyncMLFramer.insertValue(str));
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames Status
     *
     */
    private final void frameStatus(Status _status) {
        // Status children come in this order: CmdID, MsgRef, CmdRef, Cmd, every TargetRef, every
        // SourceRef, Cred, Chal, Data text, then items. Status has no NoResp.
        if (_status != null) {
            String tag = "Status";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            frameCmdID(_status.getCmdID());
            frameMsgRef(_status.getMsgRef());
            frameCmdRef(_status.getCmdRef());
            frameCmd(_status.getCmd());
            for (int i = 0; i < _status.getTargetRefs().size(); i++) {

                // Reference entries are cast to String. Both lists must be non-null even when
                // empty, because their sizes are read.
                frameTargetRef((String) _status.getTargetRefs().elementAt(i));

            }
            for (int i = 0; i < _status.getSourceRefs().size(); i++) {

                frameSourceRef((String) _status.getSourceRefs().elementAt(i));

            }
            frameCred(_status.getCred());
            frameChal(_status.getChal());
            frameSimpleData(_status.getData());
            for (int i = 0; i < _status.getItems().size(); i++) {
                frameItem((Item) _status.getItems().elementAt(i));

            }
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames Sync
     *
     */
    private final void frameSync(Sync _sync) {
        // Sync writes CmdID, NoResp, Cred, Target, Source, Meta and NumberOfChanges before its
        // nested commands.
        if (_sync != null) {
            String tag = "Sync";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            frameCmdID(_sync.getCmdID());
            frameNoResp(_sync.isNoResp());
            frameCred(_sync.getCred());
            frameTarget(_sync.getTarget());
            frameSource(_sync.getSource());
            frameMeta(_sync.getMeta());
            frameNumberOfChanges(_sync.getNumberOfChanges());
            // Only seven types are framed inside a Sync: Add, Replace, Delete, Copy, Atomic, Move
            // and Sequence. Anything else in its command list, such as Map or Get, is left out of
            // the output.
            for (int i = 0; i < _sync.getCommands().size(); i++) {
                Object obj = _sync.getCommands().elementAt(i);
                if (obj instanceof Add) {
                    frameAdd((Add) obj);
                }
                if (obj instanceof Replace) {
                    frameReplace((Replace) obj);
                }
                if (obj instanceof Delete) {
                    frameDelete((Delete) obj);
                }
                if (obj instanceof Copy) {
                    frameCopy((Copy) obj);

                }
                if (obj instanceof Atomic) {
                    frameAtomic((Atomic) obj);

                }
                if (obj instanceof Move) {
                    frameMove((Move) obj);

                }
                if (obj instanceof Sequence) {
                    frameSequence((Sequence) obj);
                }
            }
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames SyncBody
     *
     */
    private final void frameSyncBody(SyncBody _syncBody) {
        // SyncBody is the widest dispatcher, framing sixteen command types, and it writes commands
        // in list order. A command of any other type is skipped.
        if (_syncBody != null) {
            String tag = "SyncBody";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            for (int i = 0; i < _syncBody.getCommands().size(); i++) {
                Object obj = _syncBody.getCommands().elementAt(i);
                if (obj instanceof Add) {
                    frameAdd((Add) obj);
                }
                if (obj instanceof Alert) {
                    frameAlert((Alert) obj);
                }
                if (obj instanceof Replace) {
                    frameReplace((Replace) obj);
                }
                if (obj instanceof Delete) {
                    frameDelete((Delete) obj);
                }
                if (obj instanceof Copy) {
                    frameCopy((Copy) obj);
                }
                if (obj instanceof Atomic) {
                    frameAtomic((Atomic) obj);
                }
                if (obj instanceof Map) {
                    frameMap((Map) obj);
                }
                if (obj instanceof Move) {
                    frameMove((Move) obj);
                }
                if (obj instanceof Sequence) {
                    frameSequence((Sequence) obj);
                }
                if (obj instanceof Sync) {
                    frameSync((Sync) obj);

                }

                if (obj instanceof Results) {
                    frameResult((Results) obj);

                }

                if (obj instanceof Get) {
                    frameGet((Get) obj);

                }

                if (obj instanceof Put) {
                    framePut((Put) obj);
                }

                if (obj instanceof Exec) {
                    frameExec((Exec) obj);

                }
                if (obj instanceof Search) {
                    frameSearch((Search) obj);

                }
                if (obj instanceof Status) {
                    frameStatus((Status) obj);

                }

            }
            // Final is framed after the loop so that it ends up as the last child of SyncBody.
            frameFinal(_syncBody.getIs_Final());
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames SyncHdr
     *
     */
    private final void frameSyncHdr(SyncHdr _syncHdr) {
        // SyncHdr child order: VerDTD, VerProto, SessionID, MsgID, Target, Source, RespURI,
        // NoResp, Cred, Meta. NoResp is read here through getNoResp.
        if (_syncHdr != null) {
            String tag = "SyncHdr";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            frameVerDTD(_syncHdr.getVerDTD());
            frameVerProto(_syncHdr.getVerProto());
            frameSessionID(_syncHdr.getSessionID());
            frameMsgID(_syncHdr.getMsgID());
            frameTarget(_syncHdr.getTarget());
            frameSource(_syncHdr.getSource());
            frameRespURI(_syncHdr.getRespURI());
            frameNoResp(_syncHdr.getNoResp());
            frameCred(_syncHdr.getCred());
            frameMeta(_syncHdr.getMeta());
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames SyncML
     *
     */
    public String frameSyncML(SyncML syncML) {
        // The long is cast to int for the log text only; the cast does not change the stored
        // field.
        ULog.debugLog("FrameSyncml Max Message Size :" + (int) maxMessageSize);

        // the shared buffer is reused for every message
        buffer.setLength(0);
        // For a null message the freshly cleared buffer stays empty, so the method returns an
        // empty string and throws nothing.
        if (syncML != null) {
            // The header must be framed before the body, because both append to the same buffer in
            // call order. The root tag names the SyncML 1.2 namespace.
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + "SyncML" + " xmlns=\"SYNCML:SYNCML1.2\">"));
            frameSyncHdr(syncML.getSyncHdr());
            frameSyncBody(syncML.getSyncBody());
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + "SyncML" + ">"));
        }
        // StringBuffer.toString copies the contents into a new String, so the returned value stays
        // the same when a later call clears and refills the buffer.
        return buffer.toString();
    }

    /*
     *
     * Frames Target
     *
     */
    private final void frameTarget(Target _target) {
        // Target writes LocURI, LocName, then an optional Filter. It is the only address element
        // that can hold a Filter.
        if (_target != null) {
            String tag = "Target";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            frameLocURI(_target.getLocURI());
            frameLocName(_target.getLocName());
            frameFilter(_target.getFilter());
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames TargetParent
     *
     */
    private final void frameTargetParent(TargetParent _target) {
        // TargetParent, like SourceParent, holds only a LocURI and appears inside an Item after
        // Source and SourceParent.
        if (_target != null) {
            String tag = "TargetParent";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            frameLocURI(_target.getLocURI());
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames TargetRef
     *
     */

    private final void frameTargetRef(String _targetRef) {
        // Called once from frameResult and once per list entry from frameStatus.
        if (_targetRef != null) {
            String tag = "TargetRef";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            String str = StringUtil.xmlEncode(_targetRef);
            buffer.append(WBXMLSyncMLFramer.insertValue(str));
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames Type
     *
     */
    private final void frameType(String type) {
        // Type, like Format, Mark, Version and NextNonce, carries the metinf namespace attribute
        // on its opening tag.
        if (type != null) {
            String tag = "Type";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + " xmlns=\"syncml:metinf\">"));
            String str = StringUtil.xmlEncode(type);
            buffer.append(WBXMLSyncMLFramer.insertValue(str));
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames VerDTD
     *
     */
    private final void frameVerDTD(String _VerDTD) {
        // VerDTD and VerProto are the first two children of SyncHdr, in that order.
        if (_VerDTD != null) {
            String tag = "VerDTD";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            String str = StringUtil.xmlEncode(_VerDTD);
            buffer.append(WBXMLSyncMLFramer.insertValue(str));
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames Version
     *
     */
    private final void frameVersion(String _version) {
        // Version is a Meta child written after Size and before NextNonce.
        if (_version != null) {
            String tag = "Version";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + " xmlns=\"syncml:metinf\">"));
            String str = StringUtil.xmlEncode(_version);
            buffer.append(WBXMLSyncMLFramer.insertValue(str));
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

    /*
     *
     * Frames VerProto
     *
     */
    private final void frameVerProto(String _version) {
        if (_version != null) {
            String tag = "VerProto";
            buffer.append(WBXMLSyncMLFramer.insertTag("<" + tag + ">"));
            String str = StringUtil.xmlEncode(_version);
            buffer.append(WBXMLSyncMLFramer.insertValue(str));
            buffer.append(WBXMLSyncMLFramer.insertTag("</" + tag + ">"));
        }
    }

}
