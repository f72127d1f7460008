package in.umobile.u5.utils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Quoted-printable (RFC 2045) as vCard 2.1 uses it: printable ASCII, space and tab stay as they
 * are, every other byte and '=' become "=XX".
 */
public class QuotedPrintableCodec {

	private static final String HEX = "0123456789ABCDEF";

	/**
	 * Encodes the text's bytes in the given charset.
	 */
	public String encode(String text, String charset) throws UnsupportedEncodingException {
		if (text == null) {
			return null;
		}
		byte[] bytes = text.getBytes(charset);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xff;
			if ((b >= 32 && b <= 126 && b != '=') || b == '\t') {
				sb.append((char) b);
			} else {
				sb.append('=').append(HEX.charAt(b >> 4)).append(HEX.charAt(b & 0x0f));
			}
		}
		return sb.toString();
	}

	/**
	 * Decodes "=XX" escapes into bytes and reads them in the given charset; a soft line break
	 * ('=' at the end of a line) joins the lines.
	 */
	public String decode(String text, String charset) throws DecoderException,
			UnsupportedEncodingException {
		if (text == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c != '=') {
				out.write(c);
				continue;
			}
			if (text.startsWith("\r\n", i + 1)) {
				i += 2;
				continue;
			}
			if (text.startsWith("\n", i + 1)) {
				i += 1;
				continue;
			}
			if (i + 2 >= text.length()) {
				throw new DecoderException("Invalid quoted-printable encoding");
			}
			int hi = Character.digit(text.charAt(i + 1), 16);
			int lo = Character.digit(text.charAt(i + 2), 16);
			if (hi < 0 || lo < 0) {
				throw new DecoderException("Invalid quoted-printable encoding");
			}
			out.write((hi << 4) | lo);
			i += 2;
		}
		return new String(out.toByteArray(), charset);
	}
}
