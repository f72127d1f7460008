package in.umobile.u5.syncml;

/**
 * The LocURI of an item's parent on the receiving side.
 */
public class TargetParent
{
	private String locURI;

	public TargetParent()
	{
	}

	public String getLocURI() {
		return locURI;
	}

	public void setLocURI(String locURI) {
		this.locURI = locURI;
	}
}
