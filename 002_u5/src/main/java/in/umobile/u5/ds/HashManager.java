package in.umobile.u5.ds;

import in.umobile.u5.utils.StringUtil;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Manager class for the memory hashtable of items.
 * This class provides all the query facilities to the hashtable.
 */
public class HashManager {
    /** HashTable containing items */
    private Hashtable itemHashTable;

    /** The new items list as from last sync */
    private U5Item[] newItemsList;

    /** The updated items list as from last sync */
    private U5Item[] updItemsList;
    
    /** The deleted items list as from last sync */
    private U5Item[] delItemsList;    

    /** The all items list as from last sync */
    private U5Item[] allItemsList;
    
    /**
     * Both anchors start at 0 until updateAnchorForSync or setNextAnchor sets them.
     */
    private long mNextAnchor = 0;
    private long mLastAnchor = 0;
	/** HashManager constructor */
    public HashManager() {
        itemHashTable = new Hashtable();
    }
    
    /**
     * Returns all the keys separated by ":"
     */
    public String getKeys() {
        // For keys "a" and "b" this gives "a:b"; the order follows Hashtable enumeration, which is
        // not defined. An empty table gives "".
        String ret = "";
        for(Enumeration e = itemHashTable.keys(); e.hasMoreElements();) {
            String key = (String)e.nextElement();
            if (ret.length() == 0) {
               ret = key;
            }
            else {
               ret += ":" + key;            
            }
        }
        return ret;
    }
    
    public boolean isKeyPresent(String key) {
        return itemHashTable.containsKey(key);    
    }
	
	public long getLastAnchor() {
		return mLastAnchor;
	}

	public long getNextAnchor() {
		return mNextAnchor;
	}
	public long updateAnchorForSync () {
		// The previous next anchor becomes the last one, and the new next anchor is the current
		// time in milliseconds.
		mLastAnchor = mNextAnchor;
		mNextAnchor = System.currentTimeMillis();
		return mNextAnchor;
	}
	public Hashtable getHashTable() {
		return itemHashTable;
	}
	public void initAllItems() {
		Enumeration enu = itemHashTable.elements();
    	Vector itemsList = new Vector();

    	while(enu.hasMoreElements()) {
    		// every item except the deleted ones
    		U5Item item = (U5Item) enu.nextElement();
    		if(item.getCurrentState() != U5Item.STATE_DELETED) {
    	         itemsList.addElement(item);
    		}
    	}
    	
    	// Unlike getItemsList, this leaves null rather than an empty array when nothing qualifies.
    	if(itemsList.size() == 0) {
    		this.allItemsList = null;
    	} else {
    		this.allItemsList = new U5Item[itemsList.size()];
    		itemsList.copyInto(this.allItemsList);
    	}
		
	}
	public void initDelItems() {
	    this.delItemsList = getItemsList(U5Item.STATE_DELETED);
	}
	public void initNewItems() {
		this.newItemsList = getItemsList(U5Item.STATE_NEW);
	}

	public U5Item[] getAllItemsList() {
		initAllItems();
		return allItemsList;
	}
	public void initUpdItems() {
		this.updItemsList = getItemsList(U5Item.STATE_UPDATED);
	}
	
	/** Reset the hashtable */
    public void reset() {
        newItemsList = null;
        updItemsList = null;
        delItemsList = null;
        itemHashTable.clear();
    }
    
    
    /** Insert a new item into the hashtable */
    public void insert(U5Item item) {
        // An item with an id already present replaces the stored one; Hashtable rejects a null id
        // with NullPointerException.
        itemHashTable.put(item.getId(), item);
         
    }
    
    /** Delete an item from the hashtable if present */
    public void delete(U5Item item) {
        itemHashTable.remove(item.getId());
    }
    
    /**
     * Return a list of items with the corresponding state from the hashtable
     */
    public U5Item[] getItemsList(char state) {
    	// Returns an empty array, never null, when no item has the given state.
    	Enumeration enu = itemHashTable.elements();
    	Vector itemsList = new Vector();

    	while(enu.hasMoreElements()) {
    		U5Item item = (U5Item) enu.nextElement();
    		
    		if(item.getCurrentState() == state) {
    			itemsList.addElement(item);    			
    		}
    	}
    	U5Item[] itemsArray = new U5Item[itemsList.size()];
		itemsList.copyInto(itemsArray);
    	return itemsArray;
    }

	public U5Item[] getNewItemsList() {
		initNewItems();
		return newItemsList;
	}

	public U5Item[] getUpdItemsList() {
		initUpdItems();
		return updItemsList;
	}
    
	public U5Item[] getDelItemsList() {
		initDelItems();
		return delItemsList;
	}
    
    /** Return the content from an item with the given key */
    public byte[] getContentFromKey(String keyDB) {
       // An absent key makes item null, so reading its content throws NullPointerException.
       U5Item item = (U5Item) itemHashTable.get(keyDB); 
       return item.getContent(); 
    }
    
    /** Delete the item with the given key */
    public void deleteItem(String keyDB) {
        // A null or empty key is ignored.
        if (!(StringUtil.isNullOrEmpty(keyDB))) {
            itemHashTable.remove(keyDB);
        }
    }
    
    /** Get the item with the given key */
    public U5Item getItem(String keyDB) {
        U5Item item = null;
    	if (!(StringUtil.isNullOrEmpty(keyDB))) {
            item = (U5Item) itemHashTable.get(keyDB);
        }
        return 	item;        
    }
    
   /**
    * delete Items with status "D" After server synchronized.
    */
	public void removeDeletedItems() {
		Enumeration enu = itemHashTable.elements();
		while (enu.hasMoreElements()) {
			U5Item item = (U5Item) enu.nextElement();
			// Only items marked D are removed; items in any other state stay in the table.
			if (item.getCurrentState() == U5Item.STATE_DELETED) {
				itemHashTable.remove(item.getId());
			}
		}
	}
	public void setNextAnchor(long anchor) {
		mNextAnchor = anchor;
	}
	
}
