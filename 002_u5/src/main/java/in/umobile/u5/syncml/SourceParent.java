package in.umobile.u5.syncml;

/**
 * The LocURI of an item's parent on the sending side.
 */
public class SourceParent
{
	private String locURI;

	public SourceParent()
	{
	}

	public String getLocURI() {
		return locURI;
	}

	public void setLocURI(String locURI) {
		this.locURI = locURI;
	}
}
