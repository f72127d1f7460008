package in.umobile.u5.utils;

import java.io.ByteArrayOutputStream;

/**
 * Base64 (RFC 2045), as SyncML uses it for basic-auth credentials and b64 item data.
 */
public class Base64 {

	private static final char[] CHARS =
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	/**
	 * Encodes data; with lineSep a CRLF follows every 76 characters but the last line.
	 */
	public static byte[] encodeToByte(byte[] data, boolean lineSep) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int lineLength = 0;
		for (int i = 0; i < data.length; i += 3) {
			if (lineSep && lineLength == 76) {
				out.write('\r');
				out.write('\n');
				lineLength = 0;
			}
			int b = (data[i] & 0xff) << 16;
			if (i + 1 < data.length) {
				b |= (data[i + 1] & 0xff) << 8;
			}
			if (i + 2 < data.length) {
				b |= data[i + 2] & 0xff;
			}
			out.write(CHARS[(b >> 18) & 0x3f]);
			out.write(CHARS[(b >> 12) & 0x3f]);
			out.write(i + 1 < data.length ? CHARS[(b >> 6) & 0x3f] : '=');
			out.write(i + 2 < data.length ? CHARS[b & 0x3f] : '=');
			lineLength += 4;
		}
		return out.toByteArray();
	}

	/**
	 * Decodes Base64 text; characters outside the alphabet (line ends, spaces) are passed over,
	 * and the first '=' ends the data.
	 */
	public static byte[] decode(String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int bits = 0;
		int count = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '=') {
				break;
			}
			int v = indexOf(c);
			if (v < 0) {
				continue;
			}
			bits = (bits << 6) | v;
			count++;
			if (count == 4) {
				out.write((bits >> 16) & 0xff);
				out.write((bits >> 8) & 0xff);
				out.write(bits & 0xff);
				bits = 0;
				count = 0;
			}
		}
		if (count == 2) {
			out.write((bits >> 4) & 0xff);
		} else if (count == 3) {
			out.write((bits >> 10) & 0xff);
			out.write((bits >> 2) & 0xff);
		}
		return out.toByteArray();
	}

	private static int indexOf(char c) {
		if (c >= 'A' && c <= 'Z') {
			return c - 'A';
		} else if (c >= 'a' && c <= 'z') {
			return c - 'a' + 26;
		} else if (c >= '0' && c <= '9') {
			return c - '0' + 52;
		} else if (c == '+') {
			return 62;
		} else if (c == '/') {
			return 63;
		}
		return -1;
	}
}
