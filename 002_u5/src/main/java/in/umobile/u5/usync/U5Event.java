package in.umobile.u5.usync;

import in.umobile.u5.ds.U5Item;
import in.umobile.u5.utils.StringUtil;
import in.umobile.u5.utils.log.ULog;

/**
 * Calendar event read from vCalendar text; the type is set to text/x-vcal at construction.
 */
public class U5Event  extends U5Item {

	private static final String NL = "\r\n";

	
	 String LOCATION;
	 
	 String NOTE;

	 long REVISION;
	 
	 String SUMMARY;
	 
	 int ALARM;
	 
	 int CLASS = 0;
	 
	 long END;
	 
	 long START;
	 
	 
	 public U5Event() {
		super(STATE_NEW);
		setType("text/x-vcal");
	}
	
	/**
	 * @return the aLARM
	 */
	public int getALARM() {
		return ALARM;
	}

	/**
	 * @param alarm the aLARM to set
	 */
	public void setALARM(int alarm) {
		ALARM = alarm;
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
	 * @return the eND
	 */
	public long getEND() {
		return END;
	}

	/**
	 * @param end the eND to set
	 */
	public void setEND(long end) {
		END = end;
	}

	/**
	 * @return the lOCATION
	 */
	public String getLOCATION() {
		return LOCATION;
	}

	/**
	 * @param location the lOCATION to set
	 */
	public void setLOCATION(String location) {
		LOCATION = location;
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
	 * @return the sTART
	 */
	public long getSTART() {
		return START;
	}

	/**
	 * @param start the sTART to set
	 */
	public void setSTART(long start) {
		START = start;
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
		int newLine = vCalString.indexOf(NL, startPos);

		int nlLength = NL.length();
		
		// One property per CRLF line: there are no continuation lines and no quoted-printable
		// decoding, unlike U5Contact.
		while (newLine != -1 && newLine <= vCalStrLen) {
			col = vCalString.indexOf(':', newLine);
			if (col == -1) {
				ULog.debugLog("wrong vCal colon: ");
				break;
			}
			// Only exact names match, so a property with parameters such as "DTSTART;VALUE=DATE:"
			// is ignored.
			String field = vCalString.substring(newLine + nlLength, ++col);
			String value;
			newLine = vCalString.indexOf(NL, col);
			if (newLine == -1) {
				ULog.debugLog("wrong vCal newline: ");
				break;
			}
			value = vCalString.substring(col, newLine);
			ULog.debugLog("Field: "+field+ "Value: "+value);
			// The first END line stops the parse, END:VEVENT included; BEGIN lines fall through
			// unmatched.
			if ("END:".equals(field)){
				break;
			} else if ("SUMMARY:".equals(field)) {

				setSUMMARY(value);
			} else if ("SUMMARY:".equals(field)) {

				setSUMMARY(value);
			} else if ("LOCATION:".equals(field)) {
				setLOCATION(value);
			} else if ("DTSTART:".equals(field)) {
				setSTART(StringUtil.convert2Date(value));
			} else if ("DTEND:".equals(field)) {
				setEND(StringUtil.convert2Date(value));
			} else if ("LAST-MODIFIED:".equals(field)) {
				setTimeStamp(StringUtil.convert2Date(value));
			} else if ("CLASS:".equals(field)) {
				// Unknown class values leave CLASS as it was, which is 0 by default.
				if ("PRIVATE".equals(value)) {
					CLASS = 201;
				} else if ("CONFIDENTIAL".equals(value)) {
					CLASS = 200;
				} else if ("PUBLIC".equals(value)) {
					CLASS = 202;
				}
			} else if ("ALARM:".equals(field)) {
				// A non-numeric value throws NumberFormatException out of parse.
				setALARM(Integer.parseInt(value));
			} else if ("NOTE:".equals(field)) {
				setNOTE(value);
			}
		}
	}
}
