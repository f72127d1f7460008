/*
 * Checked exception whose getMessage always returns the fixed text "No Internet".
 */
package in.umobile.u5.exceptions;

public class NoInternet extends Exception {
	
	public String getMessage()
	{
		return "No Internet";
	}
	
}
