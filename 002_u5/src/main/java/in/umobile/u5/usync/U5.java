/*
 * Abstract MIDlet that declares the device-side services a platform subclass must supply, and
 * leaves every body to it. The services are progress dialogs, alerts and toasts, switching tabs, a
 * connectivity check, device and software details, and saving a USyncPersistableConfig.
 */
package in.umobile.u5.usync;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.midlet.MIDlet;

/**
 * Native Specific Class
 * 
 */
abstract public  class U5   extends MIDlet {
	
	abstract public void showProgressDialog(String aMsg, String aTitle);
	
	abstract public void endProgressDialog();
	
	abstract public void showAlert(String aTitle, String aContent);
	
	abstract public String getDeviceId();
	
	abstract public void showAlertDialog(final String title, final String msg,
			final String positiveMessage, final String laterMessage);
	
	abstract public void ShowAlertTimeOut(final String title, final String msg,
			final int tmOut);

	abstract public void switchTabView(int tabToToggle);
	
	abstract public boolean checkInternet();
	
	abstract public void ShowToast(String msg);
	
	abstract public void savePreferences (USyncPersistableConfig config);
	
	abstract public String getSoftwareInfo();
	
	abstract public void sizeChanged(int w, int h);
	
	/**
	 * Takes an LCDUI Command together with the Item it came from, so the subclass can dispatch on
	 * both.
	 */
	abstract public void executeCommand(Command c, javax.microedition.lcdui.Item item);
}
