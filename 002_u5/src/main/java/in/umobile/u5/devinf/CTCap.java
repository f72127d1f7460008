/*
 * Mutable holder for a content type, its version, a field-level flag (false by default) and a
 * property list.
 */
package in.umobile.u5.devinf;

import java.util.Vector;

public class CTCap {

	private String ctType;
	private String verCT;
	private boolean fieldLevel;
	private Vector property = new Vector(0);


	public String getCtType() {
		return ctType;
	}

	public void setCtType(String ctType) {
		this.ctType = ctType;
	}

	public boolean getFieldLevel() {
		return fieldLevel;
	}

	public void setFieldLevel(boolean fieldLevel) {
		this.fieldLevel = fieldLevel;
	}

	/**
	 * Returns the live list, not a copy; with no setter, callers add entries to it directly.
	 */
	public Vector getProperty() {
		return property;
	}

	public String getVerCT() {
		return verCT;
	}

	public void setVerCT(String verCT) {
		this.verCT = verCT;
	}
}
