/*
 * Describes filtering for one content type and version, with keyword and property-name lists that
 * start empty.
 */
package in.umobile.u5.devinf;

import java.util.Vector;

public class FilterCap {

	private String ctType;
	private String verCT;
	private Vector filterKeyword = new Vector(0);
	private Vector propName = new Vector(0);

	public String getCtType() {
		return ctType;
	}

	public void setCtType(String ctType) {
		this.ctType = ctType;
	}

	/**
	 * Returns the live list, so adding to it changes this object.
	 */
	public java.util.Vector getFilterKeyword() {
		return filterKeyword;
	}

	public Vector getPropName() {
		return propName;
	}


	public String getVerCT() {
		return verCT;
	}

	public void setVerCT(String verCT) {
		this.verCT = verCT;
	}

}
