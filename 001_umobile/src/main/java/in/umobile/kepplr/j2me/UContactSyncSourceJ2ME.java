/*
 * Connects a SyncML contact sync to the device's JSR 75 contact list. RetrieveAllItems reads every
 * device contact, round-trips it through vCard into a U5Contact, stores an id/CRC/size summary in
 * the inherited mHashMgr and caches the device Contact by the same id in cacheContacts.
 * updateStatus then compares those summaries with the id:crc string saved last session to mark
 * items updated, unchanged or deleted. Server commands arrive through addItem, updateItem and
 * deleteItem, which find device contacts through the cache or by name matching and rewrite them
 * via persist, cleanupContact and updateContact. getState2Persist builds the string for the next
 * session, and endSync clears the cache and closes the shared list.
 */
package in.umobile.kepplr.j2me;

import in.umobile.kepplr.U5;
import in.umobile.kepplr.U5Contact;
import in.umobile.u5.ds.DSSyncSource;
import in.umobile.u5.ds.U5Item;
import in.umobile.u5.exceptions.CancelSyncException;
import in.umobile.u5.exceptions.InvalidSyncMLException;
import in.umobile.u5.utils.StringUtil;
import in.umobile.u5.utils.log.ULog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;

public class UContactSyncSourceJ2ME extends DSSyncSource {
    /**
     * Shared open contact list. persist, RetrieveAllItems, deleteItem and deleteAllItems open it
     * when null, and endSync closes it; findContact(U5Contact), cleanupContact and updateContact
     * use it without opening it, so one of the opening methods must run first.
     */
    ContactList mContactList = null;
    /**
     * One PIM instance shared by every object of this class; it opens lists and does vCard
     * serialization.
     */
    private static final PIM mPIMInstance = PIM.getInstance();

    /**
     * Short aliases for the PIM field ids, used in cleanupContact's field array and in the name
     * and phone matching code.
     */
    private static final int NAME = Contact.NAME;
    private static final int FORMATTED_NAME = Contact.FORMATTED_NAME;
    private static final int TEL = Contact.TEL;
    private static final int EMAIL = Contact.EMAIL;
    private static final int ORG = Contact.ORG;
    private static final int TITLE = Contact.TITLE;
    private static final int ADDR = Contact.ADDR;
    private static final int NOTE = Contact.NOTE;
    private static final int PHOTO = Contact.PHOTO;

    /**
     * Attribute ids exposed as public constants; ATTR_NONE is the attribute updateContact always
     * accepts for email.
     */
    public static final int ATTR_ASST = Contact.ATTR_ASST;
    public static final int ATTR_AUTO = Contact.ATTR_AUTO;
    public static final int ATTR_FAX = Contact.ATTR_FAX;
    public static final int ATTR_HOME = Contact.ATTR_HOME;
    public static final int ATTR_MOBILE = Contact.ATTR_MOBILE;
    public static final int ATTR_OTHER = Contact.ATTR_OTHER;
    public static final int ATTR_PAGER = Contact.ATTR_PAGER;
    public static final int ATTR_PREFERRED = Contact.ATTR_PREFERRED;
    public static final int ATTR_SMS = Contact.ATTR_SMS;
    public static final int ATTR_WORK = Contact.ATTR_WORK;
    public static final int ATTR_NONE = Contact.ATTR_NONE;
    /**
     * Used only to request garbage collection before the full scans in RetrieveAllItems and
     * findContactWithFnLnId.
     */
    Runtime r = Runtime.getRuntime();
    /**
     * Static map from sync id (device UID, or a 1-based position when the workaround flag is set)
     * to device Contact. The constructor replaces it, so all instances share the table made by the
     * most recent construction; RetrieveAllItems refills it and endSync clears it.
     */
    private static Hashtable cacheContacts;


    /**
     * When set, contacts are matched by name and get position-based ids instead of UIDs. Once the
     * setter below sets it, nothing in this class resets it.
     */
    public boolean bSamsungWorkaround = false;


    public boolean isSamsungWorkaround() {
        return bSamsungWorkaround;
    }

    public void setSamsungWorkaround() {
        bSamsungWorkaround = true;
    }

    public static Hashtable getCacheContacts() {
        return cacheContacts;
    }


    /**
     * Colon-separated id:crc pairs saved after an earlier session; RetrieveAllItems passes it to
     * updateStatus at its end, so it should be set before that call.
     */
    public String state2Persist;

    public void setState2Persist(String state2Persist) {
        this.state2Persist = state2Persist;
    }

    /**
     * Hands the engine's cancel object to the base class and starts the shared cache empty.
     */
    public UContactSyncSourceJ2ME(U5 Umobilem) {
        super(Umobilem.getCancelSync());
        cacheContacts = new Hashtable();
    }

    public void beginSync(int syncMode) throws InvalidSyncMLException, CancelSyncException {
        ULog.infoLog("Sync Started - Contact Sync " + syncMode);

        super.beginSync(syncMode);
    }

    /**
     * The base class runs first, then deleted entries leave the hash manager before the cache is
     * emptied and the list closed; a PIMException on close is only logged.
     */
    public void endSync() throws InvalidSyncMLException {
        super.endSync();
        mHashMgr.removeDeletedItems();
        try {
            cacheContacts.clear();
            mContactList.close();
        } catch (PIMException e) {
            ULog.errorLog("PIM instance already closed");
        }

    }



    /**
     * Reports whether the workaround flag is needed by looking at the first contact's UID: a UID
     * containing '@' gives true. It returns false when the list has no UID field, when the list is
     * empty, or after a PIMException. If mContactList is null it opens a list of its own without
     * storing it in the field.
     */
    public boolean isworkaroundrqd() {
        PIM p = PIM.getInstance();
        ContactList contactList = null;
        boolean bWorkaroundRqd = false;
        Enumeration list = null;


        try {

            if (mContactList == null) {
                contactList = (ContactList) p.openPIMList(PIM.CONTACT_LIST,
                        PIM.READ_WRITE);
            } else {
                contactList = mContactList;
            }


            if (!contactList.isSupportedField(Contact.UID)) {
                return false;
            }

            list = contactList.items();

            // Only the first enumerated contact is checked; for example a UID of "12@dev" gives
            // true and "12" gives false.
            if (list.hasMoreElements() && (((Contact) list.nextElement()).getString(Contact.UID, 0).indexOf("@") != -1))

                bWorkaroundRqd = true;


        }


        catch (PIMException e) {


            ULog.errorLog(e.getMessage());


        }

        return bWorkaroundRqd;

    }

    /**
     * Stores a U5Contact on the device and rewrites its id with the result. An existing device
     * contact is looked up by id from the cache, or by name with the workaround flag. Its fields
     * are emptied, or a new contact is created when none is found, and updateContact fills and
     * commits it. The id becomes the device UID on success and null on failure or on any
     * exception.
     */
    public void persist(U5Contact contact) {

        String id = contact.getId();

        Contact c = null;

        try {

            if (mContactList == null) {
                mContactList = (ContactList) mPIMInstance.openPIMList(
                        PIM.CONTACT_LIST, PIM.READ_WRITE);
            }

            // If the contact has an ID, attempt to find the existing device contact
            if (id != null) {

                if (isSamsungWorkaround()) {
                    c = findContact(contact);
                } else {
                    c = findContact(id);
                }

                // Emptying the matched contact first makes updateContact's add calls replace the
                // old values instead of appending to them.
                this.cleanupContact(c);
            }


            // Reached when the incoming contact had no id or no device contact matched it.
            if (c == null) {
                c = mContactList.createContact();
            }

            // Update contact
            if (updateContact(c, contact)) {

                // The UID is read after updateContact's commit; when the list has no UID field the
                // contact keeps the server id that addItem gave it.
                if (mContactList.isSupportedField(Contact.UID)) {

                    String uid = c.getString(Contact.UID, 0);
                    ULog.debugLog("After Commit" + uid);
                    contact.setId(uid);
                }


            } else {
                // A null id tells addItem that nothing was stored, so it skips inserting a
                // summary.
                contact.setId(null);
            }

        } catch (PIMException e) {
            ULog.errorLog(e.getMessage());
            contact.setId(null);
        } catch (Exception e) {
            ULog.errorLog(e.getMessage());
            contact.setId(null);
        }
    }



    /**
     * Cache lookup only; ids not loaded by RetrieveAllItems return null, and nothing here throws
     * the declared PIMException.
     */
    public Contact findContact(String id) throws PIMException {
        // Look up the cached device contact
        return (Contact) cacheContacts.get(id);
    }

    /**
     * Tries the cache first. On a miss it reopens mContactList and builds an uncommitted template
     * contact from given and family name (or display name) plus phone numbers. It asks the list
     * for items matching that template and returns the first one, or null.
     */
    public Contact findContactWithFnLnId(U5Contact vcontact) {

        r.gc();
        Contact contact = null;
        Enumeration list = null;

        String id = vcontact.getId();

        contact = (Contact) cacheContacts.get(id);

        if (contact == null) {

            try {
                mContactList = (ContactList) mPIMInstance.openPIMList(
                        PIM.CONTACT_LIST, PIM.READ_WRITE);
            } catch (PIMException ex) {


                ULog.infoLog(ex.getMessage());


            }

            // The template is never committed; it serves only as the pattern passed to
            // items(Contact).
            Contact c = mContactList.createContact();

            String[] name = null;

            if (mContactList.isSupportedField(NAME)) {
                // The array length follows the device's NAME layout; only the given and family
                // slots are filled, the rest stay null.
                name = new String[mContactList.stringArraySize(NAME)];

                name[Contact.NAME_GIVEN] = vcontact.getFirstName();
                name[Contact.NAME_FAMILY] = vcontact.getLastName();
                c.addStringArray(NAME, 0, name);

            } else if (mContactList.isSupportedField(FORMATTED_NAME)) {
                c.addString(FORMATTED_NAME, Contact.ATTR_NONE, vcontact.getDisplayName());

            }

            Vector phoneNums = vcontact.getPhoneNumbers();
            Vector numTypes = vcontact.getPhoneNumberAttrs();


            if (mContactList.isSupportedField(TEL) && !phoneNums.isEmpty()) {
                String num = "";
                int type = 0;


                for (int i = 0; i < phoneNums.size(); i++) {

                    num = (String) phoneNums.elementAt(i);
                    // numTypes runs parallel to phoneNums: entry i is the attribute for number i.
                    type = ((Integer) numTypes.elementAt(i)).intValue();

                    if (!((StringUtil.isNullOrEmpty(num)))) {
                        c.addString(TEL, type, num);
                        ULog.infoLog("Updating TEL " + num);
                    }
                }
            }

            try {
                list = mContactList.items(c);
            } catch (PIMException ex) {
                ex.printStackTrace();
            }


            if (list != null && list.hasMoreElements()) {
                return (Contact) list.nextElement();
            }

            return null;
        }


        return contact;

    }


    /**
     * Returns the cached contact for the id when present, otherwise scans every device contact for
     * a name match. It returns null for a null argument, when nothing matches, or when the scan
     * throws.
     */
    public Contact findContact(U5Contact vcontact) throws PIMException {
        Contact contact = null;
        if (vcontact == null) {
            return contact;
        }

        ULog.debugLog("Find Contact FN: " + vcontact.getDisplayName()
                + " FirstName: " + vcontact.getFirstName() + " LastName: "
                + vcontact.getLastName());

        contact = (Contact) cacheContacts.get(vcontact.getId());

        if (contact == null) {

            String[] vContactName = null;

            if (mContactList.isSupportedField(NAME)) {
                vContactName = new String[mContactList.stringArraySize(NAME)];
            }

            String formattedNameContact = null;
            String formattedNameUContact = "";


            try {
                Enumeration list = mContactList.items();

                while (list.hasMoreElements()) {

                    contact = (Contact) list.nextElement();

                    formattedNameContact = null;


                    if (mContactList.isSupportedField(NAME)) {
                        vContactName = contact.getStringArray(NAME, 0);
                    }

                    if (mContactList.isSupportedField(FORMATTED_NAME)) {
                        formattedNameContact = contact.getString(FORMATTED_NAME, 0);
                    }

                    // With structured names that have both given and family slots, display name,
                    // last name and first name must all match the device values, ignoring case.
                    // Otherwise only the formatted name is compared.
                    if (mContactList.isSupportedField(NAME)
                            && mContactList.isSupportedArrayElement(NAME, Contact.NAME_FAMILY)
                            && mContactList.isSupportedArrayElement(NAME, Contact.NAME_GIVEN)) {

                        if (StringUtil.equalsIgnoreCase(vcontact.getDisplayName(), formattedNameContact)
                                && StringUtil.equalsIgnoreCase(vcontact.getLastName(), vContactName[Contact.NAME_FAMILY])

                                && StringUtil.equalsIgnoreCase(vcontact.getFirstName(), vContactName[Contact.NAME_GIVEN])) {


                            ULog.debugLog("Found Contact FN: "
                                    + formattedNameContact + " FirstName: "
                                    + vContactName[Contact.NAME_GIVEN]
                                    + " LastName: "
                                    + vContactName[Contact.NAME_FAMILY]);

                            return contact;
                        }

                    } else {


                        formattedNameUContact = "";
                        // Without a display name the comparison key is last name followed by first
                        // name with no separator, for example "Rao" and "Anu" give "RaoAnu".
                        if ((StringUtil.isNullOrEmpty(vcontact.getDisplayName()))) {
                            formattedNameUContact = "" + vcontact.getLastName()
                                    + vcontact.getFirstName();
                        } else {
                            formattedNameUContact = "" + vcontact.getDisplayName();
                        }

                        if (StringUtil.equalsIgnoreCase(formattedNameContact, formattedNameUContact)) {
                            return contact;
                        }

                    }
                }
            } catch (Exception e) {
                // Any exception ends the scan; it is logged with the last values read and the
                // method returns null.
                ULog.errorLog("Last Contact FN: " + formattedNameContact
                        + " FirstName: " + vContactName[Contact.NAME_GIVEN]
                        + " LastName: " + vContactName[Contact.NAME_FAMILY]
                        + e.getMessage());
            }
            // No contact matched, or the scan failed: none is returned.
            contact = null;
        }

        return contact;
    }

    /**
     * Rebuilds the hash manager and cache from the device. Each contact is exported as vCard,
     * parsed and reformatted into a U5Contact, and only its id, CRC and size go into mHashMgr. Ids
     * are the device UID, or the 1-based position when the workaround flag is set. A card that
     * fails to parse is skipped and logged.
     */
    public void RetrieveAllItems() {
        r.gc();

        // Get the list of all Contact items from device and add them to cache
        // To speed up comparison while sycing
        mHashMgr.reset();
        cacheContacts.clear();

        int i = 0;

        Enumeration list = null;


        try {
            if (mContactList == null) {
                mContactList = (ContactList) mPIMInstance.openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE);
            }

        } catch (PIMException ex) {

            ULog.infoLog(ex.getMessage());

        }

        try {

            list = mContactList.items();

        } catch (PIMException ex1) {

            ULog.infoLog(ex1.getMessage());

        } catch (Exception ex_1) {

            ULog.infoLog(ex_1.getMessage());

        }

        // Enumerate and add a hash for each item
        while (list.hasMoreElements()) {
            // i rises before the parse, so position ids stay tied to enumeration order even when a
            // card is skipped; the third contact gets "3".
            i++;
            Contact c = (Contact) list.nextElement();

            try {
                U5Contact vcontact = new U5Contact();


                String temp = exportVCard(c);
                ULog.infoLog(temp);
                vcontact.parseVCard(temp);


                if (isSamsungWorkaround()) {
                    vcontact.setId(String.valueOf(i));
                } else if (mContactList.isSupportedField(Contact.UID)) {

                    vcontact.setId(c.getString(Contact.UID, 0));

                }

                // The summary's CRC and size are read after the content is set to the reformatted
                // UTF-8 vCard, so the comparisons in updateStatus use this normalized form.
                vcontact.setContent(vcontact.formatVCard().getBytes("UTF-8"));

                U5Contact vc = new U5Contact();

                vc.setId(vcontact.getId());
                vc.setCrc(vcontact.getCrc());
                vc.setSize(vcontact.getSize());

                mHashMgr.insert(vc);
                this.cacheContacts.put(vcontact.getId(), c);

            } catch (Exception e) {

                ULog.errorLog("VCard not good, skipping this card");

            }
        }

        ULog.infoLog("Retrieved " + i + " Contacts");

        // Runs after the hash manager holds the current device summaries, so saved CRCs are
        // compared with fresh ones.
        updateStatus(state2Persist);

    }

    /**
     * Decodes the vCard bytes as UTF-8 through the PIM serializer and takes the first decoded
     * item; encoding and PIM errors are logged.
     */
    public void importVCard(Contact c, String vcard) {
        try {
            ByteArrayInputStream input = new ByteArrayInputStream(vcard.getBytes("UTF-8"));
            String encoding = "UTF-8";
            Contact contact = (Contact) mPIMInstance.fromSerialFormat(input, encoding)[0];

        } catch (UnsupportedEncodingException ex) {
            ULog.errorLog(ex.getMessage());
        } catch (PIMException ex) {
            ULog.errorLog(ex.getMessage());
        }
    }

    /**
     * Serializes one contact in the first format the PIM reports for contact lists and decodes the
     * bytes as UTF-8. On any exception it logs and returns whatever was written so far, decoded
     * with the platform default charset.
     */
    public static String exportVCard(Contact c) {
        // Exports a single Contact as vCard
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        String[] formats = mPIMInstance.supportedSerialFormats(PIM.CONTACT_LIST);


        try {
            mPIMInstance.toSerialFormat(c, output, "UTF-8", formats[0]);
            return new String(output.toByteArray(), "UTF-8");
        } catch (PIMException ex) {
            ULog.errorLog(ex.getMessage());
        } catch (IOException ex) {
            ULog.errorLog(ex.getMessage());
        } catch (Exception ex) {

            ULog.infoLog(ex.getMessage());
        }

        return output.toString();
    }

    /**
     * Removes every value of each listed field that the list supports. Each field has its own try,
     * so a read-only field is logged and the loop goes on to the next field.
     */
    private void cleanupContact(Contact c) {
        ULog.debugLog("Cleaning up  Contact First");
        // Empty the multi-value fields before they are filled again

        int[] fields = {FORMATTED_NAME, NAME, TEL, EMAIL, TITLE, ORG, ADDR, NOTE, PHOTO};

        for (int i = 0; i < fields.length; i++) {
            try {


                if (mContactList.isSupportedField(fields[i])) {


                    int count = c.countValues(fields[i]);

                    for (int index = 0; index < count; index++) {


                        // Index 0 is removed each time because the remaining values shift down;
                        // with three values, three removals at 0 empty the field.
                        c.removeValue(fields[i], 0);
                        ULog.debugLog("Removed Field  : " + fields[i] + " index : " + index);

                    }
                }
            } catch (Exception e1) {

                ULog.errorLog("Field is Read Only : " + fields[i]);

            }
        }

    }

    /**
     * Adds each non-empty supported value from the U5Contact to c and returns true if at least one
     * was added. Any exception sets the result to false, but commit still runs, so values added
     * before the failure are saved. A commit failure is printed and leaves the result unchanged.
     */
    private boolean updateContact(Contact c, U5Contact contact) {
        boolean rv = false;

        String formattedName = contact.getDisplayName();
        String firstName = contact.getFirstName();
        String lastName = contact.getLastName();

        String addr = contact.getAddress();
        String addrH = contact.getHomeAddress();
        String addrW = contact.getWorkAddress();

        // Employment and notes fields
        String company = contact.getCompany();
        String title = contact.getTitle();
        String photo = contact.getPhoto();
        String notes = contact.getNotes();

        ULog.infoLog("Updating Contact " + contact.getId());
        try {
            // Update name
            String[] name = null;

            if (mContactList.isSupportedField(Contact.NAME)) {
                name = new String[mContactList.stringArraySize(Contact.NAME)];
            }

            boolean bAdd = false;

            if (mContactList.isSupportedArrayElement(Contact.NAME,
                    Contact.NAME_GIVEN)
                    && !StringUtil.isNullOrEmpty(firstName)) {
                name[Contact.NAME_GIVEN] = firstName;
                rv = true;
                bAdd = true;
                ULog.infoLog("Updating Given Name " + firstName);
            }

            if (mContactList.isSupportedArrayElement(Contact.NAME,
                    Contact.NAME_FAMILY)
                    && !StringUtil.isNullOrEmpty(lastName)) {
                name[Contact.NAME_FAMILY] = lastName;
                rv = true;
                bAdd = true;
                ULog.infoLog("Updating Family Name " + lastName);
            }

            if (bAdd) {
                // One NAME value is added with only the given and family slots set.
                c.addStringArray(Contact.NAME, Contact.ATTR_NONE, name);
                ULog.infoLog("Updating All Names ");
            } else {
                ULog.infoLog("No Name to be updated");
            }


            // Add the formatted name field
            if (mContactList.isSupportedField(Contact.FORMATTED_NAME)) {


                if (!StringUtil.isNullOrEmpty(formattedName)) {
                    c.addString(Contact.FORMATTED_NAME, Contact.ATTR_NONE, formattedName);
                    ULog.infoLog("Updating Formatted Name " + formattedName);
                    rv = true;
                } else {
                    // Without a display name the formatted name is first name then last name,
                    // unseparated: "Anu" and "Rao" give "AnuRao".
                    c.addString(Contact.FORMATTED_NAME, Contact.ATTR_NONE, firstName + lastName);
                    rv = true;
                }

            } else {
                if (formattedName != null) {
                    ULog.errorLog("Unable to update Formatted Name " + formattedName);
                }
            }

            // Add email addresses
            String email = "";

            Vector emails = contact.getEmails();
            Vector attrs = contact.getEmailAttrs();

            for (int i = 0; i < attrs.size(); i++) {
                ULog.infoLog("3 " + attrs.elementAt(i));
            }

            if (mContactList.isSupportedField(Contact.EMAIL) && !emails.isEmpty()) {
                int arraySize = mContactList.getSupportedAttributes(Contact.EMAIL).length;

                for (int i = 0; i < emails.size(); i++) {
                    email = (String) emails.elementAt(i);
                    int elemAttr = ((Integer) attrs.elementAt(i)).intValue();

                    // emails and attrs are parallel vectors. An address is added only if it is
                    // non-empty and its attribute is ATTR_NONE or one the list supports for EMAIL.
                    if (!(StringUtil.isNullOrEmpty(email))
                            && (elemAttr == ATTR_NONE || mContactList.isSupportedAttribute(Contact.EMAIL, elemAttr))) {
                        c.addString(Contact.EMAIL, elemAttr, email);
                        rv = true;
                        ULog.infoLog("Updating EMAIL " + email);
                    }
                }
            }

            // Add phone numbers
            Vector phoneNums = contact.getPhoneNumbers();
            Vector numTypes = contact.getPhoneNumberAttrs();

            String num = "";
            int type = 0;

            if (mContactList.isSupportedField(Contact.TEL) && !phoneNums.isEmpty()) {
                for (int i = 0; i < phoneNums.size(); i++) {
                    num = (String) phoneNums.elementAt(i);
                    type = ((Integer) numTypes.elementAt(i)).intValue();
                    // Type 0 skips the supported-attribute check; other types the list does not
                    // support for TEL are dropped.
                    if (!(StringUtil.isNullOrEmpty(num)) && (type == 0 || mContactList.isSupportedAttribute(Contact.TEL, type))) {
                        c.addString(Contact.TEL, type, num);
                        rv = true;
                        ULog.infoLog("Updating TEL " + num);
                    }
                }
            }


            // Add address
            if (!StringUtil.isNullOrEmpty(addr) && mContactList.isSupportedField(Contact.ADDR)) {
                String[] addrE = null;
                addrE = new String[mContactList.stringArraySize(Contact.ADDR)];

                rv = true;
                // The address is split on ';' and part i goes to ADDR slot i. For example
                // "box;ext;street;city" fills slots 0 to 3, while unsupported slots, empty parts
                // and parts beyond the device array length are left out.
                String sAddr[] = StringUtil.split(addr, ";");

                for (int i = 0; i < addrE.length && i < sAddr.length; i++) {
                    if (mContactList.isSupportedArrayElement(Contact.ADDR, i) && !StringUtil.isNullOrEmpty(sAddr[i])) {
                        addrE[i] = sAddr[i];
                    }
                    ULog.infoLog("Updating Addr Field : " + i + " Value :" + sAddr[i]);
                }
                c.addStringArray(Contact.ADDR, Contact.ATTR_NONE, addrE);
                ULog.infoLog("Updated  Address :" + addr);

            }

            if (!StringUtil.isNullOrEmpty(addrH) && mContactList.isSupportedField(Contact.ADDR)) {
                String[] addrE = null;
                addrE = new String[mContactList.stringArraySize(Contact.ADDR)];

                rv = true;
                String sAddr[] = StringUtil.split(addrH, ";");

                for (int i = 0; i < addrE.length && i < sAddr.length; i++) {
                    if (mContactList.isSupportedArrayElement(Contact.ADDR, i) && !StringUtil.isNullOrEmpty(sAddr[i])) {
                        addrE[i] = sAddr[i];
                    }
                    ULog.infoLog("Updating Addr Field : " + i + " Value :" + sAddr[i]);
                }
                // Same mapping as the address above, stored with the home attribute instead of
                // ATTR_NONE.
                c.addStringArray(Contact.ADDR, Contact.ATTR_HOME, addrE);
                ULog.infoLog("Updated HOME Address :" + addrH);
            }



            if (!StringUtil.isNullOrEmpty(addrW) && mContactList.isSupportedField(Contact.ADDR)) {
                String[] addrE = null;

                addrE = new String[mContactList.stringArraySize(Contact.ADDR)];

                rv = true;
                String sAddr[] = StringUtil.split(addrW, ";");

                for (int i = 0; i < addrE.length && i < sAddr.length; i++) {
                    if (mContactList.isSupportedArrayElement(Contact.ADDR, i) && !StringUtil.isNullOrEmpty(sAddr[i])) {
                        addrE[i] = sAddr[i];
                    }
                    ULog.infoLog("Updating Addr Field : " + i + " Value :" + sAddr[i]);
                }
                // Same mapping again, stored with the work attribute.
                c.addStringArray(Contact.ADDR, Contact.ATTR_WORK, addrE);
                ULog.infoLog("Updated WORK Address :" + addrW);

            }

            if (mContactList.isSupportedField(Contact.ORG) && !StringUtil.isNullOrEmpty(company)) {
                rv = true;
                c.addString(ORG, ATTR_NONE, company);
            }

            if (mContactList.isSupportedField(Contact.TITLE) && !StringUtil.isNullOrEmpty(title)) {
                rv = true;
                c.addString(TITLE, ATTR_NONE, title);
            }

            if (mContactList.isSupportedField(Contact.NOTE) && !StringUtil.isNullOrEmpty(notes)) {
                rv = true;
                c.addString(NOTE, ATTR_NONE, notes);
                ULog.infoLog("updating the NOTE field :" + notes);
            }

            if (mContactList.isSupportedField(Contact.PHOTO) && !StringUtil.isNullOrEmpty(photo)) {
                rv = true;
                // The photo string's bytes, taken with the platform default charset, are stored as
                // the binary value without decoding.
                byte[] photoArray = photo.getBytes();
                c.addBinary(Contact.PHOTO, Contact.ATTR_NONE, photoArray, 0, photoArray.length);
                ULog.infoLog("updating the PHOTO field :" + photo);
            }
        } catch (Exception e) {
            rv = false;
            ULog.errorLog(e.getMessage());

        }

        try {
            // Commit runs whether or not filling succeeded.
            c.commit();
        } catch (PIMException ex) {
            ex.printStackTrace();
        }

        return rv;
    }

    // Add a new item from the server. Returns the device id, or null if it could not be stored.
    public String addItem(U5Item item) throws InvalidSyncMLException {

        // Only a non-null item whose persist returns an id gets a summary in mHashMgr; the added
        // counter rises in every case past the sync mode check.
        ULog.infoLog("New item " + item.getId() + " from server.");


        if (syncMode == 203 || syncMode == 202) {
            // One way sync modes do not accept items from the server
            ULog.errorLog("Server is trying to update items for a one way sync! (syncMode: " + syncMode + ")");
            return null;
        }

        String newItemId = null;
        if (item != null) {
            U5Contact contact = new U5Contact();


            try {
                // Content is decoded as UTF-8 and reformatted; if UTF-8 is unavailable the
                // platform default charset is used for both steps.
                contact.parseVCard(new String(item.getContent(), "UTF-8"));
                contact.setContent(contact.formatVCard().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException uee) {
                contact.parseVCard(new String(item.getContent()));
                contact.setContent(contact.formatVCard().getBytes());
                ULog.errorLog("UTF-8 Encoding exception");
            }
            // persist looks for an existing device contact under this id and replaces it with the
            // device UID, the same server id when UIDs are unsupported, or null.
            contact.setId(item.getId());


            persist(contact);
            newItemId = contact.getId();

            // Add new item
            if (newItemId != null) {
                U5Contact vc = new U5Contact();

                vc.setId(contact.getId());
                vc.setCrc(contact.getCrc());
                vc.setSize(contact.getSize());

                mHashMgr.insert(vc);
                ULog.infoLog("Added " + contact.getFirstName() + "with ID:" + contact.getId());

            } else {
                ULog.infoLog("Error Adding  " + contact.getFirstName());
            }

        }

        // Counts attempts: a null item or a failed store still increments it.
        m_NumItemsAdded++;

        return newItemId;
    }

    // Update an item by storing it again through addItem.

    public int updateItem(U5Item item) throws InvalidSyncMLException {
        ULog.infoLog("Updated item " + item.getId() + " from server.");
        if (syncMode == 203 || syncMode == 202) {
            // One way sync modes do not accept items from the server
            return ERROR;
        }

        // An update is stored through addItem. persist finds the contact by id and empties it
        // before refilling. Both the added and updated counters rise, and 500 is returned when
        // addItem stored nothing.
        if (addItem(item) == null)
            return ERROR;

        // Reached only when addItem returned an id.
        m_NumItemsUpdated++;

        return SUCCESS;
    }

    /**
     * Removes the matching device contact and its hash manager entry. With the workaround flag the
     * stored summary for itemId is passed to the name-matching findContact, which finds the cached
     * contact under that position id; otherwise the cache is used directly.
     */
    public int deleteItem(String itemId) throws InvalidSyncMLException {
        ULog.infoLog("Delete from server for item " + itemId);

        if (syncMode == 203 || syncMode == 202) {
            // One way sync modes do not accept deletes from the server
            return ERROR;
        }

        try {
            if (mContactList == null) {
                mContactList = (ContactList) mPIMInstance.openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE);
            }

            Contact c = null;

            if (isSamsungWorkaround()) {
                U5Contact vc = (U5Contact) mHashMgr.getItem(itemId);
                c = findContact(vc);

            } else {
                c = findContact(itemId);
            }

            // A missing contact is not an error: SUCCESS is returned and the delete counter rises,
            // as they also do after a logged PIMException.
            if (c != null) {
                mContactList.removeContact(c);

                mHashMgr.deleteItem(itemId);

                ULog.infoLog("Deleted Contact with the id :" + itemId);
            }


        } catch (PIMException ex) {
            ex.printStackTrace();
            ULog.errorLog(ex.getMessage());
        }


        m_NumItemsDeleted++;

        return SUCCESS;
    }

    /**
     * Parses pmsg as alternating ids and CRCs, for example "5:abc:7:def", so it expects complete
     * pairs. An id missing from mHashMgr gets a placeholder marked deleted. A present id is
     * reinserted as updated when its current CRC differs from the saved one, else as undefined. In
     * the example, if 5 now has CRC "abd" and 7 is gone, 5 is updated and 7 deleted.
     */
    public void updateStatus(String pmsg) {
        ULog.debugLog("Persisted Keys " + pmsg);
        String props[] = StringUtil.split(pmsg, ':');
        String id = null;
        U5Contact vcImported = null;
        String strNewCrc;
        String strsavedCrc;

        for (int i = 0; i < props.length; i = i + 2) {
            id = props[i];
            // Empty tokens, such as those from an empty pmsg, are skipped.
            if (id.length() > 0) {
                if (!mHashMgr.isKeyPresent(id)) {
                    ULog.debugLog("Key not found " + id);
                    vcImported = new U5Contact();
                    vcImported.setId(id);
                    vcImported.setCurrentState(U5Item.STATE_DELETED);
                    mHashMgr.insert(vcImported);
                } else {
                    vcImported = (U5Contact) mHashMgr.getItem(id);
                    strNewCrc = vcImported.getCrc();
                    strsavedCrc = props[i + 1];
                    ULog.debugLog("Item found old crc: " + strsavedCrc + " New CRC :" + strNewCrc);
                    mHashMgr.deleteItem(id);
                    if (!strNewCrc.equals(strsavedCrc)) {
                        vcImported.setCurrentState(U5Item.STATE_UPDATED);
                    } else {
                        vcImported.setCurrentState(U5Item.STATE_UNDEF);
                    }
                    mHashMgr.insert(vcImported);
                }
            }
        }
    }

    /**
     * Produces the string updateStatus parses: every hash manager key followed by its CRC, joined
     * with ':'. Ids "3" and "9" with CRCs "a" and "b" give "3:a:9:b" or "9:b:3:a", since Hashtable
     * order is unspecified; an empty table gives "".
     */
    public String getState2Persist() {
        String strState2Persist = "";
        String id = null;

        Hashtable tempHash = mHashMgr.getHashTable();
        U5Contact vContact = null;

        Enumeration eHashItems = tempHash.keys();
        while (eHashItems.hasMoreElements()) {
            id = (String) eHashItems.nextElement();
            if (strState2Persist.length() == 0) {
                strState2Persist = id;
            } else {
                strState2Persist = strState2Persist + ":" + id;
            }
            vContact = (U5Contact) tempHash.get(id);
            strState2Persist = strState2Persist + ":" + vContact.getCrc();
        }
        return strState2Persist;
    }


    /**
     * Removes every contact from the device list, opening it if needed; the first exception stops
     * the loop and is logged. The cache and the hash manager are left as they are.
     */
    public void deleteAllItems() {
        Contact c = null;

        int i = 0;

        try {
            if (mContactList == null) {
                mContactList = (ContactList) mPIMInstance.openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE);
            }

            Enumeration list = mContactList.items();

            while (list.hasMoreElements()) {
                i++;
                c = (Contact) list.nextElement();


                if (c != null) {
                    mContactList.removeContact(c);


                }
            }
        } catch (Exception e) {

            ULog.errorLog(e.getMessage());

        }
    }

}
