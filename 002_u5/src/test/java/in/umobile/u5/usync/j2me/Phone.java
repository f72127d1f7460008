package in.umobile.u5.usync.j2me;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * A MIDlet started from its JAD in MicroEmulator, with no window, the way ./run.sh --headless
 * starts it. Record stores are files under user.home, so a second start sees what the first saved.
 * The MIDlet's classes are loaded by MicroEmulator, so it is driven through the MIDP interfaces
 * and its public command getters.
 */
public class Phone {
    public final MIDlet midlet;
    /** What was shown when the last command was pressed. */
    private Displayable beforePress;

    private Phone(MIDlet midlet) {
        this.midlet = midlet;
    }

    public static Phone start(String jad, String startClass) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", "file", "--impl", "org.microemu.cldc.file.FileSystem",
            "--appclasspath", System.getProperty("stubs.jar"), jad});
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet == null || !midlet.getClass().getName().equals(startClass)) {
            throw new IllegalStateException("the MIDlet did not start: " + midlet);
        }
        return new Phone(midlet);
    }

    public Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Waits until the screen with this title is shown, and returns it. */
    public Displayable waitFor(String title) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Displayable d = current();
            if (d != null && title.equals(d.getTitle())) {
                return d;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no screen titled " + title + ", but " + describe(current()));
    }

    /** Waits (a minute at most, as a sync may take that long) for an alert that the last command brought up, and returns its text. */
    public String alertText() throws InterruptedException {
        for (int i = 0; i < 1200; i++) {
            if (current() instanceof Alert && current() != beforePress) {
                // a press may show two alerts in a row; the later one stays
                Thread.sleep(300);
                return ((Alert) current()).getString();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no alert, but " + describe(current()));
    }

    public Command command(String getter) throws Exception {
        return (Command) midlet.getClass().getMethod(getter).invoke(midlet);
    }

    /** Runs a screen command, as pressing it on that screen does. */
    public void press(String getter, Displayable on) throws Exception {
        beforePress = current();
        ((CommandListener) midlet).commandAction(command(getter), on);
    }

    /** Runs an item command, as pressing one of the screen's buttons does. */
    public void pressButton(String getter) throws Exception {
        beforePress = current();
        ((ItemCommandListener) midlet).commandAction(command(getter), (Item) null);
    }

    /**
     * Selects the link with this text on the form, as the device does: its default command goes to
     * its item command listener. Returns what the device reported, which names the URL handed to it.
     */
    public String pressLink(Displayable form, String text) throws Exception {
        final Vector messages = new Vector();
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String message, Throwable throwable) {
                messages.addElement(title + " " + message);
            }
        });
        Form f = (Form) form;
        for (int i = 0; i < f.size(); i++) {
            if (f.get(i) instanceof StringItem && text.equals(((StringItem) f.get(i)).getText())) {
                Field command = Item.class.getDeclaredField("defaultCommand");
                Method listener = Item.class.getDeclaredMethod("getItemCommandListener");
                command.setAccessible(true);
                listener.setAccessible(true);
                beforePress = current();
                ((ItemCommandListener) listener.invoke(f.get(i))).commandAction((Command) command.get(f.get(i)), f.get(i));
                for (int j = 0; j < 100 && messages.isEmpty(); j++) {
                    Thread.sleep(50);
                }
                return messages.toString();
            }
        }
        throw new AssertionError("no link " + text);
    }

    public static TextField field(Displayable form, String label) {
        Form f = (Form) form;
        for (int i = 0; i < f.size(); i++) {
            if (f.get(i) instanceof TextField && label.equals(f.get(i).getLabel())) {
                return (TextField) f.get(i);
            }
        }
        throw new AssertionError("no field " + label);
    }

    public static String text(Displayable d) {
        if (d instanceof Alert) {
            return ((Alert) d).getString();
        }
        StringBuffer sb = new StringBuffer();
        if (d instanceof Form) {
            Form f = (Form) d;
            for (int i = 0; i < f.size(); i++) {
                Item item = f.get(i);
                sb.append(item.getLabel() == null ? "" : item.getLabel());
                if (item instanceof StringItem) {
                    sb.append(((StringItem) item).getText());
                }
                sb.append('\n');
            }
        }
        return sb.toString();
    }

    private static String describe(Displayable d) {
        return d == null ? "nothing" : d.getClass().getName() + " '" + d.getTitle() + "' " + text(d);
    }

    public static void deleteTree(java.io.File f) {
        java.io.File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteTree(children[i]);
        }
        f.delete();
    }

    /** The records of a store, as text. */
    public static Vector records(String store) throws Exception {
        Vector records = new Vector();
        RecordStore rs = RecordStore.openRecordStore(store, true);
        RecordEnumeration re = rs.enumerateRecords(null, null, false);
        while (re.hasNextElement()) {
            records.addElement(new String(re.nextRecord()));
        }
        re.destroy();
        rs.closeRecordStore();
        return records;
    }
}
