/*
 * Status sink whose methods ignore their input; ULog forwards status text here.
 */
package in.umobile.u5.utils.log;

/**
 * UMobile Status Logger
 *
 */

public class UStatus {
	public void setStatus(String strStatus) {
	}
	
	public void appendStatus(String strStatus) {
	}
}
