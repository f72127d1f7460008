/*
 * Stand-in for the JSR 75 PIM API (javax.microedition.pim), which no registry serves and
 * MicroEmulator lacks: the phone's contact, event and to-do database. Only the members the two
 * programs call, with the constants JSR 75 gives them. Runs on the JVM beside MicroEmulator.
 */
package javax.microedition.pim;

public interface PIMItem {
    int ATTR_NONE = 0;

    void commit() throws PIMException;

    int countValues(int field);

    String getString(int field, int index);

    String[] getStringArray(int field, int index);

    void addString(int field, int attributes, String value);

    void addStringArray(int field, int attributes, String[] value);

    void addDate(int field, int attributes, long value);

    void addInt(int field, int attributes, int value);

    void addBoolean(int field, int attributes, boolean value);

    void addBinary(int field, int attributes, byte[] value, int offset, int length);

    void removeValue(int field, int index);
}
