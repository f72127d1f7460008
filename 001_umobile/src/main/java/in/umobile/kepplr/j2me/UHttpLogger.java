/*
 * Collects each logged string by appending it to the inherited sBuffer.
 */
package in.umobile.kepplr.j2me;

import in.umobile.u5.utils.log.ULogger;

public class UHttpLogger extends ULogger {
	
	public UHttpLogger() {
		super();
	}
	public void Log(String str) {
			sBuffer.append(str);
	}

}
