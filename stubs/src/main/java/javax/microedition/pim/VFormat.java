/*
 * Stand-in for the JSR 75 PIM API (javax.microedition.pim), which no registry serves and
 * MicroEmulator lacks: the phone's contact, event and to-do database. Only the members the two
 * programs call, with the constants JSR 75 gives them. Runs on the JVM beside MicroEmulator.
 */
package javax.microedition.pim;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/** vCard 2.1 for contacts and vCalendar 1.0 for events and to-dos, both ways. */
class VFormat {
    static final String VCARD = "VCARD/2.1";
    static final String VCALENDAR = "VCALENDAR/1.0";
    private static final String NL = "\r\n";
    /** vCard parameters for the attributes ATTR_ASST (bit 0) to ATTR_WORK (bit 9). */
    private static final String[] ATTRIBUTE_NAMES =
        {"X-ASST", "CAR", "FAX", "HOME", "CELL", "X-OTHER", "PAGER", "PREF", "MSG", "WORK"};
    private static final String[] CLASSES = {"CONFIDENTIAL", "PRIVATE", "PUBLIC"};

    static String write(PIMItemImpl item) {
        StringBuffer sb = new StringBuffer();
        if (item.type == PIM.CONTACT_LIST) {
            sb.append("BEGIN:VCARD").append(NL).append("VERSION:2.1").append(NL);
            writeAll(sb, item, Contact.NAME, "N");
            writeAll(sb, item, Contact.FORMATTED_NAME, "FN");
            writeAll(sb, item, Contact.TEL, "TEL");
            writeAll(sb, item, Contact.EMAIL, "EMAIL;INTERNET");
            writeAll(sb, item, Contact.ADDR, "ADR");
            writeAll(sb, item, Contact.ORG, "ORG");
            writeAll(sb, item, Contact.TITLE, "TITLE");
            writeAll(sb, item, Contact.NOTE, "NOTE");
            for (int i = 0; i < item.countValues(Contact.PHOTO); i++) {
                sb.append("PHOTO;ENCODING=BASE64:")
                        .append(Base64.getEncoder().encodeToString((byte[]) item.value(Contact.PHOTO, i)))
                        .append(NL);
            }
            writeAll(sb, item, Contact.UID, "UID");
            sb.append("END:VCARD").append(NL);
            return sb.toString();
        }
        boolean event = item.type == PIM.EVENT_LIST;
        String component = event ? "VEVENT" : "VTODO";
        sb.append("BEGIN:VCALENDAR").append(NL).append("VERSION:1.0").append(NL);
        sb.append("BEGIN:").append(component).append(NL);
        writeAll(sb, item, event ? Event.UID : ToDo.UID, "UID");
        writeAll(sb, item, event ? Event.SUMMARY : ToDo.SUMMARY, "SUMMARY");
        writeAll(sb, item, event ? Event.NOTE : ToDo.NOTE, "DESCRIPTION");
        if (event) {
            writeAll(sb, item, Event.LOCATION, "LOCATION");
            writeAll(sb, item, Event.START, "DTSTART");
            writeAll(sb, item, Event.END, "DTEND");
            if (item.countValues(Event.ALARM) > 0 && item.countValues(Event.START) > 0) {
                long start = ((Long) item.value(Event.START, 0)).longValue();
                int before = ((Integer) item.value(Event.ALARM, 0)).intValue();
                sb.append("AALARM:").append(formatDate(start - before * 1000L)).append(NL);
            }
        } else {
            writeAll(sb, item, ToDo.DUE, "DUE");
            writeAll(sb, item, ToDo.COMPLETION_DATE, "COMPLETED");
            if (item.countValues(ToDo.COMPLETED) > 0) {
                boolean done = ((Boolean) item.value(ToDo.COMPLETED, 0)).booleanValue();
                // An open to-do is written with iCalendar's spelling NEEDS-ACTION, where vCalendar
                // 1.0 lists NEEDS ACTION with a space; readProperty tests only for COMPLETED, so
                // either spelling reads back as not completed.
                sb.append("STATUS:").append(done ? "COMPLETED" : "NEEDS-ACTION").append(NL);
            }
            writeAll(sb, item, ToDo.PRIORITY, "PRIORITY");
        }
        int classField = event ? Event.CLASS : ToDo.CLASS;
        if (item.countValues(classField) > 0) {
            int c = ((Integer) item.value(classField, 0)).intValue();
            if (c >= Event.CLASS_CONFIDENTIAL && c <= Event.CLASS_PUBLIC) {
                sb.append("CLASS:").append(CLASSES[c - Event.CLASS_CONFIDENTIAL]).append(NL);
            }
        }
        writeAll(sb, item, event ? Event.REVISION : ToDo.REVISION, "LAST-MODIFIED");
        sb.append("END:").append(component).append(NL).append("END:VCALENDAR").append(NL);
        return sb.toString();
    }

    private static void writeAll(StringBuffer sb, PIMItemImpl item, int field, String name) {
        for (int i = 0; i < item.countValues(field); i++) {
            Object value = item.value(field, i);
            String text;
            if (value instanceof String[]) {
                String[] parts = (String[]) value;
                StringBuffer joined = new StringBuffer();
                for (int p = 0; p < parts.length; p++) {
                    joined.append(p > 0 ? ";" : "").append(parts[p] == null ? "" : parts[p]);
                }
                text = joined.toString();
            } else if (value instanceof Long) {
                text = formatDate(((Long) value).longValue());
            } else {
                text = value.toString();
            }
            sb.append(name);
            int attrs = item.attributes(field, i);
            for (int bit = 0; bit < ATTRIBUTE_NAMES.length; bit++) {
                if ((attrs & (1 << bit)) != 0) {
                    sb.append(';').append(ATTRIBUTE_NAMES[bit]);
                }
            }
            String encoded = quotedPrintable(text);
            if (!encoded.equals(text)) {
                sb.append(";ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8");
            }
            sb.append(':').append(encoded).append(NL);
        }
    }

    /**
     * Writes each UTF-8 byte outside printable ASCII, and each '=', as '=' and two upper-case hex
     * digits, so "é" (bytes C3 A9) becomes "=C3=A9". The result is one line however long: RFC 2045
     * limits quoted-printable lines to 76 characters with '=' soft breaks, which this writer never
     * inserts, though unfold joins them on reading.
     */
    private static String quotedPrintable(String text) {
        byte[] bytes;
        try {
            bytes = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            if (b >= 32 && b <= 126 && b != '=') {
                sb.append((char) b);
            } else {
                sb.append('=').append(Character.toUpperCase(Character.forDigit(b >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(b & 15, 16)));
            }
        }
        return sb.toString();
    }

    private static SimpleDateFormat dateFormat(String pattern, boolean utc) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(utc ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
        return f;
    }

    static String formatDate(long time) {
        return dateFormat("yyyyMMdd'T'HHmmss'Z'", true).format(new Date(time));
    }

    /** "yyyyMMddTHHmmssZ" in UTC, without the Z in local time, or a date alone. */
    static long parseDate(String text) throws ParseException {
        text = text.trim();
        if (text.length() == 8) {
            return dateFormat("yyyyMMdd", false).parse(text).getTime();
        } else if (text.endsWith("Z")) {
            return dateFormat("yyyyMMdd'T'HHmmss'Z'", true).parse(text).getTime();
        }
        return dateFormat("yyyyMMdd'T'HHmmss", false).parse(text).getTime();
    }

    /** Unfolds the lines: a line that starts with a blank, or follows a quoted-printable soft break, continues the one before. */
    private static Vector unfold(String text) {
        Vector lines = new Vector();
        String[] raw = text.split("\r\n|\n|\r", -1);
        StringBuffer current = null;
        for (int i = 0; i < raw.length; i++) {
            String line = raw[i];
            boolean softBreak = current != null && current.length() > 0
                    && current.charAt(current.length() - 1) == '='
                    && current.toString().toUpperCase().indexOf("QUOTED-PRINTABLE") != -1;
            if (current != null && softBreak) {
                current.setLength(current.length() - 1);
                current.append(line);
            } else if (current != null && line.length() > 0 && (line.charAt(0) == ' ' || line.charAt(0) == '\t')) {
                // Drops the one blank that opens a continuation line, as vCard 3.0 and iCalendar
                // unfold, so "Main" followed by CRLF and " Street" reads as "MainStreet"; vCard
                // 2.1 and vCalendar 1.0 fold the RFC 822 way, which keeps that blank and would
                // give "Main Street".
                current.append(line.substring(1));
            } else {
                if (current != null && current.length() > 0) {
                    lines.addElement(current.toString());
                }
                current = new StringBuffer(line);
            }
        }
        if (current != null && current.length() > 0) {
            lines.addElement(current.toString());
        }
        return lines;
    }

    private static String decodeQuotedPrintable(String text) throws UnsupportedEncodingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '=' && i + 2 < text.length() && Character.digit(text.charAt(i + 1), 16) >= 0
                    && Character.digit(text.charAt(i + 2), 16) >= 0) {
                out.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.write(c);
            }
        }
        // The decoded bytes are always read as UTF-8, whatever CHARSET parameter the line carries,
        // while vCard 2.1 lets that parameter name another set such as ISO-8859-1; bytes that are
        // not valid UTF-8 come out as the replacement character U+FFFD.
        return new String(out.toByteArray(), "UTF-8");
    }

    /** Reads every vCard, VEVENT and VTODO in the text; the items belong to the store, if one is given. */
    static Vector read(String text, PIMStore store) throws UnsupportedEncodingException {
        Vector items = new Vector();
        PIMItemImpl item = null;
        Vector lines = unfold(text);
        for (int l = 0; l < lines.size(); l++) {
            String line = (String) lines.elementAt(l);
            int colon = line.indexOf(':');
            if (colon == -1) {
                continue;
            }
            String[] params = line.substring(0, colon).split(";");
            String name = params[0].trim().toUpperCase();
            String value = line.substring(colon + 1);
            int attrs = 0;
            boolean qp = false;
            boolean base64 = false;
            for (int p = 1; p < params.length; p++) {
                String param = params[p].toUpperCase();
                qp |= param.indexOf("QUOTED-PRINTABLE") != -1;
                base64 |= param.equals("ENCODING=BASE64") || param.equals("ENCODING=B") || param.equals("BASE64");
                String[] types = param.startsWith("TYPE=") ? param.substring(5).split(",") : new String[] {param};
                for (int t = 0; t < types.length; t++) {
                    for (int bit = 0; bit < ATTRIBUTE_NAMES.length; bit++) {
                        if (ATTRIBUTE_NAMES[bit].equals(types[t])) {
                            attrs |= 1 << bit;
                        }
                    }
                }
            }
            if (qp) {
                value = decodeQuotedPrintable(value);
            }
            if (name.equals("BEGIN")) {
                String kind = value.trim().toUpperCase();
                int type = kind.equals("VCARD") ? PIM.CONTACT_LIST
                        : kind.equals("VEVENT") ? PIM.EVENT_LIST : kind.equals("VTODO") ? PIM.TODO_LIST : 0;
                if (type != 0) {
                    item = new PIMItemImpl(type, store != null && store.type == type ? store : null);
                }
            } else if (name.equals("END")) {
                String kind = value.trim().toUpperCase();
                if (item != null && (kind.equals("VCARD") || kind.equals("VEVENT") || kind.equals("VTODO"))) {
                    items.addElement(item);
                    item = null;
                }
            } else if (item != null) {
                try {
                    readProperty(item, name, attrs, base64, value);
                } catch (ParseException e) {
                    // a date the device cannot read is left out, as a phone would
                } catch (NumberFormatException e) {
                    // so is a number it cannot read
                }
            }
        }
        return items;
    }

    private static String[] parts(String value, int size) {
        String[] split = value.split(";", -1);
        String[] parts = new String[size];
        for (int i = 0; i < size; i++) {
            parts[i] = i < split.length ? split[i] : "";
        }
        return parts;
    }

    private static int classOf(String value) {
        for (int i = 0; i < CLASSES.length; i++) {
            if (CLASSES[i].equalsIgnoreCase(value.trim())) {
                return Event.CLASS_CONFIDENTIAL + i;
            }
        }
        return -1;
    }

    private static void readProperty(PIMItemImpl item, String name, int attrs, boolean base64, String value)
            throws ParseException {
        if (item.type == PIM.CONTACT_LIST) {
            if (name.equals("N")) {
                item.addStringArray(Contact.NAME, PIMItem.ATTR_NONE, parts(value, 5));
            } else if (name.equals("FN")) {
                item.addString(Contact.FORMATTED_NAME, PIMItem.ATTR_NONE, value);
            } else if (name.equals("TEL")) {
                item.addString(Contact.TEL, attrs, value);
            } else if (name.equals("EMAIL")) {
                item.addString(Contact.EMAIL, attrs, value);
            } else if (name.equals("ADR")) {
                item.addStringArray(Contact.ADDR, attrs, parts(value, 7));
            } else if (name.equals("ORG")) {
                item.addString(Contact.ORG, PIMItem.ATTR_NONE, value);
            } else if (name.equals("TITLE")) {
                item.addString(Contact.TITLE, PIMItem.ATTR_NONE, value);
            } else if (name.equals("NOTE")) {
                item.addString(Contact.NOTE, PIMItem.ATTR_NONE, value);
            } else if (name.equals("PHOTO") && base64) {
                byte[] photo = Base64.getMimeDecoder().decode(value.trim());
                item.addBinary(Contact.PHOTO, PIMItem.ATTR_NONE, photo, 0, photo.length);
            } else if (name.equals("UID")) {
                item.addString(Contact.UID, PIMItem.ATTR_NONE, value);
            }
            return;
        }
        boolean event = item.type == PIM.EVENT_LIST;
        if (name.equals("UID")) {
            item.addString(event ? Event.UID : ToDo.UID, PIMItem.ATTR_NONE, value);
        } else if (name.equals("SUMMARY")) {
            item.addString(event ? Event.SUMMARY : ToDo.SUMMARY, PIMItem.ATTR_NONE, value);
        } else if (name.equals("DESCRIPTION") || name.equals("NOTE")) {
            item.addString(event ? Event.NOTE : ToDo.NOTE, PIMItem.ATTR_NONE, value);
        } else if (name.equals("LAST-MODIFIED")) {
            item.addDate(event ? Event.REVISION : ToDo.REVISION, PIMItem.ATTR_NONE, parseDate(value));
        } else if (name.equals("CLASS") && classOf(value) != -1) {
            item.addInt(event ? Event.CLASS : ToDo.CLASS, PIMItem.ATTR_NONE, classOf(value));
        } else if (event && name.equals("LOCATION")) {
            item.addString(Event.LOCATION, PIMItem.ATTR_NONE, value);
        } else if (event && name.equals("DTSTART")) {
            item.addDate(Event.START, PIMItem.ATTR_NONE, parseDate(value));
        } else if (event && name.equals("DTEND")) {
            item.addDate(Event.END, PIMItem.ATTR_NONE, parseDate(value));
        } else if (event && name.equals("AALARM") && item.countValues(Event.START) > 0) {
            long start = ((Long) item.value(Event.START, 0)).longValue();
            long alarm = parseDate(value.split(";")[0]);
            item.addInt(Event.ALARM, PIMItem.ATTR_NONE, (int) ((start - alarm) / 1000));
        } else if (!event && name.equals("DUE")) {
            item.addDate(ToDo.DUE, PIMItem.ATTR_NONE, parseDate(value));
        } else if (!event && name.equals("COMPLETED")) {
            item.addDate(ToDo.COMPLETION_DATE, PIMItem.ATTR_NONE, parseDate(value));
        } else if (!event && name.equals("STATUS")) {
            item.addBoolean(ToDo.COMPLETED, PIMItem.ATTR_NONE, value.trim().equalsIgnoreCase("COMPLETED"));
        } else if (!event && name.equals("PRIORITY")) {
            item.addInt(ToDo.PRIORITY, PIMItem.ATTR_NONE, Integer.parseInt(value.trim()));
        }
    }
}
