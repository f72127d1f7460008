/*
 * Holds a status code and response body, which start as 0 and an empty string.
 */
package in.umobile.u5.utils.transport;

public class HttpResponse {
	public int m_iStatus;
	public String m_strResponse;
	
	public HttpResponse() {
		m_iStatus = 0;
		m_strResponse = "";
	}
	
	public int Status() {
		return (m_iStatus);
	}
	
	public String Response() {
		return (m_strResponse);
	}
}
