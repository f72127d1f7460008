/*
 * Holds a vCalendar to-do's fields and fills them from text. parse scans the lines after
 * BEGIN:VCALENDAR and splits each line at its first colon into a token, which keeps the colon, and
 * a value, which runs to the next CRLF. It hands known tokens to the setters, converts date fields
 * with StringUtil.convert2Date, and uses LAST-MODIFIED to set the inherited time stamp.
 */
package in.umobile.kepplr;

import in.umobile.u5.ds.U5Item;
import in.umobile.u5.utils.StringUtil;
import in.umobile.u5.utils.log.ULog;

public class U5ToDo extends U5Item {
	private static final String NL = "\r\n";
	String NOTE;
	String SUMMARY;
	long COMPLETION_DATE;
	long DUE;
	long REVISION;

	boolean COMPLETED;
	int CLASS = 0;
	int PRIORITY;

	/**
	 * New items start in STATE_NEW with the vCalendar MIME type.
	 */
	public U5ToDo() {
		super(STATE_NEW);
		setType("text/x-vcal");
	}

	public int getCLASS() {
		return CLASS;
	}

	public void setCLASS(int CLASS) {
		this.CLASS = CLASS;
	}

	public String getNOTE() {
		return NOTE;
	}

	public void setNOTE(String NOTE) {
		this.NOTE = NOTE;
	}

	public long getREVISION() {
		return REVISION;
	}

	public void setREVISION(long REVISION) {
		this.REVISION = REVISION;
	}

	public String getSUMMARY() {
		return SUMMARY;
	}

	public void setSUMMARY(String SUMMARY) {
		this.SUMMARY = SUMMARY;
	}

	/**
	 * Parses the fields of a vCalendar to-do, one "FIELD:value" per CRLF
	 * line, until the first END: line.
	 */
	public void parse(String vcal) {
		// Text without the BEGIN:VCALENDAR marker leaves every field as it was.
		int start = vcal.indexOf("BEGIN:VCALENDAR");
		if (start == -1)
			return;
		ULog.debugLog(vcal);
		start += "BEGIN:VCALENDAR".length();
		int length = vcal.length();
		int prevpos = vcal.indexOf(U5ToDo.NL, start);
		int prevlen = U5ToDo.NL.length();
		while (prevpos != -1) {
			if (prevpos > length) {
				break;
			}
			int currpos = vcal.indexOf(':', prevpos);
			if (currpos == -1) {
				ULog.debugLog("wrong vCal colon: ");
				break;
			}
			// The token runs from just after the previous CRLF to the colon, inclusive, so
			// "SUMMARY:Buy milk\r\n" gives token "SUMMARY:" and value "Buy milk"; lines such as
			// BEGIN:VTODO match no branch below and are skipped.
			String token = vcal.substring(prevpos + prevlen, ++currpos);
			prevpos = vcal.indexOf(U5ToDo.NL, currpos);
			// Each value must end in CRLF; a last line without one ends the parse before its value
			// is applied.
			if (prevpos == -1) {
				ULog.debugLog("wrong vCal newline: ");
				break;
			}
			String val = vcal.substring(currpos, prevpos);
			ULog.debugLog(new StringBuffer().append("Field: ").append(token)
					.append("Value: ").append(val).toString());
			// The first END: line, such as END:VTODO, stops parsing, so later lines are never
			// read.
			if ("END:".equals(token))
				return;
			if ("SUMMARY:".equals(token)) {
				setSUMMARY(val);
			} else if ("NOTE:".equals(token)) {
				setNOTE(val);
			} else if ("COMPLETION_DATE:".equals(token)) {
				setCOMPLETION_DATE(StringUtil.convert2Date(val));
			} else if ("DUE:".equals(token)) {
				setDUE(StringUtil.convert2Date(val));
			} else if ("REVISION:".equals(token)) {
				setREVISION(StringUtil.convert2Date(val));
			} else if ("LAST-MODIFIED:".equals(token)) {
				setTimeStamp(StringUtil.convert2Date(val));
			}

			else if ("CLASS:".equals(token)) {
				// Any other classification value leaves CLASS unchanged.
				if ("PRIVATE".equals(val)) {
					CLASS = 201;
				} else if ("CONFIDENTIAL".equals(val)) {
					CLASS = 200;
				} else if ("PUBLIC".equals(val)) {
					CLASS = 202;
				}
			} else if ("PRIORITY:".equals(token)) {
				// A non-numeric priority makes Integer.parseInt throw NumberFormatException out of
				// parse, and fields read before it stay set.
				setPRIORITY(Integer.parseInt(val));
			}
		}
	}

	public boolean isCOMPLETED() {
		return COMPLETED;
	}

	public void setCOMPLETED(boolean COMPLETED) {
		this.COMPLETED = COMPLETED;
	}

	public long getCOMPLETION_DATE() {
		return COMPLETION_DATE;
	}

	public void setCOMPLETION_DATE(long COMPLETION_DATE) {
		this.COMPLETION_DATE = COMPLETION_DATE;
	}

	public long getDUE() {
		return DUE;
	}

	public void setDUE(long DUE) {
		this.DUE = DUE;
	}

	public int getPRIORITY() {
		return PRIORITY;
	}

	public void setPRIORITY(int PRIORITY) {
		this.PRIORITY = PRIORITY;
	}
}
