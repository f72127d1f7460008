/*
 * Holds the fields of a SyncML Alert command. USyncMLHandler builds one for each answer it sends,
 * setting its command id and data.
 */
package in.umobile.u5.syncml;

import java.util.Vector;

public class Alert
 
{
	private Vector items ;
	private String cmdID;
	private String correlator;
	private String data;
	private boolean noResp;
	private Cred cred;
	
	public Alert()
	{
		// Starts empty; getItems returns this same Vector for in-place filling.
		items = new Vector(0);
	}
	
	public Vector getItems()
	{
		return items;
	}
	
	public String getCmdID() {
		return cmdID;
	}

	public void setCmdID(String id) {
		cmdID = id;
	}

	public String getCorrelator() {
		return correlator;
	}

	/**
	 * Stores the value that getCorrelator returns.
	 */
	public void setCorellator(String correlator) {
		this.correlator = correlator;
	}

	public Cred getCred() {
		return cred;
	}

	public void setCred(Cred cred) {
		this.cred = cred;
	}

	public String getData() {
		return data;
	}

	/**
	 * The alert code is kept as a string; USyncMLHandler passes an int through String.valueOf.
	 */
	public void setData(String data) {
		this.data = data;
	}

	public boolean isNoResp() {
		return noResp;
	}

	public void setNoResp(boolean noResp) {
		this.noResp = noResp;
	}
}
