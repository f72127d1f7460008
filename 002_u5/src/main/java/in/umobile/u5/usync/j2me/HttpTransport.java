package in.umobile.u5.usync.j2me;

import in.umobile.u5.utils.StringUtil;
import in.umobile.u5.utils.log.ULog;
import in.umobile.u5.utils.transport.HttpResponse;
import in.umobile.u5.utils.transport.Transport;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.HttpsConnection;

/**
 * Concert class to transfer data over http/https
 * 
 */
public class HttpTransport extends Transport implements Runnable {
	// //////////////////////////////////////////////////////////////////////////////
	// Constants and member variables
	// //////////////////////////////////////////////////////////////////////////////

	// The names of properties of http adaptor
	private static final String PROP_CONTENT_LANGUAGE = "Content-Language"; // HTTP
																			// header
																			// Content-Language
	private static final String PROP_CONTENT_LENGTH = "Content-Length"; // HTTP
																		// header
																		// Content-Length
	private static final String PROP_UNCOMPR_LENGHT = "Uncompressed-Content-Length";
	private static final String PROP_CONTENT_TYPE = "Content-Type"; // HTTP
																	// header
																	// Content-Type
	private static final String PROP_USER_AGENT = "User-Agent"; // HTTP header
																// User-Agent
	private static final String API_CHARSET = "UTF-8";
	private static final String PROP_CHARSET = "spds.charset"; // The name of
																// property to
																// read the
																// default
																// charset from
	private static final String KEY_DEFAULT_CHARSET = "DEFAULT"; // The key of
																	// default
																	// charset
																	// (as a
																	// property)

	// The names of properties
	private static final String PROP_PROXY_HOST = "http.proxyHost"; // The
																	// property
																	// of the
																	// proxy
																	// host
																	// (if any)
	private static final String PROP_PROXY_PORT = "http.proxyPort"; // The
																	// property
																	// of the
																	// proxy
																	// port (if
																	// any)

	// The name of device information property
	private static final String PROP_DEVICE_AGENT = "Device-Agent"; // HTTP
																	// header
																	// Device-Agent

	// Property used by the http adaptor itself
	private static final String PROP_FORCE_COOKIES = "force-cookies";

	// Property to handle compression
	private static final String PROP_ACCEPT_ENCODING = "Accept-Encoding";
	private static final String PROP_CONTENT_ENCODING = "Content-Encoding";
	private static final String PROP_DATE = "Date";
	private static final String PROP_SIZE_THRESHOLD = "Size-Threshold";
	private static final String COMPRESSION_TYPE_GZIP = "gzip";
	private static final String COMPRESSION_TYPE_ZLIB = "deflate";
	// Flag for compression
	private boolean enableCompression = false;

	// Flag for force cookies
	private boolean forceCookies = false;
	private int NUM_RETRY = 3;
	// Custom property to handle compression
	private int uncompressedLength;
	private int sizeThreshold;

	private String contentType;
	private String sessionId = null;

	// //////////////////////////////////////////////////////////////////////////////
	// Constructors
	// //////////////////////////////////////////////////////////////////////////////

	/**
	 * Constructor.
	 */
	public HttpTransport() {
		contentType = "application/vnd.syncml+xml";
		sizeThreshold = 0;

	}

	/**
	 * Sends the data to the current destination with a POST request and
	 * returns the response. The request is tried up to NUM_RETRY times, always
	 * to the same destination. The body goes out and comes back as UTF-8.
	 * 
	 * @param message
	 *            message the message to send
	 * @return the response to the message
	 */
	public HttpResponse sendData(String message) {
		HttpConnection conn = null;
		DataInputStream is = null;
		OutputStream os = null;
		byte buffer[] = null;
		int status = 0;
		HttpResponse response = new HttpResponse();
		String destination = m_tUriDest.getDest();
		ULog.debugLog("Sending Message of Size " + message.length()
				+ " Free Memory :" + Runtime.getRuntime().freeMemory());
		ULog.appendStatus("..");
		// tryint to send the request 3 times

		for (int i = 0; i < NUM_RETRY; i++) {
			try {

				if (destination.indexOf("https://") != -1) {
					conn = (HttpsConnection) Connector.open(destination);
				} else {
					conn = (HttpConnection) Connector.open(destination);
				}

				
				
				byte[] body = message.getBytes(API_CHARSET);
				setConfig(conn, body.length);
				
				
				os = conn.openDataOutputStream();
				
				os.write(body);
				
				
				// Connection has to be done - the code will block here
				status = conn.getResponseCode();
				//
				if (sessionId == null) {
					retrieveSessionID(conn);
				}
				if (status == HttpConnection.HTTP_OK) {
					is = conn.openDataInputStream();
					buffer = readAll(is);
					response.m_strResponse = new String(buffer, API_CHARSET);
					response.m_iStatus = status;
					ULog.infoLog("Message went out in " + i + "retries");
					break;
				} else {
					ULog.errorLog("HTTP response code: " + status);
					response.m_iStatus = status;
					break;
				}

			} catch (IOException ex) {
				ULog.errorLog(ex.getMessage());
				ULog.appendStatus("..");
			} catch (Exception ex) {
				ULog.errorLog(ex.getMessage());
				ULog.appendStatus("..");
			} finally {
				try {
					if (is != null)
						is.close();
					if (os != null)
						os.close();
					if (conn != null)
						conn.close();
					System.gc();
				} catch (Exception e) {
					ULog.errorLog("Exception : " + e.getMessage());
				}
			}
		}
		return response;
	}

	// /////////////////////////////////////////////////////////////////////////////
	// Overriding utility methods
	// /////////////////////////////////////////////////////////////////////////////

	/**
	 * Sets the request method to POST and the request properties: the session
	 * cookie (if known), User-Agent and Content-Length.
	 * 
	 * @param conn
	 *            the connection to be configured
	 * @param length
	 *            request length
	 * @throws java.io.IOException
	 *             if any I/O failure occurs
	 */

	private void setConfig(HttpConnection conn, int length) throws IOException {
		conn.setRequestMethod(HttpConnection.POST);
		if (sessionId != null) {
			conn.setRequestProperty("Cookie", sessionId);
		}
		conn.setRequestProperty(PROP_USER_AGENT, "UMA SyncML  Client API");
		conn.setRequestProperty(PROP_CONTENT_LENGTH, String.valueOf(length));

	}

	/**
	 * Retrieves the session cookie from the set-cookie header of the response
	 * 
	 * @param conn
	 *            the connection to read the headers from
	 * @throws java.io.IOException
	 *             if any I/O failure occurs
	 */
	public void retrieveSessionID(HttpConnection conn) throws IOException {
		String key = "";
		// Stays null when the response sets no cookie, so the next response is read again.
		String value = null;
		try {
			if (conn != null) {
				int index = 0;
				while ((key = conn.getHeaderFieldKey(index)) != null) {
					if (StringUtil.equalsIgnoreCase(key, "set-cookie")) {
						String fullCookie = conn.getHeaderField(key);
						int delim = fullCookie.indexOf(";");
						// a cookie without attributes has no ';'
						if (delim == -1) {
							delim = fullCookie.length();
						}
						value = fullCookie.substring(0, delim);
					}
					index++;
				}
			}
		} catch (IOException ie) {
			throw new IOException("Exception : " + ie.getMessage());
		}
		sessionId = value;
	}

	public void run() {

	}
	
	public byte[] readAll(InputStream input) throws IOException {

	     ByteArrayOutputStream output = new ByteArrayOutputStream();
	     byte[] buffer = new byte[1024];
	     int count;
	     while ((count = input.read(buffer)) > 0) {
	        output.write(buffer,0,count);
	     }
	     return output.toByteArray();
	  }
}
