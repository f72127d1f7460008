/*
 * Shows status text in an LCDUI StringItem; a null item makes both setters do nothing.
 */
package in.umobile.kepplr.j2me;

import in.umobile.u5.utils.log.UStatus;

import javax.microedition.lcdui.StringItem;

public class UStringItemStatusLogger extends UStatus {
	
	StringItem sitem = null;
	public UStringItemStatusLogger(StringItem item) {
		super();
		sitem = item;
	}
	
	public void setStatus(String aStatus) {
		if(sitem != null) {
			sitem.setText(aStatus);
		}
	}
	
	public void appendStatus(String aStatus) {
		if (sitem != null) {
			// Appends by rewriting the whole text, read back from the item.
			sitem.setText(sitem.getText()+aStatus);
		}
	}

}
