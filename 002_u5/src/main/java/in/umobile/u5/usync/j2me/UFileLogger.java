package in.umobile.u5.usync.j2me;

import in.umobile.u5.utils.log.ULogger;

/*

File Logger Class.
Holds the name and location of the log file.

 */
public class UFileLogger extends ULogger{

	/**
	 * The log file name; PATH is the file URL of the directory that holds it.
	 */
	public static final String NAME="Log.txt";
	public static final String PATH="file:///c:/";

}
