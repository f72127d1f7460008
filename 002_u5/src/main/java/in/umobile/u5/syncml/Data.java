/*
 * Holds an anchor and device information for a SyncML data element; either one stays null until
 * set.
 */
package in.umobile.u5.syncml;

import in.umobile.u5.devinf.DevInf;

public class Data
 
{
	private Anchor anchor;
	private DevInf devinf;
	public Data()
	{
	}
	
	public Anchor getAnchor() {
		return anchor;
	}
	public void setAnchor(Anchor anchor) {
		this.anchor = anchor;
	}
	public DevInf getDevinf() {
		return devinf;
	}
	public void setDevinf(DevInf devinf) {
		this.devinf = devinf;
	}
}
