/*
 * Stand-in for the JSR 75 PIM API (javax.microedition.pim), which no registry serves and
 * MicroEmulator lacks: the phone's contact, event and to-do database. Only the members the two
 * programs call, with the constants JSR 75 gives them. Runs on the JVM beside MicroEmulator.
 */
package javax.microedition.pim;

import java.util.Enumeration;
import java.util.Vector;

/** An open contact, event or to-do list. */
class PIMListImpl implements ContactList, EventList, ToDoList {
    private final PIMStore store;
    private boolean closed;

    PIMListImpl(PIMStore store) {
        this.store = store;
    }

    private void checkOpen() throws PIMException {
        if (closed) {
            throw new PIMException("list is closed");
        }
    }

    public void close() throws PIMException {
        checkOpen();
        closed = true;
    }

    public Enumeration items() throws PIMException {
        checkOpen();
        synchronized (store) {
            return ((Vector) store.items.clone()).elements();
        }
    }

    public Enumeration items(PIMItem matchingItem) throws PIMException {
        Vector found = new Vector();
        for (Enumeration e = items(); e.hasMoreElements();) {
            PIMItemImpl item = (PIMItemImpl) e.nextElement();
            if (item.matches((PIMItemImpl) matchingItem)) {
                found.addElement(item);
            }
        }
        return found.elements();
    }

    public boolean isSupportedField(int field) {
        return PIMItemImpl.dataType(store.type, field) >= 0;
    }

    public boolean isSupportedAttribute(int field, int attribute) {
        return isSupportedField(field) && (attribute & ~PIMItemImpl.ALL_ATTRIBUTES) == 0;
    }

    public boolean isSupportedArrayElement(int stringArrayField, int arrayElement) {
        return arrayElement >= 0 && arrayElement < stringArraySize(stringArrayField);
    }

    public int stringArraySize(int stringArrayField) {
        if (store.type != PIM.CONTACT_LIST) {
            throw new IllegalArgumentException("no string array field " + stringArrayField);
        }
        if (stringArrayField == Contact.NAME) {
            return 5;
        } else if (stringArrayField == Contact.ADDR) {
            return 7;
        }
        throw new IllegalArgumentException("no string array field " + stringArrayField);
    }

    /**
     * Offers all ten JSR 75 contact attributes, ATTR_ASST (1) to ATTR_WORK (512), only for TEL,
     * EMAIL and ADDR. Any other field in any list gives an empty array, even where JSR 75 throws
     * IllegalArgumentException for a field the list does not define and UnsupportedFieldException
     * for one it does not support.
     */
    public int[] getSupportedAttributes(int field) {
        if (store.type != PIM.CONTACT_LIST
                || (field != Contact.TEL && field != Contact.EMAIL && field != Contact.ADDR)) {
            return new int[0];
        }
        int[] attributes = new int[10];
        for (int i = 0; i < attributes.length; i++) {
            attributes[i] = 1 << i;
        }
        return attributes;
    }

    private PIMItemImpl create(int type) {
        if (store.type != type) {
            throw new IllegalStateException("not a list of that type");
        }
        return new PIMItemImpl(type, store);
    }

    public Contact createContact() {
        return create(PIM.CONTACT_LIST);
    }

    public Event createEvent() {
        return create(PIM.EVENT_LIST);
    }

    public ToDo createToDo() {
        return create(PIM.TODO_LIST);
    }

    private void remove(PIMItem item) throws PIMException {
        checkOpen();
        if (item == null) {
            throw new NullPointerException();
        }
        store.remove((PIMItemImpl) item);
    }

    public void removeContact(Contact contact) throws PIMException {
        remove(contact);
    }

    public void removeEvent(Event event) throws PIMException {
        remove(event);
    }

    public void removeToDo(ToDo todo) throws PIMException {
        remove(todo);
    }
}
