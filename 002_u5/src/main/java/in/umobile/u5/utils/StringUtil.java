package in.umobile.u5.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
 * String helpers for CLDC, which lacks most of java.lang.String's newer methods.
 */
public class StringUtil {

	/**
	 * True for null and for "".
	 */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Compares ignoring case; two nulls are equal, a null and a string are not.
	 */
	public static boolean equalsIgnoreCase(String a, String b) {
		if (a == null || b == null) {
			return a == b;
		}
		return a.toLowerCase().equals(b.toLowerCase());
	}

	/**
	 * Replaces every occurrence of from with to.
	 */
	public static String replace(String str, String from, String to) {
		if (str == null || isNullOrEmpty(from)) {
			return str;
		}
		StringBuffer sb = new StringBuffer();
		int start = 0;
		int pos;
		while ((pos = str.indexOf(from, start)) != -1) {
			sb.append(str.substring(start, pos)).append(to);
			start = pos + from.length();
		}
		sb.append(str.substring(start));
		return sb.toString();
	}

	/**
	 * Splits at each separator. Empty parts are kept, trailing ones too, so "a;;" gives
	 * "a", "", "".
	 */
	public static String[] split(String str, String separator) {
		Vector parts = new Vector();
		int start = 0;
		int pos;
		while ((pos = str.indexOf(separator, start)) != -1) {
			parts.addElement(str.substring(start, pos));
			start = pos + separator.length();
		}
		parts.addElement(str.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	public static String[] split(String str, char separator) {
		return split(str, String.valueOf(separator));
	}

	/**
	 * Escapes the five XML special characters.
	 */
	public static String xmlEncode(String str) {
		if (str == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Reverses xmlEncode; &amp;amp; goes last, so "&amp;amp;lt;" gives "&amp;lt;".
	 */
	public static String xmlDecode(String str) {
		if (str == null) {
			return null;
		}
		str = replace(str, "&lt;", "<");
		str = replace(str, "&gt;", ">");
		str = replace(str, "&quot;", "\"");
		str = replace(str, "&apos;", "'");
		return replace(str, "&amp;", "&");
	}

	/**
	 * Reads the stream to its end.
	 */
	public static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = is.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	/**
	 * Reads count bytes from offset on, fewer where the stream ends first.
	 */
	public static byte[] readAll(InputStream is, long offset, long count) throws IOException {
		long skipped = 0;
		while (skipped < offset) {
			long n = is.skip(offset - skipped);
			if (n <= 0) {
				break;
			}
			skipped += n;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		long left = count;
		int n;
		while (left > 0 && (n = is.read(buf, 0, (int) Math.min(buf.length, left))) != -1) {
			bos.write(buf, 0, n);
			left -= n;
		}
		return bos.toByteArray();
	}

	/**
	 * Reads a vCalendar date, "yyyyMMdd" or "yyyyMMddTHHmmss", in UTC when it ends in Z and
	 * in local time otherwise, as milliseconds since the epoch. Text that is no date gives 0.
	 */
	public static long convert2Date(String value) {
		if (value == null || value.length() < 8) {
			return 0;
		}
		try {
			value = value.trim();
			Calendar cal = Calendar.getInstance(value.endsWith("Z")
					? TimeZone.getTimeZone("GMT") : TimeZone.getDefault());
			cal.set(Calendar.YEAR, Integer.parseInt(value.substring(0, 4)));
			cal.set(Calendar.MONTH, Integer.parseInt(value.substring(4, 6)) - 1);
			cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(value.substring(6, 8)));
			int hour = 0, minute = 0, second = 0;
			if (value.length() >= 15 && value.charAt(8) == 'T') {
				hour = Integer.parseInt(value.substring(9, 11));
				minute = Integer.parseInt(value.substring(11, 13));
				second = Integer.parseInt(value.substring(13, 15));
			}
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, minute);
			cal.set(Calendar.SECOND, second);
			cal.set(Calendar.MILLISECOND, 0);
			Date date = cal.getTime();
			return date.getTime();
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
