/*
 * Collects logged text in memory and echoes each piece to standard output, until clearLog replaces
 * the buffer.
 */
package in.umobile.u5.utils.log;

/**
 * @category Logging for UMobile
 */

public class ULogger {
	public StringBuffer sBuffer = new StringBuffer();
	
	public void clearLog() {
		sBuffer = new StringBuffer();
	}
	
	public String getLog() {
		return sBuffer.toString();
	}
	
	public void Log(String str) {
		sBuffer.append(str);
		System.out.println(str);
	}
}
