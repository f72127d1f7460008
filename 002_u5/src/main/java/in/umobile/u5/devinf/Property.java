/*
 * Describes one property: name, data type, string limits, a no-truncate flag, display name, and
 * the valEnum and propParam lists, both filled through their getters.
 */
package in.umobile.u5.devinf;

import java.util.Vector;

public class Property {

	private String propName;
	private String dataType;
	/**
	 * Limits are kept as strings, so callers must parse them; unset limits stay null rather than
	 * zero.
	 */
	private String maxOccur;
	private String maxSize;
	/**
	 * Defaults to false until setNoTruncate is called.
	 */
	private boolean noTruncate;
	private Vector valEnum = new Vector(0); //0 or more occourance
	private String displayName;

	private Vector propParam = new Vector(0); //zero or more

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getMaxOccur() {
		return maxOccur;
	}

	public void setMaxOccur(String maxOccur) {
		this.maxOccur = maxOccur;
	}

	public String getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(String maxSize) {
		this.maxSize = maxSize;
	}

	public boolean getNoTruncate() {
		return noTruncate;
	}

	public void setNoTruncate(boolean noTruncate) {
		this.noTruncate = noTruncate;
	}

	public String getPropName() {
		return propName;
	}

	public void setPropName(String propName) {
		this.propName = propName;
	}

	/**
	 * Returns the live list, not a copy; it is the only way to add parameters.
	 */
	public Vector getPropParam() {
		return propParam;
	}

	public Vector getValEnum() {
		return valEnum;
	}
}
