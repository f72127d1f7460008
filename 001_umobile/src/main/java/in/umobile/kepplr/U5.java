package in.umobile.kepplr;

import in.umobile.u5.utils.CancelSync;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.midlet.MIDlet;

/**
 * Native Specific Class: the MIDlet hooks that Kepplr's sync managers, sync sources and custom
 * screen items call.
 */
abstract public class U5 extends MIDlet {

	abstract public String getDeviceId();

	/**
	 * The one cancel flag of the running sync, shared by its sources and states.
	 */
	abstract public CancelSync getCancelSync();

	abstract public void sizeChanged(int w, int h);

	abstract public void executeCommand(Command c, Item item);
}
