package in.umobile.u5.utils;

import in.umobile.u5.utils.log.ULog;

/**
 * Times a method: start remembers its name and the time, stop logs how long it ran.
 */
public class UProfiler {

	private String mMethod;
	private long mStart;

	public void start(String method) {
		mMethod = method;
		mStart = System.currentTimeMillis();
	}

	public void stop() {
		ULog.infoLog(mMethod + " took " + (System.currentTimeMillis() - mStart) + " ms");
	}
}
