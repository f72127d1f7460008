/*
 * Holds a device contact as a sync item and converts it between vCard text and separate fields.
 * parseVCard reads a vCard line by line into names, addresses, notes, photo and parallel vectors
 * of phone numbers and emails with their attribute flags. formatVCard writes those fields back as
 * a version 2.1 vCard, quoted-printable encoding any value that needs it through appendField, and
 * needs parseVCard to have run on the same instance first. getContent links the two: it exports
 * the cached device contact with this id, parses it into a fresh instance and reformats it.
 * setContent records the raw bytes with their size and CRC32.
 */
package in.umobile.kepplr;

import in.umobile.kepplr.j2me.UContactSyncSourceJ2ME;
import in.umobile.u5.ds.U5Item;
import in.umobile.u5.usync.CRC32;
import in.umobile.u5.utils.DecoderException;
import in.umobile.u5.utils.QuotedPrintableCodec;
import in.umobile.u5.utils.StringUtil;
import in.umobile.u5.utils.log.ULog;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.pim.Contact;

public class U5Contact extends U5Item {

	private static final String NL = "\r\n";

	protected String displayName;
	protected String firstName;
	protected String lastName;
	protected String middleName;
	protected String title;
	protected String suffix;
	/**
	 * Parallel to phoneNumberAttr: the Integer at index i there holds the ATTR_ flags of the
	 * number at index i here. Both are null until parseVCard creates them.
	 */
	protected Vector phoneNumbers;
	protected Vector phoneNumberAttr;
	/**
	 * Parallel to emailAttr in the same way as the phone vectors, and also null until parseVCard
	 * runs.
	 */
	protected Vector emails;
	protected Vector emailAttr;
	protected String company;
	protected String address;
	protected String homeAddress;

	protected String workAddress;
	protected String notes;
	protected String photo;
	/**
	 * Stays empty until setContent computes a CRC32 of the content or setCrc sets one.
	 */
	protected String crc = "";

	/**
	 * Each flag is a distinct power of two, so adding flags as parseVCard does equals OR-ing them,
	 * and formatVCard tests them with a bitwise AND; HOME plus WORK is 8 + 512 = 520.
	 */
	public static final int ATTR_ASST = 1;
	public static final int ATTR_AUTO = 2;
	public static final int ATTR_FAX = 4;
	public static final int ATTR_HOME = 8;
	public static final int ATTR_MOBILE = 16;
	public static final int ATTR_OTHER = 32;
	public static final int ATTR_PAGER = 64;
	public static final int ATTR_PREFERRED = 128;
	public static final int ATTR_SMS = 256;
	public static final int ATTR_WORK = 512;
	public static final int ATTR_NONE = 0;
	
	public U5Contact() {
		
		super(STATE_NEW);
	}
	/**
	 * Parses the vCard and creates the contact obj in local format
	 * 
	 * @param vCardString
	 *            vcard
	 */
	public void parseVCard(String vCardString) {

		 QuotedPrintableCodec codec = new QuotedPrintableCodec();
		// Text before BEGIN:VCARD is skipped; without that marker the contact is left unchanged
		// and the vectors are not created.
		int vCardStart = vCardString.indexOf("BEGIN:VCARD");
		if (vCardStart == -1) {
			return;
		}
		ULog.debugLog(vCardString);
		int startPos = vCardStart + "BEGIN:VCARD".length();

		int vCardStrLen = vCardString.length();
		int col = 0;
		int newLine = vCardString.indexOf(NL, startPos) ;

		int nlLength = NL.length();
		// The vectors are replaced on each call, so parsing twice does not append to earlier
		// numbers or emails.
		phoneNumbers = new Vector();
		phoneNumberAttr = new Vector();
		emails = new Vector();
		emailAttr = new Vector();
		while (newLine != -1 && newLine <= vCardStrLen) {
			col = vCardString.indexOf(':', newLine);
			if (col == -1) {
				ULog.debugLog("wrong vcard colon: ");
				break;
			}
			// The field runs from just after a line break up to and including the next colon, so
			// it keeps its parameters, for example TEL;CELL: .
			String field = vCardString.substring(newLine + nlLength, ++col);
			String value;
			newLine = vCardString.indexOf(NL, col);
			if (newLine == -1) {
				ULog.debugLog("wrong vcard newline: ");
				break;
			}
			
			if ("END:".equals(field)){
				break;
			}
			/** Supporting strings split across lines **/
			int lineStart = newLine + 1;
			// A value continues over the following lines until one containing a colon appears;
			// newLine ends at the break before that line, so continuation lines join the value
			// with their line breaks. Tracing BEGIN:VCARD, N:Doe;John;;; and END:VCARD joined by
			// CRLF: the field is N:, the next line END:VCARD has a colon, and the value is
			// Doe;John;;; .
			int lineEnd = vCardString.indexOf(NL, lineStart );
			while(true){
				String line = vCardString.substring(lineStart, lineEnd).trim();
				newLine = lineStart - 1;
				lineStart = lineEnd + 1;
				lineEnd = vCardString.indexOf(NL, lineStart);
				if (line.indexOf(":") != -1){
					break;
				}
			}
			value = vCardString.substring(col, newLine);
			// If decoding throws, the error is logged and the still-encoded value is kept.
			if (field.indexOf("ENCODING=QUOTED-PRINTABLE") != -1)
			{
				 
				
				    try {
				    	ULog.debugLog("Encoded Value :" + value +" Length :" + value.length());
						value = codec.decode(value, "UTF-8");
			        } catch (DecoderException de) {
			            ULog.errorLog("Decoding the Quoted Printable"+ de.getMessage());
			        } catch (UnsupportedEncodingException uee) {
			        	ULog.errorLog("Decoding the Quoted Printable"+ uee.getMessage());
					}
			        ULog.debugLog("Decoded Value :" +value +" Length :" + value.length());
			        
				 
			}
			// The checks run in order, so FN is caught before N, an EMAIL field whose value has no
			// @ falls through to the later checks, and ORG and TITLE match only when written
			// without parameters.
			if (field.startsWith("FN:") || field.startsWith("FN;")) {
				
				displayName = value;
			} else if (field.startsWith("N:") || field.startsWith("N;")) {
				// Padding with semicolons lets a value with fewer components still fill indexes 0
				// to 3 of the split.
				String names = value + ";;;;;";
				String[] tmp = StringUtil.split(names, ";");
				// ADDRESSBOOK_CONTACT_FNAME
				firstName = tmp[1];
				// ADDRESSBOOK_CONTACT_MNAME
				middleName = tmp[2];
				// ADDRESSBOOK_CONTACT_LNAME
				lastName = tmp[0];
				// ADDRESSBOOK_CONTACT_SUFFIX
				suffix = tmp[3];
			} else if ((field.indexOf("EMAIL") != -1 && checkEmail(value))) {
				emails.addElement(value);
				int emailCode = 0;
				if (field.indexOf("HOME") != -1) {
					emailCode += ATTR_HOME;
				}
				if (field.indexOf("WORK") != -1) {
					emailCode += ATTR_WORK;
				}
				emailAttr.addElement(new Integer(emailCode));

			} else if (field.indexOf("TEL") != -1) {
				phoneNumbers.addElement(value);
				
				int phoneCode = 0;
				if (field.indexOf("CELL") != -1) {
					phoneCode += ATTR_MOBILE;
				}
				if (field.indexOf("HOME") != -1) {
					phoneCode += ATTR_HOME;
				}
				if (field.indexOf("WORK") != -1) {
					phoneCode += ATTR_WORK;
				}
				phoneNumberAttr.addElement(new Integer(phoneCode));
				
			} else if ("ORG:".equals(field)) {
				value = StringUtil.split(value, ";")[0];
				company = value;
			} else if ("TITLE:".equals(field)) {
				title = value;
			}

			else if (field.indexOf("ADR") != -1) {
				// WORK is tested first, so an address marked both WORK and HOME becomes the work
				// address; one with neither goes to address.
				if (field.indexOf("WORK") != -1) {
					workAddress = value;
				} else if (field.indexOf("HOME") != -1) {
					
					homeAddress = value;
					
				} else
					address = value;

			} else if (field.indexOf("NOTE:") != -1) {
				notes = value;
			} else if (field.indexOf("PHOTO") != -1) {
				photo = value;
			}
		}
	}

	/**
	 * Generates vCard string from the U5 contact object
	 * 
	 * @return vCardStr vCard string
	 */
	public String formatVCard() {
		StringBuffer sb = new StringBuffer();
		sb.append("BEGIN:VCARD").append(NL);
		sb.append("VERSION:2.1").append(NL);
		
		// PHOTO is written raw rather than through appendField, so it is never quoted-printable
		// encoded.
		if (!StringUtil.isNullOrEmpty(photo)) {
			sb.append("PHOTO;ENCODING=BASE64:").append(photo).append(NL);
		}

		String last = (lastName != null ? lastName : "");
		String first = (firstName != null ? firstName : "");
		String middle = (middleName != null ? middleName : "");
		String suff = (suffix != null ? suffix : "");
		// The N value always contains its semicolons and so is always written, while FN below is
		// written even when empty.
		appendField(sb, "N:", last + ";" + first + ";" + middle + ";"
				+ suff + ";");
		String display = (displayName != null ? displayName : "");
		sb.append("FN:").append(display).append(NL);

		// Numbers and attributes are read by the same index. A number without the mobile flag is
		// labelled VOICE, so flags 520 give TEL;HOME;WORK;VOICE: .
		if (!phoneNumbers.isEmpty()) {
			for (int ndx = 0; ndx < phoneNumbers.size(); ndx++) {
				String field = "";
				String value = (String) phoneNumbers.elementAt(ndx);
				
				int phoneAttr = ((Integer) phoneNumberAttr.elementAt(ndx)).intValue();
				if ((phoneAttr & ATTR_HOME) != 0) {
					field = field + ";HOME";
				}
				if ((phoneAttr & ATTR_WORK) != 0) {
					field = field + ";WORK";
				}
				if ((phoneAttr & ATTR_MOBILE) != 0) {
					field = field + ";CELL";
				}else {
					field = field + ";VOICE";
				}
				appendField(sb, "TEL" + field + ":", value);
				
			}
		}

		if (!emails.isEmpty()) {
			for (int ndx = 0; ndx < emails.size(); ndx++) {
				String field = "";
				String value = (String) emails.elementAt(ndx);
				int emailAttr = ((Integer) this.emailAttr.elementAt(ndx))
						.intValue();
				if ((emailAttr & ATTR_HOME) != 0) {
					field = field + ";HOME";
				}
				if ((emailAttr & ATTR_WORK) != 0) {
					field = field + ";WORK";
				}
				appendField(sb, "EMAIL" + field + ":", value);
			}
		}

		appendField(sb, "ORG:", company);
		appendField(sb, "TITLE:", title);
		appendField(sb, "ADR:", address);
		appendField(sb, "ADR;HOME:", homeAddress);
		appendField(sb, "ADR;WORK:", workAddress);
		appendField(sb, "NOTE:", notes);

		sb.append("END:VCARD");
		sb.append(NL);
		return new String(sb);
	}

	/**
	 * Utility method for formatting vCard
	 * 
	 * @param sb
	 *            the string buffer containing all the fields of the vCard
	 * @param field
	 * @param value
	 */
	private void appendField(StringBuffer sb, String field, String value) {
		// A null or empty value produces no line at all.
		if (!StringUtil.isNullOrEmpty(value)) {
			String vcardField = value;
			
         try { 
        	 vcardField = new QuotedPrintableCodec().encode(value, "UTF-8");
			ULog.debugLog("Format Card:Encoded Val: " + vcardField);
		} catch (Exception e) {
			ULog.errorLog(e.getMessage());
		}
			 
        	  // When encoding leaves the value unchanged it is written plain; otherwise the
        	  // parameters go before the colon, so ADR;HOME: becomes
        	  // ADR;HOME;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8: followed by the encoded text. If
        	  // encoding throws, vcardField still equals value and the plain form is used.
        	  if (vcardField.equals(value)) {
        		  sb.append(field);
        	
			sb.append(value).append(NL);
        	  }else {
        		  sb
					.append(StringUtil
								.replace(
											field,
											":",
											";ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:"))
					.append(vcardField).append(NL);
        	  }
		}
	}
	
	
	private boolean checkEmail(String aValue) {
		
		return (aValue != null && !"".equals(aValue) && aValue.indexOf("@") != -1);
		
	}
	
	
	/**
	 * @return the displayName
	 */
	public String getDisplayName() {
		return displayName;
	}
	/**
	 * @return the emails
	 */
	public Vector getEmails() {
		// Returns the vector itself, in the same order as getEmailAttrs, or null if parseVCard has
		// not run.
		return emails;
	}
	/**
	 * @return the emailAttr
	 */
	public Vector getEmailAttrs() {
		return emailAttr;
	}
	/**
	 * @return the phoneNumbers
	 */
	public Vector getPhoneNumbers() {
		return phoneNumbers;
	}
	/**
	 * @return the phoneNumberAttr
	 */
	public Vector getPhoneNumberAttrs() {
		return phoneNumberAttr;
	}
	
	/**
	 * @return the firstName
	 */
	public String getFirstName() {
		return firstName;
	}
	/**
	 * @return the lastName
	 */
	public String getLastName() {
		return lastName;
	}
	/**
	 * @return the company
	 */
	public String getCompany() {
		return company;
	}
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * @return the homeAddress
	 */
	public String getHomeAddress() {
		return homeAddress;
	}
	/**
	 * @return the workAddress
	 */
	public String getWorkAddress() {
		return workAddress;
	}
	/**
	 * @return the notes
	 */
	public String getNotes() {
		return notes;
	}
	/**
	 * @return the photo
	 */
	public String getPhoto() {
		return photo;
	}

	/**
	 * @param Content the raw item content
	 */
	public void setContent(byte[] Content) {
		super.setContent(Content);
		// Size and CRC32 both come from the same bytes, so the stored crc is recomputed whenever
		// content is set.
		super.setSize(Content.length);
		this.crc = String.valueOf(CRC32.calculate(Content));
	}

	/**
	 * Re-exports the cached device contact and returns it as a vCard
	 */
	public byte[] getContent() {

		U5Contact aContact = null;
		byte[] content = null;

		aContact = new U5Contact();
		// The device contact is looked up in the sync source's cache by this item's id; parsing
		// and reformatting it means only the fields parseVCard keeps reach the output.
		Contact c = (Contact) UContactSyncSourceJ2ME.getCacheContacts().get(
				getId());
		String vCard = UContactSyncSourceJ2ME.exportVCard( c );
			aContact.parseVCard(vCard);
	
		vCard = aContact.formatVCard();
		// UTF-8, the encoding the sync state reads outgoing text in
		try {
			content = vCard.getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException uee) {
			// Falls back to the platform default encoding.
			content = vCard.getBytes();
		}
		return content;
	}
	/**
	 * @return the crc
	 */
	public String getCrc() {
		return crc;
	}
	/**
	 * @param crc the crc to set
	 */
	public void setCrc(String crc) {
		this.crc = crc;
	}
	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}
	

}
