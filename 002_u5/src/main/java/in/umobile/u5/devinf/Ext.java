/*
 * Pairs a name with a list of values; the list starts empty and is filled through getxVal.
 */
package in.umobile.u5.devinf;

import java.util.Vector;

public class Ext {

	protected String xNam;
	protected Vector xVal=new Vector(0);

	public String getxNam() {
		return xNam;
	}

	public void setxNam(String xNam) {
		this.xNam = xNam;
	}

	public Vector getxVal() {
		return xVal;
	}
}
