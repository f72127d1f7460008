/*
 * Status sink whose methods are all empty, so an instance discards every status and progress
 * report.
 */
package in.umobile.u5.utils.log;

public class UStatus {

	public void setStatus(String status) {
	}

	public void appendStatus(String status) {
	}

	public void setProgressStatus(String type, String action_string,
			int max_progress, int progress) {
	}
}
