/*
 * Stand-in for the JSR 75 PIM API (javax.microedition.pim), which no registry serves and
 * MicroEmulator lacks: the phone's contact, event and to-do database. Only the members the two
 * programs call, with the constants JSR 75 gives them. Runs on the JVM beside MicroEmulator.
 */
package javax.microedition.pim;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;

/** The committed items of one list, and the file that holds them. */
class PIMStore {
    final int type;
    private final File file;
    final Vector items = new Vector();
    private int lastUid;

    PIMStore(int type, File file) throws PIMException {
        this.type = type;
        this.file = file;
        if (file != null && file.exists()) {
            try {
                Vector read = VFormat.read(new String(Files.readAllBytes(file.toPath()), "UTF-8"), this);
                for (int i = 0; i < read.size(); i++) {
                    PIMItemImpl item = (PIMItemImpl) read.elementAt(i);
                    if (item.type == type) {
                        assignUid(item);
                        items.addElement(item);
                    }
                }
            } catch (IOException e) {
                throw new PIMException("cannot read " + file + ": " + e.getMessage());
            }
        }
    }

    private void assignUid(PIMItemImpl item) {
        int uid = PIMItemImpl.uidField(type);
        if (item.countValues(uid) == 0) {
            item.addString(uid, PIMItem.ATTR_NONE, String.valueOf(++lastUid));
        } else {
            try {
                lastUid = Math.max(lastUid, Integer.parseInt(item.getString(uid, 0)));
            } catch (NumberFormatException e) {
                // a UID of another device's making stays as it is
            }
        }
    }

    synchronized void commit(PIMItemImpl item) throws PIMException {
        assignUid(item);
        if (!items.contains(item)) {
            items.addElement(item);
        }
        save();
    }

    synchronized void remove(PIMItemImpl item) throws PIMException {
        if (!items.removeElement(item)) {
            throw new PIMException("item is not in the list");
        }
        save();
    }

    private void save() throws PIMException {
        if (file == null) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < items.size(); i++) {
            sb.append(VFormat.write((PIMItemImpl) items.elementAt(i)));
        }
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), sb.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            throw new PIMException("cannot write " + file + ": " + e.getMessage());
        }
    }
}
