package in.umobile.u5.utils.transport;

import java.io.IOException;

/**
 * Abstract Transport class, all transports should extend from this class
 * and implement the send function.
 * 
 *
 */
public abstract class Transport {
	// return values
	public static final int SUCCESS = 1;
	public static final int FAILURE = 0;
	
	/**
	 * This stays null until setDestination is called.
	 */
	public Destination m_tUriDest;
	/**
	 * Send errors come back as IOException rather than through the status field.
	 */
	public abstract HttpResponse     sendData(String strData) throws IOException;

	public void setDestination(Destination obj) {
		m_tUriDest = obj;
	}
	
	public Destination getDestination() {
		return m_tUriDest;
	}
}
