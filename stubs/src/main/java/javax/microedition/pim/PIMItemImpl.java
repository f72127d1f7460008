/*
 * Stand-in for the JSR 75 PIM API (javax.microedition.pim), which no registry serves and
 * MicroEmulator lacks: the phone's contact, event and to-do database. Only the members the two
 * programs call, with the constants JSR 75 gives them. Runs on the JVM beside MicroEmulator.
 */
package javax.microedition.pim;

import java.util.Hashtable;
import java.util.Vector;

/** A contact, event or to-do: values with their attributes, per field, in the order added. */
class PIMItemImpl implements Contact, Event, ToDo {
    static final int BINARY = 0;
    static final int BOOLEAN = 1;
    static final int DATE = 2;
    static final int INT = 3;
    static final int STRING = 4;
    static final int STRING_ARRAY = 5;
    /** The ten contact attributes, ATTR_ASST (1) to ATTR_WORK (512). */
    static final int ALL_ATTRIBUTES = 0x3ff;

    final int type;
    private final PIMStore store;
    final Vector fields = new Vector();
    private final Hashtable values = new Hashtable();
    private final Hashtable attributes = new Hashtable();

    PIMItemImpl(int type, PIMStore store) {
        this.type = type;
        this.store = store;
    }

    /** The data type of a field in a list of the given type, or -1 where the list has no such field. */
    static int dataType(int type, int field) {
        if (type == PIM.CONTACT_LIST) {
            switch (field) {
            case Contact.ADDR:
            case Contact.NAME:
                return STRING_ARRAY;
            case Contact.PHOTO:
                return BINARY;
            case Contact.EMAIL:
            case Contact.FORMATTED_NAME:
            case Contact.NOTE:
            case Contact.ORG:
            case Contact.TEL:
            case Contact.TITLE:
            case Contact.UID:
                return STRING;
            }
        } else if (type == PIM.EVENT_LIST) {
            switch (field) {
            case Event.START:
            case Event.END:
            case Event.REVISION:
                return DATE;
            case Event.ALARM:
            case Event.CLASS:
                return INT;
            case Event.LOCATION:
            case Event.NOTE:
            case Event.SUMMARY:
            case Event.UID:
                return STRING;
            }
        } else if (type == PIM.TODO_LIST) {
            switch (field) {
            case ToDo.COMPLETION_DATE:
            case ToDo.DUE:
            case ToDo.REVISION:
                return DATE;
            case ToDo.COMPLETED:
                return BOOLEAN;
            case ToDo.CLASS:
            case ToDo.PRIORITY:
                return INT;
            case ToDo.NOTE:
            case ToDo.SUMMARY:
            case ToDo.UID:
                return STRING;
            }
        }
        return -1;
    }

    static int uidField(int type) {
        return type == PIM.CONTACT_LIST ? Contact.UID : type == PIM.EVENT_LIST ? Event.UID : ToDo.UID;
    }

    private Vector list(Hashtable table, int field) {
        Integer key = new Integer(field);
        Vector v = (Vector) table.get(key);
        if (v == null) {
            v = new Vector();
            table.put(key, v);
        }
        return v;
    }

    private void add(int field, int dataType, int attrs, Object value) {
        // A field that this list does not support throws IllegalArgumentException here, the same
        // as a value of the wrong type. JSR 75 instead throws UnsupportedFieldException for a
        // valid field constant that the list does not support.
        if (dataType(type, field) != dataType) {
            throw new IllegalArgumentException("field " + field + " does not take that type of value");
        }
        if (value == null) {
            throw new NullPointerException();
        }
        if (!fields.contains(new Integer(field))) {
            fields.addElement(new Integer(field));
        }
        list(values, field).addElement(value);
        list(attributes, field).addElement(new Integer(attrs));
    }

    Object value(int field, int index) {
        Vector v = (Vector) values.get(new Integer(field));
        if (v == null || index < 0 || index >= v.size()) {
            throw new IndexOutOfBoundsException("no value " + index + " in field " + field);
        }
        return v.elementAt(index);
    }

    int attributes(int field, int index) {
        value(field, index);
        return ((Integer) list(attributes, field).elementAt(index)).intValue();
    }

    /** Whether each value of the template has a matching value in the same field here. */
    boolean matches(PIMItemImpl template) {
        for (int f = 0; f < template.fields.size(); f++) {
            int field = ((Integer) template.fields.elementAt(f)).intValue();
            for (int t = 0; t < template.countValues(field); t++) {
                boolean found = false;
                for (int i = 0; i < countValues(field) && !found; i++) {
                    found = matches(template.value(field, t), value(field, i));
                }
                if (!found) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean matches(Object wanted, Object value) {
        if (wanted instanceof String[]) {
            String[] w = (String[]) wanted;
            String[] v = (String[]) value;
            for (int i = 0; i < w.length; i++) {
                if (w[i] != null && (i >= v.length || !matches(w[i], v[i] == null ? "" : v[i]))) {
                    return false;
                }
            }
            return true;
        } else if (wanted instanceof String) {
            return ((String) value).toLowerCase().indexOf(((String) wanted).toLowerCase()) != -1;
        }
        return wanted.equals(value);
    }

    public void commit() throws PIMException {
        if (store == null) {
            throw new PIMException("the item belongs to no list");
        }
        store.commit(this);
    }

    public int countValues(int field) {
        Vector v = (Vector) values.get(new Integer(field));
        return v == null ? 0 : v.size();
    }

    public String getString(int field, int index) {
        return (String) value(field, index);
    }

    public String[] getStringArray(int field, int index) {
        return (String[]) value(field, index);
    }

    public void addString(int field, int attrs, String value) {
        add(field, STRING, attrs, value);
    }

    public void addStringArray(int field, int attrs, String[] value) {
        add(field, STRING_ARRAY, attrs, value.clone());
    }

    public void addDate(int field, int attrs, long value) {
        add(field, DATE, attrs, new Long(value));
    }

    public void addInt(int field, int attrs, int value) {
        add(field, INT, attrs, new Integer(value));
    }

    public void addBoolean(int field, int attrs, boolean value) {
        add(field, BOOLEAN, attrs, Boolean.valueOf(value));
    }

    public void addBinary(int field, int attrs, byte[] value, int offset, int length) {
        byte[] copy = new byte[length];
        System.arraycopy(value, offset, copy, 0, length);
        add(field, BINARY, attrs, copy);
    }

    public void removeValue(int field, int index) {
        value(field, index);
        list(values, field).removeElementAt(index);
        list(attributes, field).removeElementAt(index);
        if (countValues(field) == 0) {
            fields.removeElement(new Integer(field));
        }
    }
}
