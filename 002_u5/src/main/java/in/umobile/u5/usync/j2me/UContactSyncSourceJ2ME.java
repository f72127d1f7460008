/*
 * Bridges the device's JSR 75 contact list and the U5 sync layer, turning each phone contact into
 * a vCard-backed U5Contact and back. RetrieveAllItems snapshots every contact into the inherited
 * hash manager and the static cacheContacts table. It then calls updateStatus, which compares that
 * snapshot with the "id:crc" string saved from the previous session and marks each item deleted,
 * updated or unchanged. Server commands arrive through addItem, updateItem and deleteItem; adds
 * and updates go through persist, which finds a contact, clears it, refills it and commits it.
 * getState2Persist produces the string for the next session, and endSync closes the contact list
 * that the other methods open on demand.
 */
package in.umobile.u5.usync.j2me;

import in.umobile.u5.ds.DSSyncSource;
import in.umobile.u5.ds.U5Item;
import in.umobile.u5.exceptions.InvalidSyncMLException;
import in.umobile.u5.usync.U5Contact;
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

/**
 * This class implements a U5 sync source that can handle contact items.
 */
public class UContactSyncSourceJ2ME extends DSSyncSource
{

    /**
     * The contact list instance
     */
    ContactList  mContactList = null;

    public static final int NAME = 106;
    public static final int FORMATTED_NAME = 105;
    public static final int TEL = 115;
    public static final int EMAIL = 103;
    public static final int ORG = 109;
    public static final int TITLE = 116;
    public static final int ADDR = 100;
    public static final int NOTE = 108;
    public static final int PHOTO = 110;

    /* Samsung Workaround Objects */

    public boolean            bSamsungWorkaround = false;
    
    /**
     * When true, RetrieveAllItems numbers contacts by their position in the enumeration instead of
     * using UIDs, and persist and deleteItem look contacts up by name instead of by UID.
     */
    public boolean isSamsungWorkaround()
	{
		return bSamsungWorkaround;
	}

	/**
	 * This setter only turns the flag on; the field is public, so other code can also write it
	 * directly.
	 */
	public void setSamsungWorkaround()
	{
		this.bSamsungWorkaround = true;
	}


    /* Member Objects */

    public String             state2Persist;

    /**
     * Static, so every instance shares one table, and each constructor call replaces it.
     * RetrieveAllItems fills it with id-to-Contact entries under the same ids it gives the hash
     * manager, and both findContact methods check it before scanning the list.
     */
    public static Hashtable   cacheContacts;
    
    /**
     * Returns the shared table itself, so callers see later clears and refills made by
     * RetrieveAllItems or a new instance.
     */
    public static Hashtable getCacheContacts()
    {
    	return cacheContacts;
    }

    /**
     * Set the status to persist onto the device.
     *
     * @param status2Persist - the status to persist
     */
    public void setState2Persist(String status2Persist)
    {
        // RetrieveAllItems hands this value to updateStatus, which reads it as colon-separated id
        // and CRC pairs, so it has to be set before that call.
        this.state2Persist = status2Persist;
    }
    
    /**
     * The PIM instance
     */
    PIM   mPIMInstance;

    public UContactSyncSourceJ2ME()
    {
        // Replaces the static table, dropping whatever entries an earlier instance loaded.
        cacheContacts = new  Hashtable();
    }


    /**
     * Terminates the sync session by performing all necessary cleanup.
     */
    public void endSync() throws InvalidSyncMLException
    {
        super.endSync();
        // the sync is complete, drop the items marked as deleted
        mHashMgr.removeDeletedItems();
        
        // Nulling the field lets the next persist, RetrieveAllItems, deleteItem or isworkaroundrqd
        // call reopen the list; a close failure is only logged and leaves the field set.
        try
        {
            mContactList.close();
            mContactList = null;
        } catch (PIMException e)
        {
            ULog.errorLog(e.getMessage());
        }
    }

    
    /**
     * Looks only at the first contact in enumeration order and returns true if its UID contains
     * "@". An empty list or a PIMException gives false, and the workaround flag itself is not
     * changed here.
     */
    public boolean isworkaroundrqd()
    {
    	boolean bWorkaroundRqd=false;
        Contact currentContact = null;
        
         // Open the contact list
         try
         {
        	if (mContactList == null)
                mContactList = (ContactList)PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE);
             // Only the first contact's UID is checked
            Enumeration items = mContactList.items();
            if(items.hasMoreElements())
             {
                    currentContact = (Contact)items.nextElement();
    	            if(currentContact.getString(Contact.UID, 0).indexOf("@")!=-1) {
   	    	             bWorkaroundRqd=true;
    	             }
               
            }
        } catch (PIMException e)
        {
            ULog.errorLog(e.getMessage());
        }
    	return bWorkaroundRqd;
    }

    /**
     * Writes item to the device and leaves the outcome in item's id: the committed contact's UID
     * on success, null on any failure. An existing contact is found by id, or by name under the
     * workaround. It is emptied by cleanupContact and refilled by updateContact, so it ends up
     * holding only the item's fields; with no id or no match, a new contact is created.
     */
    public void persist(U5Contact item)
    {
        String id = item.getId();
        Contact c = null;

        try
        {
		     if (mContactList == null)
		        mContactList =  (ContactList)PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE);
		    if (id != null)
		    {	
		    	if(isSamsungWorkaround()) {
		    		c = findContact(item);
		    	}else {
		    		c = findContact(id);
		    	}
		    	cleanupContact(c);
		   }
		    
		     if (c == null)
		         c = mContactList.createContact();

		     // A JSR 75 contact is written only by commit, so when updateContact returns false,
		     // neither the cleared fields nor any partial additions reach the store, and the null
		     // id tells addItem the store failed.
		     if (updateContact(c, item))
		     {
		         c.commit();
		         String afterCommitID = null;
		         // The UID is read back after commit because a newly created contact gets its UID
		         // from the platform at commit time; addItem then uses it as the item's id.
		         afterCommitID = c.getString(Contact.UID, 0);
                 ULog.debugLog("After Commit"+afterCommitID);
		         item.setId(afterCommitID);
		     }
		     else
		     {
		         item.setId(null);
		     }
        } catch (PIMException e)
        {
            ULog.errorLog(e.getMessage());
            item.setId(null);
        }catch(Exception e) {
    		ULog.errorLog(e.getMessage());
    		item.setId(null);
    	}
    }

    /**
     * Find a given contact. If not found, return null.
     *
     * @param id the contact ID to find
     *
     * @return the corresponding contact item or null if not found
     */
    public Contact findContact(String id) throws PIMException
    {
    	// The cache is keyed by the ids RetrieveAllItems assigned. On a miss, the whole list is
    	// scanned and each UID compared exactly, so the cost grows with the number of contacts.
    	// Contacts created by persist are not put in the cache, so only the scan finds them.
    	Contact c = (Contact)cacheContacts.get(id);
    	if(c == null) {
	        Enumeration items = mContactList.items();
	        while (items.hasMoreElements())
	        {
	            c = (Contact)items.nextElement();
	            if (c.getString(Contact.UID, 0).equals(id))
	                return c;
	        }
	        return null;
    	}
    	else {
    		return c;
    	}
    }
   
    /**
     * Find a given contact by its formatted, family and given names.
     * If not found, return null.
     *
     * @param item the contact  to find
     *
     * @return the corresponding contact item or null if not found
     */
    public Contact findContact(U5Contact item) 
    throws PIMException
    {
    	Contact c = null;
    	Contact currentContact = null;
    	String currentContactFN = null;
    	
    	if(item != null) {
    	   ULog.debugLog("Find Contact FN: "+item.getDisplayName()+ " FirstName: "+item.getFirstName()+
    			      " LastName: "+item.getLastName());
    	   // Under the workaround the ids are enumeration positions, so a cache hit returns the
    	   // contact that held that position when RetrieveAllItems ran; names are compared only on
    	   // a miss.
    	   c = (Contact)cacheContacts.get(item.getId());
    	   if(c == null) {
	           String[] currentContactFNes = new String[mContactList.stringArraySize(Contact.NAME)];
	           try {
	                 Enumeration items = mContactList.items();
	                 while (items.hasMoreElements())
	                 {
	                   currentContact = (Contact)items.nextElement();
	                   currentContactFN = null;
	                   currentContactFNes = currentContact.getStringArray(Contact.NAME, 0);
	                   if(mContactList.isSupportedField(Contact.FORMATTED_NAME))
	                     currentContactFN = currentContact.getString(Contact.FORMATTED_NAME, 0);
	                   
	                   
	                   // A match needs all three to agree, ignoring case. The display name is
	                   // checked against FORMATTED_NAME, which is null if the list lacks that
	                   // field. The last name is checked against NAME element 0 and the first name
	                   // against element 1, the family and given positions of the JSR 75 name
	                   // array. The first match in enumeration order wins, so of two contacts with
	                   // identical names the earlier one is returned.
	                   if (StringUtil.equalsIgnoreCase(item.getDisplayName(), currentContactFN)
		            	&& StringUtil.equalsIgnoreCase(item.getLastName(), currentContactFNes[0])
					    && StringUtil.equalsIgnoreCase(item.getFirstName(), currentContactFNes[1])
		            	)
		                {
	                     ULog.debugLog("Found Contact FN: "+currentContactFN+ " FirstName: "+currentContactFNes[1]+
	            	            " LastName: "+currentContactFNes[0] );
	                     return currentContact;
		                }
                    }
	                 return null;
	            } catch (Exception e) {
	            	// A failure during the scan counts as no match, so no unrelated contact is
	            	// overwritten or deleted.
	            	ULog.errorLog("Last Contact FN: "+currentContactFN+ " FirstName: "+currentContactFNes[1]+
		            	            " LastName: "+currentContactFNes[0]+ e.getMessage());
	            	return null;
	           }
    	   }
    	}
    	return c;
    }

    /**
     * Reads all contacts on the device into the hash manager and the
     * contact cache, then updates their status.
     */
    public void RetrieveAllItems()
    {
	    // Both stores are cleared first so the snapshot holds only contacts present now; a
	    // leftover entry would hide a deletion from updateStatus.
	    mHashMgr.reset();
	    cacheContacts.clear();
        int count =0;
        
        Contact contact = null;
        mPIMInstance = PIM.getInstance();
            
            // Open the contact list
            try
            {
            if (mContactList == null)
                mContactList = (ContactList)PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE);
            Enumeration contacts = mContactList.items();

            while(contacts.hasMoreElements())
            {
                // count includes cards that fail to parse below, so a skipped card still uses up
                // its position number.
                count++;
                contact = (Contact)contacts.nextElement();
                try
                {
                	U5Contact u5contact = new U5Contact();
                	u5contact.parseVCard(exportVCard(contact));
                	if(isSamsungWorkaround()) {
                		// The id is the 1-based enumeration position: the first contact gets "1"
                		// and the third "3", and these shift when contacts are added or removed
                		// between sessions.
                		u5contact.setId(String.valueOf(count));
                	}
                	else
                	u5contact.setId(contact.getString(Contact.UID, 0));
                	// The exported vCard is parsed and formatted again before being stored as
                	// content, so the stored bytes come from formatVCard rather than the raw
                	// export.
                	u5contact.setContent(u5contact.formatVCard().getBytes("UTF-8"));
                	// Only id, CRC and size go into the hash-manager entry. deleteItem under the
                	// workaround passes such an entry to findContact(U5Contact), which then
                	// depends on the cacheContacts entry added just below.
                	U5Contact stored = new U5Contact();
                	stored.setId(u5contact.getId());
                	stored.setCrc(u5contact.getCrc());
                	stored.setSize(u5contact.getSize());
                    mHashMgr.insert(stored);
                    cacheContacts.put(u5contact.getId(),contact);

                } catch (Exception e)
                {
                	// A card that fails here is left out of both stores, so if its id was
                	// persisted, updateStatus will mark it deleted.
                	ULog.errorLog("VCard not good, skipping this card");
                }
            }
            ULog.infoLog("Retrieved "+ count + " Contacts");
            } catch (Exception e)
            {
                ULog.errorLog(e.getMessage());
                // A list that could not be read would have every stored id marked deleted, so
                // the sync of this source stops here.
                throw new RuntimeException(e.getMessage());
            }
        // Every persisted id missing from the hash manager is then marked deleted.
        updateStatus(state2Persist);

    }
    
    /**
     * Parses a vCard into a contact; the parsed contact is not used.
     *
     *  contact the contact item.
     *  vCardContent the vCard to parse.
     */
    public void importVCard(Contact contact, String vCardContent)
    {

        try
        {
            ByteArrayInputStream is = new ByteArrayInputStream(vCardContent.getBytes("UTF-8"));

            Contact c = (Contact)PIM.getInstance().fromSerialFormat(is, "UTF-8")[0];
        } catch (UnsupportedEncodingException e)
        {
           ULog.errorLog(e.getMessage());
        } catch (PIMException e)
        {
            ULog.errorLog(e.getMessage());
        }
    }

    /**
     * Serializes a contact item into a vCard, using the first serial
     * format supported for contact lists.
     *
     *  contact the contact item.
     *
     * @return - The contact in vcard
     */
    public static String exportVCard(Contact contact)
    {

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        String[] fmts = PIM.getInstance().supportedSerialFormats(PIM.CONTACT_LIST);

        try
        {
            // Uses the first serial format the device reports, read back as UTF-8. Failures are
            // logged, and whatever was written, possibly nothing, is returned.
            PIM.getInstance().toSerialFormat(contact, os, "UTF-8", fmts[0]);
            return new String(os.toByteArray(), "UTF-8");
        } catch (PIMException e)
        {
            ULog.errorLog(e.getMessage());
        } catch (IOException e)
        {
            ULog.errorLog(e.getMessage());
        }
        // This fallback decodes the written bytes with the platform default charset rather than
        // UTF-8.
        return os.toString();
    }

    private void cleanupContact(Contact c)
    {
        int valueIndex=-1;
    	ULog.debugLog("Cleaning up  Contact First");
    	// Lists the nine fields updateContact writes. Each is emptied only if the list supports
    	// it, and an exception on one field, such as a read-only one, is logged before the loop
    	// moves to the next field.
    	int [] allSupportedTypes = new int[]{ Contact.FORMATTED_NAME,Contact.NAME,Contact.TEL,Contact.EMAIL,
    			       Contact.TITLE,Contact.ORG,Contact.ADDR,Contact.NOTE,Contact.PHOTO};
        
        
    	for(int i = 0; i < allSupportedTypes.length; i++){
    		try {
			   if(mContactList.isSupportedField(allSupportedTypes[i])) {
				  // The count is taken once before removing: with three TEL values, index 0 is
				  // removed three times, leaving none.
				  int numberofValues = c.countValues(allSupportedTypes[i]);
					  
				  // values shift down after each removal, so always remove the first
				  for (valueIndex = 0; valueIndex < numberofValues; valueIndex++){
					    c.removeValue(allSupportedTypes[i], 0);
					    ULog.debugLog("Removed Field  : " + allSupportedTypes[i] + " index : " + valueIndex);
				  }
			   }
		  }catch (Exception e){
			    ULog.errorLog("Field is Read Only : " + allSupportedTypes[i]);
		   }
       }
    }
    /**
     * This method maps vCardContact to contact item
     * 
     * @param c
     *            the contact item. The contact is assumed to exist
     * @param vCardContact
     *            The U5Contact holding all the values.
     * @return true if any field was set and the contact should be committed
     */
    private boolean updateContact(Contact c, U5Contact vCardContact)
    {
        boolean bCommit = false;

        String contactDisplayName = vCardContact.getDisplayName();
        String contactFirstName = vCardContact.getFirstName();
        String contactLastName = vCardContact.getLastName();
        String contactAddress = vCardContact.getAddress();
        String contactHAddress = vCardContact.getHomeAddress();
        String contactWAddress = vCardContact.getWorkAddress();
        String contactCompany = vCardContact.getCompany();
        String contactTitle = vCardContact.getTitle();
        String contactPhoto = vCardContact.getPhoto();
        String contactNotes = vCardContact.getNotes();
        
        ULog.infoLog("Updating Contact "+ vCardContact.getId());
        
        try
        {
        	// Elements other than given and family stay null. The old NAME was already removed by
        	// cleanupContact, so only these two parts end up stored.
        	String[] aPhoneName = new String[mContactList.stringArraySize(Contact.NAME)];
        	boolean bNChanged = false;
        	if(mContactList.isSupportedArrayElement(Contact.NAME, Contact.NAME_GIVEN)) {
                if(!StringUtil.isNullOrEmpty(contactFirstName)) {
        	      aPhoneName[Contact.NAME_GIVEN] = contactFirstName;
        		  bCommit = true;
        		  bNChanged = true;
        		  ULog.infoLog("Updating Given Name " + contactFirstName);
        	    }
            }
            
        	if(mContactList.isSupportedArrayElement(Contact.NAME, Contact.NAME_FAMILY)) {
			   if(!StringUtil.isNullOrEmpty(contactLastName)) {
			      aPhoneName[Contact.NAME_FAMILY] = contactLastName;
			      bCommit = true;
      		      bNChanged = true;
			      ULog.infoLog("Updating Family Name " + contactLastName);
			   }
			}
        	
        	 // The name array is added once, carrying both parts together; if neither part is
        	 // present, no NAME value is added.
        	 if(bNChanged) {        		
        		 c.addStringArray(Contact.NAME, Contact.ATTR_NONE, aPhoneName);
        		 ULog.infoLog("Updating All Names ");
        	 }else {
        		 ULog.infoLog("No Name to be updated");
        	 }
        	 
	    	if(mContactList.isSupportedField(Contact.FORMATTED_NAME) && !StringUtil.isNullOrEmpty(contactDisplayName)) {
				  ULog.infoLog("Updating Formatted Name " + contactDisplayName);
			 	  bCommit = true;
			 	  c.addString(Contact.FORMATTED_NAME, Contact.ATTR_NONE, contactDisplayName);
		    } else {
			 	  if(contactDisplayName!=null)
			        ULog.errorLog("Unable to update Formatted Name " + contactDisplayName);
		    }
            // The attribute vector is read at the same index as the address vector, so the two
            // must be the same length; otherwise elementAt throws and the outer catch makes the
            // whole result false.
            Vector allemails = vCardContact.getEmails();
            Vector allemailAttrs = vCardContact.getEmailAttrs();
            if (mContactList.isSupportedField(Contact.EMAIL)) {
                if (!allemails.isEmpty()) {
                	
                    for (int i = 0; i < allemails.size(); i++) {
                    	String emailAddress = (String)allemails.elementAt(i);
                    	int iEmailAttr = ((Integer)allemailAttrs.elementAt(i)).intValue();
                        if (!StringUtil.isNullOrEmpty(emailAddress)) {
                            c.addString(Contact.EMAIL, iEmailAttr, emailAddress);
                            bCommit = true;
                            ULog.infoLog("Updating EMAIL " + emailAddress);
                        }
                    }                    
                }
            }
            
            // Phone numbers follow the same pairing: attribute i belongs to number i, and empty
            // numbers are skipped without stopping the loop.
            Vector allphones = vCardContact.getPhoneNumbers();
            Vector allphoneAttrs = vCardContact.getPhoneNumberAttrs();
            if (mContactList.isSupportedField(Contact.TEL)) {
                if (!allphones.isEmpty()) {
                    for (int i = 0; i < allphones.size(); i++) {
                    	String phoneNumber = (String)allphones.elementAt(i);
                    	int iPhoneAttr = ((Integer)allphoneAttrs.elementAt(i)).intValue();
                        if (!StringUtil.isNullOrEmpty(phoneNumber)) {
                            c.addString(Contact.TEL, iPhoneAttr, phoneNumber);
                            bCommit = true;
                            ULog.infoLog("Updating TEL " + phoneNumber);
                        }
                    }
                    
                }
            }
             
            
	          // The vCard ADR value is split on ';' and piece i is copied to ADDR element i. This
	          // matches the vCard order (post office box, extended, street, locality, region,
	          // postal code, country) to the JSR 75 element indices; "a;b;c" fills elements 0, 1
	          // and 2. Pieces beyond stringArraySize are dropped, and bCommit is set even if no
	          // element ends up filled.
	          if(!StringUtil.isNullOrEmpty(contactAddress)) {
	              
        		 String [] addrElements = new String[mContactList.stringArraySize(Contact.ADDR)];

	             bCommit = true;
	             String[] vCardAddress = StringUtil.split(contactAddress,";");

	             for (int i = 0; i < addrElements.length && i < vCardAddress.length; i++) {
	            	   if (mContactList.isSupportedArrayElement(Contact.ADDR, i)) {
	            		   if(!StringUtil.isNullOrEmpty(vCardAddress[i])) {
	            			   
	            		       addrElements[i] = vCardAddress[i];
                			}
	            	    }
                        ULog.infoLog("Updating Addr Field : "+ i + " Value :"+vCardAddress[i]);
	             }
	             c.addStringArray(Contact.ADDR,Contact.ATTR_NONE,addrElements);
                 ULog.infoLog("Updated  Address :"+ contactAddress);

        	}
	              
        	// Same split-and-copy as the plain address, stored with ATTR_HOME so the device can
        	// tell it apart.
        	if(!StringUtil.isNullOrEmpty(contactHAddress)) {

        		bCommit = true;
        		String [] addrElements = new String[mContactList.stringArraySize(Contact.ADDR)];

        		String[] vCardAddress = StringUtil.split(contactHAddress,";");
        		for (int i = 0; i < addrElements.length && i < vCardAddress.length; i++) {
        			if (mContactList.isSupportedArrayElement(Contact.ADDR, i)) {
        				 if(!StringUtil.isNullOrEmpty(vCardAddress[i])) {
        					
        		            addrElements[i] = vCardAddress[i];
        				}
	            	}	
        			ULog.infoLog("Updating Addr Field : "+ i + " Value :"+vCardAddress[i]);
        		}
        		c.addStringArray(Contact.ADDR,Contact.ATTR_HOME ,addrElements);
        		ULog.infoLog("Updated HOME Address :"+ contactHAddress);

        	}
        		
        	// Same split-and-copy again, stored with ATTR_WORK.
        	if(!StringUtil.isNullOrEmpty(contactWAddress)) {
	              
                 bCommit = true;
        		 String [] addrElements = new String[mContactList.stringArraySize(Contact.ADDR)];
	             String[] vCardAddress = StringUtil.split(contactWAddress,";");
	             for (int i = 0; i < addrElements.length && i < vCardAddress.length; i++) {
	            	   if (mContactList.isSupportedArrayElement(Contact.ADDR, i)) {
	            		   if(!StringUtil.isNullOrEmpty(vCardAddress[i])) {
	            		       addrElements[i] = vCardAddress[i];
	            		   }
	            	    }
	            	 
                       ULog.infoLog("Updating Addr Field : "+ i + " Value :"+vCardAddress[i]);

	             }
		         c.addStringArray(Contact.ADDR,Contact.ATTR_WORK,addrElements);
                 ULog.infoLog("Updated WORK Address :"+ contactWAddress);

	        }
            
            if (mContactList.isSupportedField(Contact.ORG)) {
        		 if(!StringUtil.isNullOrEmpty(contactCompany)) {
        			bCommit = true;
        		    c.addString(Contact.ORG, Contact.ATTR_NONE, contactCompany);
        		 }
        	}
            
            if (mContactList.isSupportedField(Contact.TITLE)) {
        		 if(!StringUtil.isNullOrEmpty(contactTitle)) {
 				  bCommit = true;
   		          c.addString(Contact.TITLE, Contact.ATTR_NONE, contactTitle);
        		 }
        	}
            
            if (mContactList.isSupportedField(Contact.NOTE)) {
    		 if(!StringUtil.isNullOrEmpty(contactNotes)) {
   				  bCommit = true;
   		          c.addString(Contact.NOTE, Contact.ATTR_NONE, contactNotes);
                  ULog.infoLog("updating the NOTE field :"+contactNotes);

       		 }
       		}
            
        	if (mContactList.isSupportedField(Contact.PHOTO)) {
     		 if(!StringUtil.isNullOrEmpty(contactPhoto)) {
    				  bCommit = true;
    				  // The photo string is stored as its bytes in the platform default charset,
    				  // without any decoding step.
    				  byte[] photodata = contactPhoto.getBytes();
    				  c.addBinary(Contact.PHOTO, Contact.ATTR_NONE, photodata, 0, photodata.length);
                     ULog.infoLog("updating the PHOTO field :"+contactPhoto);
     		 }
       		}
            
        } catch (Exception e)
        {
            // Any exception makes the result false even if earlier fields were added, so persist
            // skips the commit and the stored contact keeps its previous values.
            bCommit = false;
            ULog.errorLog(e.getMessage());
        }
        return bCommit;

    }
   
    /**
     * Add an item (Overrides method in DSSyncSource)
     *
     * @param item - The item to add
     *
     * @return - The ID of the new item, or null.
     */
    public String addItem(U5Item item) throws InvalidSyncMLException
    {
        ULog.infoLog("New item "+item.getId()+" from server.");
        String newID = null;
        // In sync modes 202 and 203 the item is refused: nothing is stored and the added counter
        // is not incremented.
        if (syncMode == 203 || syncMode == 202)
        {
            ULog.errorLog("Server is trying to update items for a one way sync! (syncMode: "+syncMode+")");
            return null;
        }
        if (item != null)
        {
        	U5Contact u5item = new U5Contact();
        	try {
        		// Content is decoded as UTF-8 and formatted again; if UTF-8 is unavailable, the
        		// platform default charset is used for both decoding and encoding.
        		u5item.parseVCard(new String(item.getContent(), "UTF-8"));
        		u5item.setContent(u5item.formatVCard().getBytes("UTF-8"));
        	} catch (java.io.UnsupportedEncodingException uee) {
        		u5item.parseVCard(new String(item.getContent()));
        		u5item.setContent(u5item.formatVCard().getBytes());
        		ULog.errorLog("UTF-8 Encoding exception");
        	}
        	
        	// The server's id is set before persist so that persist can find and overwrite a
        	// contact with that id; persist then replaces it with the device UID or null.
        	u5item.setId(item.getId());
            persist(u5item);
            newID = u5item.getId();
            if (newID != null)
            {
                // Only a successful store enters the hash manager, keyed by the device UID that
                // persist set.
                mHashMgr.insert(u5item);
                ULog.infoLog("Added "+u5item.getFirstName()+"with ID:"+u5item.getId());
            }
            else
                ULog.infoLog("Error Adding  "+u5item.getFirstName());
        }

        // The counter rises for every call past the mode check, including a null item or a failed
        // store.
        m_NumItemsAdded++;
        return newID;
    }


    /**
     * Updates an item (Overrides method in DSSyncSource)
     *
     * @param item - The item to update.
     *
     * @return - Error code.
     */
    public int updateItem(U5Item item) throws InvalidSyncMLException
    {
        int response = SUCCESS;
        ULog.infoLog("Updated item "+item.getId()+" from server.");
        if (syncMode == 203 || syncMode == 202)
            response = ERROR;
        else
        {
            // an update is handled as an add; a contact that could not be stored gives 500
            if (addItem(item) == null)
                response = ERROR;
            // Because the update goes through addItem, it also raises m_NumItemsAdded. Only a
            // contact found by the item's id, or by name under the workaround, is overwritten;
            // otherwise a new contact is created.
            m_NumItemsUpdated++;
        }
        return response;
    }


    /**
     * Deletes an item (Overrides method in DSSyncSource)
     *
     * @param id - The item ID of the item to delete
     *
     * @return - Error code
     */
    public int deleteItem(String id) throws InvalidSyncMLException
    {
        int response = SUCCESS;
        ULog.infoLog("Delete from server for item "+id);
        if (syncMode == 203 || syncMode == 202)
            response = ERROR;
        else
        {
            // Find the item to delete.
            try
            {
            	 mPIMInstance = PIM.getInstance();
           	     if (mContactList == null)
           	        mContactList =  (ContactList)PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE);

           	     Contact c = null;     	    
           	    // The hash manager's stored item is passed so findContact can use the cache or
           	    // compare names; a null item makes findContact return null.
           	    if(isSamsungWorkaround()) {
           	    	c = findContact((U5Contact)mHashMgr.getItem(id));
           	    }
           	    else {
    		    	c = findContact(id);
           	    }

                // A contact that is not found leaves the hash manager untouched, and the call
                // still returns SUCCESS and counts a deletion.
                if (c != null)
                {
                    mContactList.removeContact(c);
                    mHashMgr.deleteItem(id);
                    ULog.infoLog("Deleted Contact with the id :"+id);
                }
            } catch (PIMException e)
            {
            	e.printStackTrace();
                 ULog.errorLog(e.getMessage());
            }
            m_NumItemsDeleted++;
        }

        return response;
    }


    /**
     * Updates the status of items in the data store.
     *
     * @param status - The persisted "id:crc" pairs separated by ':'
     */
    public void updateStatus(String status)
    {
    	ULog.debugLog("Persisted Keys "+status);
        // The status has the form getState2Persist produces, such as "5:abc:7:def": even indices
        // hold ids and the following odd index holds that id's CRC.
        String []Items = StringUtil.split(status, ':');
        
        for (int i=0; i < Items.length; i = i + 2)
        {
            String itemID = (Items[i]);
            // Empty id entries are skipped and produce no hash-manager change.
            if (itemID.length() > 0)
            {
                // Check to see if this item still exists in the database.
                if (!mHashMgr.isKeyPresent(itemID))
                {	
                    // The item doesn't exist therefore it's been deleted.
                	ULog.debugLog("Key not found "+itemID);
                    // A persisted id missing from the fresh snapshot becomes a placeholder
                    // carrying only the id and STATE_DELETED.
                    U5Contact item = new U5Contact();
                    item.setId(itemID);
                    item.setCurrentState(U5Item.STATE_DELETED);
	                mHashMgr.insert(item);
                }
                else
                {
                    // The item exists. Check it's CRC to see if it's been updated.
                    U5Contact item = (U5Contact)mHashMgr.getItem(itemID);
                    String newCrc = item.getCrc();
                    String oldCrc = (Items[i+1]);
                    
                    ULog.debugLog("Item found old crc: "+oldCrc + " New CRC :"+newCrc);
                    
                    // The entry is removed and inserted again with its new state. A changed CRC
                    // gives STATE_UPDATED and an equal one STATE_UNDEF; for example, persisted
                    // "abc" against snapshot "abd" marks the item updated.
                    mHashMgr.deleteItem(itemID);
                    if (!newCrc.equals(oldCrc))
                        item.setCurrentState(U5Item.STATE_UPDATED);
                    else 
    	                item.setCurrentState(U5Item.STATE_UNDEF); 
	                mHashMgr.insert(item);

                }
            }
        }

    }


    public String getState2Persist()
    {
    	// Deleted placeholders are dropped first so they are not written back; otherwise the next
    	// updateStatus would find them missing and mark them deleted again.
    	mHashMgr.removeDeletedItems();
        String status = "";
        Hashtable hTable = mHashMgr.getHashTable();
        Enumeration keys = hTable.keys();

        // Builds id and CRC pairs joined by ':'; ids 5 and 7 with CRCs abc and def give
        // "5:abc:7:def". The order follows Hashtable enumeration and is not fixed. Ids and CRCs
        // must not contain ':', because updateStatus splits on it.
        while(keys.hasMoreElements()) {
        	String key = (String)keys.nextElement();
			if (status.length() == 0)
			{
				status = key; // Initial entry.
			}
			else
			{
				status = status + ":" + key;
			}

			U5Contact item = (U5Contact)hTable.get(key);
			status = status + ":" + item.getCrc();
		}

        return status;
    }

}
