/*
 * Stand-in for the vendor's server, which the two programs reach at one HTTP endpoint each. Not
 * the real service: sign-in and billing are a plain stand-in written from the request formats in
 * the programs' code, and every SyncML message is handed on to a SyncML server on this machine
 * (SyncEvolution, see syncml-server.sh). The programs reach it through the JVM proxy settings
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT, and the same for https), so no URL in their
 * code changes. An https request's CONNECT is answered over TLS with the key in the PKCS12 file
 * that -Dvendor.tls names (password "changeit"), which the programs' JVM is told to trust.
 *
 * java -Dvendor.tls=KEYSTORE -cp stubs.jar vendor.VendorServer PORT SYNCML_URL [USER:PASSWORD:EMAIL ...]
 */
package vendor;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class VendorServer {
    private static final Pattern RESP_URI = Pattern.compile("<RespURI>\\s*([^<\\s]+)\\s*</RespURI>");
    private static final String COOKIE = "SYNCSESSION";
    private static final Pattern ITEM_KIND = Pattern.compile("<Format xmlns=\"syncml:metinf\">[0-9]+</Format>");
    private static final Pattern ADD = Pattern.compile("<Add>.*?</Add>", Pattern.DOTALL);
    private static final Pattern ITEM = Pattern.compile("<Item>.*?</Item>", Pattern.DOTALL);
    private static final Pattern ITEM_URI = Pattern.compile("<Source><LocURI>([^<]*)</LocURI>");
    private static final Pattern ITEM_DATA = Pattern.compile("<Data>([^<]*)</Data>");
    private static final Pattern ITEM_SIZE = Pattern.compile("(<Size xmlns=\"syncml:metinf\">)([0-9]+)(</Size>)");
    /** An item's data, as CDATA or as text, where no Meta or MoreData is beside it. */
    private static final Pattern WHOLE_DATA = Pattern.compile("<Data>(?:<!\\[CDATA\\[(.*?)\\]\\]>|([^<]*))</Data></Item>",
            Pattern.DOTALL);
    private static final Pattern UNNAMED = Pattern.compile("<Item><Source><LocURI>([^<]*)</LocURI></Source>");

    private final URL syncml;
    /** User name to {password, email}. */
    private final Map<String, String[]> users = new ConcurrentHashMap<String, String[]>();
    /** Session cookie value to the path and query that SyncEvolution's RespURI named. */
    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    private final AtomicInteger lastSession = new AtomicInteger();
    /** Session cookie and item to the last bytes (0 to 2) of its chunk not yet handed on. */
    private final Map<String, byte[]> carried = new ConcurrentHashMap<String, byte[]>();

    VendorServer(URL syncml) {
        this.syncml = syncml;
    }

    public static void main(String[] args) throws IOException {
        VendorServer server = new VendorServer(new URL(args[1]));
        for (int i = 2; i < args.length; i++) {
            String[] u = args[i].split(":", 3);
            server.users.put(u[0], new String[] {u[1], u.length > 2 ? u[2] : ""});
        }
        ServerSocket socket = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        System.out.println("vendor stand-in on 127.0.0.1:" + socket.getLocalPort() + ", SyncML to " + args[1]);
        while (true) {
            Socket client = socket.accept();
            new Thread(() -> server.serve(client)).start();
        }
    }

    /** The TLS side of a CONNECT: this stand-in's own key, from -Dvendor.tls. */
    private static SSLContext tls() throws IOException {
        try (FileInputStream in = new FileInputStream(System.getProperty("vendor.tls"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "changeit".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "changeit".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (Exception e) {
            throw new IOException("no TLS key: " + e, e);
        }
    }

    private void serve(Socket client) {
        try (Socket s = client) {
            InputStream in = s.getInputStream();
            String requestLine = readLine(in);
            Map<String, String> headers = new HashMap<String, String>();
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                }
            }
            if (requestLine == null) {
                return;
            }
            OutputStream out = s.getOutputStream();
            if (requestLine.startsWith("CONNECT ")) {
                // the tunnel ends here: the request inside it is read over TLS and served the same way
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                SSLSocket inner = (SSLSocket) tls().getSocketFactory().createSocket(s, null, s.getPort(), true);
                inner.setUseClientMode(false);
                serve(inner);
                return;
            }
            byte[] body = readBody(in, headers);
            String text = new String(body, StandardCharsets.UTF_8);
            String answer = account(text);
            if (answer != null) {
                System.out.println("account: " + text.split("\r\n")[0] + " -> " + answer);
                respond(out, 200, "text/plain", null, answer.getBytes(StandardCharsets.UTF_8));
            } else {
                forward(out, headers.get("cookie"), body);
            }
        } catch (IOException e) {
            System.out.println("connection failed: " + e);
        }
    }

    /** The answer to an account-service call, or null for anything else (SyncML). */
    String account(String body) {
        if (body.startsWith("UserName:") && body.contains("RechargeCode:")) {
            // billing is not rebuilt: no code is ever paid for
            return "Recharge failed: the code was not accepted, as no payment was received.";
        }
        int end = body.indexOf("\r\n");
        String service = end < 0 ? body : body.substring(0, end);
        if (!service.equals("SignUp") && !service.equals("Login") && !service.equals("ForgotPassword")) {
            return null;
        }
        String rest = body.substring(end + 2);
        if (!rest.contains("UserName:")) {
            rest = new String(Base64.getMimeDecoder().decode(rest.trim()), StandardCharsets.UTF_8);
        }
        Map<String, String> fields = new HashMap<String, String>();
        for (String field : rest.split("\r\n")) {
            int colon = field.indexOf(':');
            if (colon > 0) {
                fields.put(field.substring(0, colon), field.substring(colon + 1));
            }
        }
        String name = fields.getOrDefault("UserName", "");
        String[] user = users.get(name);
        if (service.equals("SignUp")) {
            if (user != null) {
                return "Sign up failed: the user name " + name + " is taken.";
            }
            users.put(name, new String[] {fields.getOrDefault("Password", ""), fields.getOrDefault("Email", "")});
            return "Sign up successful: user " + name + " is registered.";
        } else if (service.equals("Login")) {
            if (user != null && user[0].equals(fields.get("Password"))) {
                return "Authenticated";
            }
            return "Login failed: wrong user name or password.";
        }
        if (user != null && user[1].equalsIgnoreCase(fields.getOrDefault("Email", ""))) {
            return "Your password has been sent to " + user[1] + ".";
        }
        return "No account has that user name and email.";
    }

    /** Hands a SyncML message on to the SyncML server, keeping the session by cookie. */
    private void forward(OutputStream out, String cookie, byte[] body) throws IOException {
        String session = null;
        if (cookie != null) {
            for (String c : cookie.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE) && sessions.containsKey(kv[1])) {
                    session = kv[1];
                }
            }
        }
        // The programs type vCalendar items text/x-vcal, which SyncEvolution knows as
        // text/x-vcalendar, and photo and briefcase commands by the database's name; Kepplr puts
        // its own item kind (10, 50, ...) in the item's Format, which only the vendor's server
        // read, and which would hide the command's b64 from SyncEvolution.
        body = ITEM_KIND.matcher(new String(body, StandardCharsets.UTF_8).replace(">text/x-vcal<", ">text/x-vcalendar<")
                .replace(">photos</Type>", ">image/jpeg</Type>")
                .replace(">briefcase</Type>", ">application/vnd.omads-file+xml</Type>"))
                .replaceAll("").getBytes(StandardCharsets.UTF_8);
        body = largeObjects(session, new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
        URL target = session == null ? syncml : new URL(syncml, sessions.get(session));
        HttpURLConnection conn = (HttpURLConnection) target.openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/vnd.syncml+xml");
        conn.getOutputStream().write(body);
        int status = conn.getResponseCode();
        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        byte[] reply = in == null ? new byte[0] : named(readAll(in, -1));
        String setCookie = null;
        Matcher m = RESP_URI.matcher(new String(reply, StandardCharsets.UTF_8));
        if (status == 200 && m.find()) {
            URL resp = new URL(syncml, m.group(1).replace("&amp;", "&"));
            if (session == null) {
                session = String.valueOf(lastSession.incrementAndGet());
                setCookie = COOKIE + "=" + session + "; Path=/";
            }
            sessions.put(session, resp.getFile());
        }
        System.out.println("syncml: " + target.getFile() + (cookie == null ? "" : " (cookie " + cookie + ")") + " -> " + status + (setCookie == null ? "" : ", new session " + session));
        if (System.getenv("VENDOR_DUMP") != null) {
            System.out.println(new String(body, StandardCharsets.UTF_8) + "\n=>\n" + new String(reply, StandardCharsets.UTF_8));
        }
        String type = conn.getContentType() == null ? "application/vnd.syncml+xml" : conn.getContentType();
        respond(out, status, type, setCookie, reply);
    }

    /**
     * The programs send a large object as the b64 of each chunk, with the size of the whole
     * object before encoding; SyncEvolution joins the chunks' text and compares its length with
     * that size. So each chunk is encoded anew, in whole groups of three bytes, and the size is
     * given as that of the object's b64.
     */
    String largeObjects(String session, String body) {
        Matcher item = ITEM.matcher(body);
        StringBuffer out = new StringBuffer();
        while (item.find()) {
            String it = item.group();
            Matcher uri = ITEM_URI.matcher(it);
            String key = session + " " + (uri.find() ? uri.group(1) : "");
            boolean more = it.contains("<MoreData");
            byte[] carry = carried.remove(key);
            Matcher data = ITEM_DATA.matcher(it);
            if ((more || carry != null) && data.find()) {
                byte[] chunk = Base64.getMimeDecoder().decode(data.group(1));
                byte[] bytes = new byte[(carry == null ? 0 : carry.length) + chunk.length];
                System.arraycopy(chunk, 0, bytes, bytes.length - chunk.length, chunk.length);
                if (carry != null) {
                    System.arraycopy(carry, 0, bytes, 0, carry.length);
                }
                int pass = more ? bytes.length / 3 * 3 : bytes.length;
                if (more) {
                    carried.put(key, Arrays.copyOfRange(bytes, pass, bytes.length));
                }
                it = it.substring(0, data.start(1)) + Base64.getEncoder().encodeToString(Arrays.copyOf(bytes, pass))
                        + it.substring(data.end(1));
                Matcher size = ITEM_SIZE.matcher(it);
                if (size.find()) {
                    it = size.replaceAll("$1" + (Long.parseLong(size.group(2)) + 2) / 3 * 4 + "$3");
                }
            }
            item.appendReplacement(out, Matcher.quoteReplacement(it));
        }
        return item.appendTail(out).toString();
    }

    /**
     * The vendor's server sends a file's name, folder and size with it; SyncEvolution keeps no
     * name or folder, and names an item added to its store directory by the file's name there. So
     * a file from the server is named by its id and goes to the top of the phone's folder; a file
     * sent whole gets the size of its data.
     */
    static byte[] named(byte[] reply) {
        Matcher add = ADD.matcher(new String(reply, StandardCharsets.UTF_8));
        StringBuffer out = new StringBuffer();
        while (add.find()) {
            String cmd = add.group();
            if (cmd.contains(">image/") || cmd.contains(">application/vnd.omads-file+xml<")) {
                Matcher item = UNNAMED.matcher(cmd);
                StringBuffer named = new StringBuffer();
                while (item.find()) {
                    String meta = "";
                    Matcher data = WHOLE_DATA.matcher(cmd.substring(item.end()));
                    if (data.lookingAt()) {
                        String text = data.group(1) != null ? data.group(1) : data.group(2).replace("&lt;", "<")
                                .replace("&gt;", ">").replace("&#13;", "\r").replace("&amp;", "&");
                        meta = "<Meta><Size xmlns='syncml:metinf'>" + text.getBytes(StandardCharsets.UTF_8).length
                                + "</Size></Meta>";
                    }
                    item.appendReplacement(named, Matcher.quoteReplacement("<Item><Source><LocURI>" + item.group(1)
                            + "</LocURI><LocName>" + item.group(1) + "</LocName></Source><SourceParent><LocURI>/"
                            + "</LocURI></SourceParent>" + meta));
                }
                cmd = item.appendTail(named).toString();
            }
            add.appendReplacement(out, Matcher.quoteReplacement(cmd));
        }
        return add.appendTail(out).toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void respond(OutputStream out, int status, String type, String setCookie, byte[] body)
            throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\n");
        head.append("Content-Type: ").append(type).append("\r\n");
        if (setCookie != null) {
            head.append("Set-Cookie: ").append(setCookie).append("\r\n");
        }
        head.append("Content-Length: ").append(body.length).append("\r\nConnection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c == -1 && line.size() == 0 ? null : line.toString("ISO-8859-1");
    }

    /** Reads count bytes, or to the end where count is -1. */
    private static byte[] readAll(InputStream in, int count) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((count < 0 || out.size() < count)
                && (n = in.read(buf, 0, count < 0 ? buf.length : Math.min(buf.length, count - out.size()))) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            int size;
            while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
                body.write(readAll(in, size));
                readLine(in);
            }
            readLine(in);
            return body.toByteArray();
        }
        String length = headers.get("content-length");
        return length == null ? new byte[0] : readAll(in, Integer.parseInt(length));
    }
}
