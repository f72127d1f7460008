/*
 * Filters log messages by level and sends them to one shared ULogger, and sends status text to one
 * shared UStatus. Both sinks are static and null until set. While a sink is null, calls to it do
 * nothing, and getLog returns an empty string.
 */
package in.umobile.u5.utils.log;

/**
 * Logging class for UMobile
 *
 */

public class ULog {
    public static final int DEBUG_LEVEL = 0;
    public static final int INFO_LEVEL  = 1;
    public static final int ERROR_LEVEL = 2;

    public static final String URL = "";

    public static ULogger logger = null;
    /**
     * A message is written only when this is at most the message's level. With the default of 1,
     * debug lines are dropped while info and error lines pass. A value above 2 silences all three.
     */
    public static int mLogLevel = INFO_LEVEL;
    public static UStatus statusLogger = null;
    
    public static void clearLog() {
    	if (logger != null)
    		logger.clearLog();
    }
    
    public static void setDebugLevel(int iLevel) {
    	mLogLevel = iLevel;
    }
    
    public static String getLog() {
    	if (logger != null)
    		return logger.getLog();
    	else
    		return "";
    }
    
    /**
     * Creating an instance resets the shared static logger to null, which stops all logging until
     * setLogger is called again.
     */
    public ULog() {
    	logger = null;
    }
    
    public static void setLogger(ULogger obj) {
    	logger = obj;
    }
    
    public static ULogger getLogger() {
    	return logger;
    }
    
    public static void setStatusLogger(UStatus obj) {
    	statusLogger = obj;
    }
    
    public static void showStatus(String strStatus) {
    	if (statusLogger != null)
    		statusLogger.setStatus(strStatus);
    }
    
    public static void appendStatus(String strStatus) {
    	if (statusLogger != null)
    		statusLogger.appendStatus(strStatus);
    }
    
    public static void log(int iLogLevel, String str) {
    	// Levels other than 0, 1 and 2 match no case and are dropped silently.
    	switch(iLogLevel) {
    	case DEBUG_LEVEL:
    		debugLog(str);
    		break;
    	case INFO_LEVEL:
    		infoLog(str);
    		break;
    	case ERROR_LEVEL:
    		errorLog(str);
    		break;
    	}
    }
    
    public static void debugLog(String str) {
    	if ((mLogLevel <= DEBUG_LEVEL) && (logger != null))
    		logger.Log("DEBUG: " + str + "\n");
    }
    
    public static void infoLog(String str) {
    	if ((mLogLevel <= INFO_LEVEL) && (logger != null))
    		logger.Log("INFO: " + str + "\n");
    }
    
    public static void errorLog(String str) {
    	if ((mLogLevel <= ERROR_LEVEL) && (logger != null))
    		logger.Log("ERROR: " + str + "\n");
    }
}
