package in.umobile.u5.usync;

import in.umobile.u5.ds.U5Item;
import in.umobile.u5.utils.StringUtil;
import in.umobile.u5.utils.log.ULog;

/**
 * Task item read from vCalendar text; the type is set to text/x-vcal at construction.
 */
public class U5ToDo  extends U5Item {

	private static final String NL = "\r\n";

	
	 boolean COMPLETED;
	 
	 long COMPLETION_DATE;

	 long DUE;
	 
	 String NOTE;

	 long REVISION;
	 
	 int PRIORITY;
	 
	 String SUMMARY;
	 
	 int CLASS = 0;
	 
	 
	 public U5ToDo() {
		super(STATE_NEW);
		setType("text/x-vcal");
	}
	
	/**
	 * @return the cLASS
	 */
	public int getCLASS() {
		return CLASS;
	}

	/**
	 * @param _CLASS the cLASS to set
	 */
	public void setCLASS(int _CLASS) {
		CLASS = _CLASS;
	}

	/**
	 * @return the nOTE
	 */
	public String getNOTE() {
		return NOTE;
	}

	/**
	 * @param note the nOTE to set
	 */
	public void setNOTE(String note) {
		NOTE = note;
	}

	/**
	 * @return the rEVISION
	 */
	public long getREVISION() {
		return REVISION;
	}

	/**
	 * @param revision the rEVISION to set
	 */
	public void setREVISION(long revision) {
		REVISION = revision;
	}

	

	/**
	 * @return the sUMMARY
	 */
	public String getSUMMARY() {
		return SUMMARY;
	}

	/**
	 * @param summary the sUMMARY to set
	 */
	public void setSUMMARY(String summary) {
		SUMMARY = summary;
	}

	/**
	 * Parses the vCal and creates the vCal obj in local format
	 * 
	 * @param vCalString
	 *            vcal
	 */
	public void parse(String vCalString) {

		int vCalStart = vCalString.indexOf("BEGIN:VCALENDAR");
		if (vCalStart == -1) {
			return;
		}
		ULog.debugLog(vCalString);
		int startPos = vCalStart + "BEGIN:VCALENDAR".length();

		int vCalStrLen = vCalString.length();
		int col = 0;
		// Parsing starts at the CRLF after BEGIN:VCALENDAR, and text before it is ignored.
		int newLine = vCalString.indexOf(NL, startPos);

		int nlLength = NL.length();
		
		// Same line rules as U5Event.parse: one property per CRLF line, exact names only, no
		// decoding.
		while (newLine != -1 && newLine <= vCalStrLen) {
			col = vCalString.indexOf(':', newLine);
			if (col == -1) {
				ULog.debugLog("wrong vCal colon: ");
				break;
			}
			// field keeps everything up to and including the first colon, e.g. "DUE:".
			String field = vCalString.substring(newLine + nlLength, ++col);
			String value;
			newLine = vCalString.indexOf(NL, col);
			if (newLine == -1) {
				ULog.debugLog("wrong vCal newline: ");
				break;
			}
			value = vCalString.substring(col, newLine);
			ULog.debugLog("Field: "+field+ "Value: "+value);
			// The first END line stops the parse, END:VTODO included.
			if ("END:".equals(field)){
				break;
			} else if ("SUMMARY:".equals(field)) {

				setSUMMARY(value);
			}  else if ("NOTE:".equals(field)) {
				setNOTE(value);
			} else if ("COMPLETION_DATE:".equals(field)) {
				setCOMPLETION_DATE(StringUtil.convert2Date(value));
			} else if ("DUE:".equals(field)) {
				setDUE(StringUtil.convert2Date(value));
			} else if ("REVISION:".equals(field)) {
				setREVISION(StringUtil.convert2Date(value));
			} else if ("LAST-MODIFIED:".equals(field)) {
				setTimeStamp(StringUtil.convert2Date(value));
			} else if ("CLASS:".equals(field)) {
				// Same class codes as U5Event; unknown values leave CLASS unchanged.
				if ("PRIVATE".equals(value)) {
					CLASS = 201;
				} else if ("CONFIDENTIAL".equals(value)) {
					CLASS = 200;
				} else if ("PUBLIC".equals(value)) {
					CLASS = 202;
				}
			} else if ("PRIORITY:".equals(field)) {
				// A non-numeric value throws NumberFormatException out of parse.
				setPRIORITY(Integer.parseInt(value));
			}
		}
	}

	/**
	 * @return the cOMPLETED
	 */
	public boolean isCOMPLETED() {
		return COMPLETED;
	}

	/**
	 * @param completed the cOMPLETED to set
	 */
	public void setCOMPLETED(boolean completed) {
		COMPLETED = completed;
	}

	/**
	 * @return the cOMPLETION_DATE
	 */
	public long getCOMPLETION_DATE() {
		return COMPLETION_DATE;
	}

	/**
	 * @param completion_date the cOMPLETION_DATE to set
	 */
	public void setCOMPLETION_DATE(long completion_date) {
		COMPLETION_DATE = completion_date;
	}

	/**
	 * @return the dUE
	 */
	public long getDUE() {
		return DUE;
	}

	/**
	 * @param due the dUE to set
	 */
	public void setDUE(long due) {
		DUE = due;
	}

	/**
	 * @return the pRIORITY
	 */
	public int getPRIORITY() {
		return PRIORITY;
	}

	/**
	 * @param priority the pRIORITY to set
	 */
	public void setPRIORITY(int priority) {
		PRIORITY = priority;
	}
}
