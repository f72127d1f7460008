package in.umobile.u5.utils.transport;

/**
 * HttpDestination is derived from Destination class to add
 * properties pertaining to HTTP protocol such as the request
 * property and connection method.
 * 
 *
 */
public class HttpDestination extends Destination {
	protected String m_strConnectionMethod = null;
	protected String m_strRequestProperty = null;
	
	/**
	 * Only the URI is set here. The connection method and request property stay null until their
	 * setters are called.
	 */
	public HttpDestination(String strUri) {
		super(strUri);
	}
	
	public String getConnectionMethod() {
		return (m_strConnectionMethod);
	}
	
	public void setConnectionMethod(String strMethod) {
		m_strConnectionMethod = strMethod;
	}
	
	public String getRequestProperty() {
		return (m_strRequestProperty);
	}
	
	public void setRequestProperty(String strReqProp) {
		m_strRequestProperty = strReqProp;
	}
}
