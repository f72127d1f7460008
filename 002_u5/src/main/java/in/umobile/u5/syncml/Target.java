/*
 * Holds a SyncML target location: a URI, a name and an optional filter, each null until set.
 */
package in.umobile.u5.syncml;

public class Target
{
	private String locURI;
	private String locName;
	private Filter filter;
	public Target()
	{
		
	}
	
	public String getLocName() {
		return locName;
	}
	public void setLocName(String loc) {
		locName = loc;
	}
	public String getLocURI() {
		return locURI;
	}
	public void setLocURI(String loc) {
		locURI = loc;
	}

	
	public Filter getFilter() {
		return filter;
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}
   
}
