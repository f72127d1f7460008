/*
 * Holds process-wide static hooks for a text logger, a profiler and a status display. Each call is
 * forwarded only when its hook is set, so calls made before setup do nothing. Messages get a level
 * prefix and a trailing newline, and are dropped when their level is below mLogLevel.
 */
package in.umobile.u5.utils.log;

import in.umobile.u5.utils.UProfiler;

public class ULog {

	public static final int DEBUG_LEVEL = 0;

	public static final int INFO_LEVEL = 1;

	public static final int ERROR_LEVEL = 2;

	public static final String URL = "";

	public static ULogger logger = null;

	public static UProfiler profiler = null;

	/**
	 * Messages with a level below this are dropped; the default, INFO_LEVEL, hides debug output.
	 */
	public static int mLogLevel = INFO_LEVEL;

	public static UStatus statusLogger = null;

	public static void clearLog() {
		if (logger != null)
			logger.clearLog();
	}

	public static void setDebugLevel(int level) {
		mLogLevel = level;
	}

	public static String getLog() {
		if (logger != null)
			return logger.getLog();
		else
			return URL;
	}

	/**
	 * Constructing an instance clears the shared static logger for every caller.
	 */
	public ULog() {
		logger = null;
	}

	public static void setProfiler(UProfiler profiler) {
		ULog.profiler = profiler;
	}

	public static UProfiler getProfiler() {
		return profiler;
	}

	public static void startProfiling(String method) {
		if (profiler != null) {
			profiler.start(method);
		}
	}

	public static void stopProfiling() {
		if (profiler != null) {
			profiler.stop();
		}
	}

	public static void setLogger(ULogger log) {
		logger = log;
	}

	public static ULogger getLogger() {
		return logger;
	}

	public static void setStatusLogger(UStatus status) {
		statusLogger = status;
	}

	public static UStatus getStatusLogger() {
		return statusLogger;
	}

	public static void showStatus(String status) {
		if (statusLogger != null) {
			statusLogger.setStatus(status);
		}
	}

	public static void showProgress(String action, String payload,
			int maxprogress, int greenprogress) {
		if (statusLogger != null) {
			statusLogger.setProgressStatus(action, payload, maxprogress,
					greenprogress);
		}
	}

	public static void appendStatus(String status) {
		if (statusLogger != null) {
			statusLogger.appendStatus(status);
		}
	}

	/**
	 * Priorities other than the three level constants are ignored.
	 */
	public static void log(final int priority, final String message) {
		switch (priority) {
		case DEBUG_LEVEL:
			debugLog(message);
			break;
		case INFO_LEVEL:
			infoLog(message);
			break;
		case ERROR_LEVEL:
			errorLog(message);
			break;
		}
	}

	public static void debugLog(final String message) {
		// For example, with mLogLevel at INFO_LEVEL (1), the test 1 <= 0 fails and the debug
		// message is dropped.
		if (mLogLevel <= DEBUG_LEVEL && logger != null)
			logger.Log("DEBUG: " + message + "\n");
	}

	public static void infoLog(final String message) {
		if (mLogLevel <= INFO_LEVEL && logger != null)
			logger.Log("INFO: " + message + "\n");
	}

	public static void errorLog(final String message) {
		// Error messages pass at every level up to ERROR_LEVEL; only a level above 2 silences
		// them.
		if (mLogLevel <= ERROR_LEVEL && logger != null)
			logger.Log("ERROR: " + message + "\n");
	}
}
