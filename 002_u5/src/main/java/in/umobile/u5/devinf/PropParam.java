/*
 * Plain holder for one property parameter: three strings with getters and setters, and a list of
 * values that has only a getter.
 */
package in.umobile.u5.devinf;

import java.util.Vector;

/**
 * Every field is unset by default; ValEnum starts empty.
 */
public class PropParam
{
	/**
	 * The only vector this object ever has, since no setter exists; callers add values to it
	 * through getValEnum.
	 */
	private Vector valEnum;
	private String paramName;
	private String dataType;
	private String displayName;

	public PropParam()
	{
		valEnum = new Vector(0);
	}

	public Vector getValEnum() {
		return valEnum;
	}

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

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
}
