package in.umobile.u5.usync.j2me;

import in.umobile.u5.utils.log.ULogger;

/*

Http Logger Class.
Collects the log messages in the logger buffer.

 */
public class UHttpLogger extends ULogger {
	public void Log(String message){
		// Messages are appended without any separator.
		sBuffer.append(message);
	}
}
