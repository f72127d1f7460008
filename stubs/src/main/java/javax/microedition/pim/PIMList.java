/*
 * Stand-in for the JSR 75 PIM API (javax.microedition.pim), which no registry serves and
 * MicroEmulator lacks: the phone's contact, event and to-do database. Only the members the two
 * programs call, with the constants JSR 75 gives them. Runs on the JVM beside MicroEmulator.
 */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {
    void close() throws PIMException;

    Enumeration items() throws PIMException;

    /** The items with every value of the matching item: strings contained, ignoring case. */
    Enumeration items(PIMItem matchingItem) throws PIMException;

    boolean isSupportedField(int field);

    boolean isSupportedAttribute(int field, int attribute);

    boolean isSupportedArrayElement(int stringArrayField, int arrayElement);

    int stringArraySize(int stringArrayField);

    int[] getSupportedAttributes(int field);
}
