/*
 * Holds a location as a URI and an optional name; both stay null until set, and neither is
 * checked.
 */
package in.umobile.u5.syncml;

/**
 * Every field is unset by default.
 */
public class Source
{
	private String locURI;
	private String locName;

	public Source()
	{
	}

	public String getLocURI() {
		return locURI;
	}

	public void setLocURI(String locURI) {
		this.locURI = locURI;
	}

	public String getLocName() {
		return locName;
	}

	public void setLocName(String locName) {
		this.locName = locName;
	}
}
