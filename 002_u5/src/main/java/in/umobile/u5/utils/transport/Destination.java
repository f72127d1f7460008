package in.umobile.u5.utils.transport;

/**
 * Destination is a base class which stores destination address
 * information. It is responsible for maintaning everything
 * required for the destination by all transports.
 *
 */
public class Destination {
	protected String m_strUriDest;
	
	/**
	 * The destination stays null until setDest is called.
	 */
	public Destination () {
		m_strUriDest = null;
	}
	
	public Destination(String strUri) {
		m_strUriDest = strUri;
	}
	
	public String getDest() {
		return (m_strUriDest);
	}
	
	public void setDest(String strUri) {
		m_strUriDest = strUri;
	}
}
