/*
 * Gives tests a platform object with no screen: the dialog, alert, toast and view methods do
 * nothing, and getDeviceId returns a fixed ID. checkInternet always reports a connection, and
 * savePreferences discards the config. getSoftwareInfo returns an empty string, and the MIDlet
 * life-cycle methods are empty.
 */
package in.umobile.u5.usync;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;

/** The platform hooks a sync manager reads, for tests that drive the sync sources without a screen. */
public class TestU5 extends U5 {
    public String getDeviceId() {
        return "IMEI:0042";
    }

    public void showProgressDialog(String aMsg, String aTitle) {
    }

    public void endProgressDialog() {
    }

    public void showAlert(String aTitle, String aContent) {
    }

    public void showAlertDialog(String title, String msg, String positiveMessage, String laterMessage) {
    }

    public void ShowAlertTimeOut(String title, String msg, int tmOut) {
    }

    public void switchTabView(int tabToToggle) {
    }

    /**
     * Returning true lets callers that check for a connection go on as if one were present.
     */
    public boolean checkInternet() {
        return true;
    }

    public void ShowToast(String msg) {
    }

    public void savePreferences(USyncPersistableConfig config) {
    }

    public String getSoftwareInfo() {
        return "";
    }

    public void sizeChanged(int w, int h) {
    }

    public void executeCommand(Command c, Item item) {
    }

    protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
