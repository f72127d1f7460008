package in.umobile.u5.usync.j2me;

import static org.junit.Assert.assertEquals;

import in.umobile.u5.utils.transport.Destination;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.junit.Test;

/** HttpTransport against a loopback server that answers with the given header lines. */
public class HttpTransportTest {

    /** Serves one request per answer, keeping each request's Cookie header and body. */
    static Vector serve(final ServerSocket socket, final String[] headers, final Vector cookies) {
        final Vector bodies = new Vector();
        new Thread() {
            public void run() {
                try {
                    for (int i = 0; i < headers.length; i++) {
                        Socket s = socket.accept();
                        InputStream in = s.getInputStream();
                        int length = 0;
                        String cookie = null;
                        for (String line; !(line = readLine(in)).isEmpty();) {
                            if (line.toLowerCase().startsWith("content-length:")) {
                                length = Integer.parseInt(line.substring(15).trim());
                            } else if (line.toLowerCase().startsWith("cookie:")) {
                                cookie = line.substring(7).trim();
                            }
                        }
                        byte[] body = new byte[length];
                        for (int n = 0; n < length;) {
                            n += in.read(body, n, length - n);
                        }
                        cookies.addElement(String.valueOf(cookie));
                        bodies.addElement(new String(body, StandardCharsets.UTF_8));
                        byte[] answer = "hé".getBytes(StandardCharsets.UTF_8);
                        OutputStream out = s.getOutputStream();
                        out.write(("HTTP/1.1 200 OK\r\n" + headers[i] + "Content-Length: " + answer.length
                                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                        out.write(answer);
                        s.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        return bodies;
    }

    static String readLine(InputStream in) throws Exception {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n' && c != -1;) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("ISO-8859-1");
    }

    @Test
    public void utf8BodiesAndTheSessionCookieGoBothWays() throws Exception {
        ServerSocket socket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Vector cookies = new Vector();
        Vector bodies = serve(socket, new String[] {"", "Set-Cookie: S=1; Path=/\r\n", ""}, cookies);
        HttpTransport transport = new HttpTransport();
        transport.setDestination(new Destination("http://localhost:" + socket.getLocalPort() + "/sync"));

        assertEquals("hé", transport.sendData("Grüße").m_strResponse);
        transport.sendData("second");
        transport.sendData("third");

        assertEquals("Grüße", bodies.elementAt(0));
        assertEquals("a response without a cookie sets none", "null", cookies.elementAt(1));
        assertEquals("S=1", cookies.elementAt(2));
        socket.close();
    }
}
