/*
 * Stand-in for the JSR 75 PIM API (javax.microedition.pim), which no registry serves and
 * MicroEmulator lacks: the phone's contact, event and to-do database. Only the members the two
 * programs call, with the constants JSR 75 gives them. Runs on the JVM beside MicroEmulator.
 */
package javax.microedition.pim;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * The device's PIM database. Each list is loaded at its first open from one file in the folder
 * named by the system property {@value #DIR_PROPERTY} (contacts.vcf, calendar.vcs, todo.vcs), and
 * written back there on every commit and remove. With the property unset the lists live in
 * memory only.
 */
public class PIM {
    public static final int CONTACT_LIST = 1;
    public static final int EVENT_LIST = 2;
    public static final int TODO_LIST = 3;
    public static final int READ_ONLY = 1;
    public static final int WRITE_ONLY = 2;
    public static final int READ_WRITE = 3;

    public static final String DIR_PROPERTY = "pim.dir";
    private static final String[] FILES = {null, "contacts.vcf", "calendar.vcs", "todo.vcs"};

    private static PIM instance;
    private final PIMStore[] stores = new PIMStore[4];

    protected PIM() {
    }

    public static synchronized PIM getInstance() {
        if (instance == null) {
            instance = new PIM();
        }
        return instance;
    }

    /** Forgets the loaded lists, so that the next open reads the folder again. */
    public static synchronized void reset() {
        instance = null;
    }

    public synchronized PIMList openPIMList(int pimListType, int mode) throws PIMException {
        if (pimListType < CONTACT_LIST || pimListType > TODO_LIST) {
            throw new PIMException("unknown list type " + pimListType);
        }
        if (stores[pimListType] == null) {
            String dir = System.getProperty(DIR_PROPERTY);
            File file = dir == null ? null : new File(dir, FILES[pimListType]);
            stores[pimListType] = new PIMStore(pimListType, file);
        }
        return new PIMListImpl(stores[pimListType]);
    }

    public String[] supportedSerialFormats(int pimListType) {
        return new String[] {pimListType == CONTACT_LIST ? VFormat.VCARD : VFormat.VCALENDAR};
    }

    public void toSerialFormat(PIMItem item, OutputStream os, String enc, String dataFormat)
            throws PIMException, UnsupportedEncodingException {
        try {
            os.write(VFormat.write((PIMItemImpl) item).getBytes(enc == null ? "UTF-8" : enc));
        } catch (UnsupportedEncodingException e) {
            throw e;
        } catch (IOException e) {
            throw new PIMException(e.getMessage());
        }
    }

    public PIMItem[] fromSerialFormat(InputStream is, String enc)
            throws PIMException, UnsupportedEncodingException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            Vector items = VFormat.read(new String(bos.toByteArray(), enc == null ? "UTF-8" : enc), null);
            if (items.isEmpty()) {
                throw new PIMException("no vCard or vCalendar item in the data");
            }
            PIMItem[] result = new PIMItem[items.size()];
            items.copyInto(result);
            return result;
        } catch (UnsupportedEncodingException e) {
            throw e;
        } catch (IOException e) {
            throw new PIMException(e.getMessage());
        }
    }
}
