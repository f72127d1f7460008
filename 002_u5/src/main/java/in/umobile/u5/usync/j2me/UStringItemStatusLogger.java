/*
 * Shows app status in a form StringItem: setStatus replaces its text, while appendStatus adds to
 * it; with a null item, both calls do nothing.
 */
package in.umobile.u5.usync.j2me;

import in.umobile.u5.utils.log.UStatus;

import javax.microedition.lcdui.StringItem;

/*

Status Logger Class.
Logs the Status of the APP .

 */
public class UStringItemStatusLogger extends UStatus {
	StringItem sitem=null;
	public UStringItemStatusLogger(StringItem sitem){
		this.sitem=sitem;
	}

	public void setStatus(String message){
		if(sitem!=null)
			sitem.setText(message);
	}

	public void appendStatus(String message){
		// The item's current text is read first, so earlier messages stay in front.
		if(sitem!=null)
			sitem.setText(sitem.getText()+message);

	}
}
