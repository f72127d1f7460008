package in.umobile.u5.usync;

/**
 * CRC-32 (the polynomial of zip and PNG), for telling whether an item's content changed between
 * syncs. CLDC has no java.util.zip.
 */
public class CRC32 {

	private static int[] table;

	/**
	 * Returns the CRC-32 of the data, from 0 to 4294967295.
	 */
	public static long calculate(byte[] data) {
		if (table == null) {
			int[] t = new int[256];
			for (int n = 0; n < 256; n++) {
				int c = n;
				for (int k = 0; k < 8; k++) {
					c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
				}
				t[n] = c;
			}
			table = t;
		}
		int crc = 0xFFFFFFFF;
		for (int i = 0; i < data.length; i++) {
			crc = table[(crc ^ data[i]) & 0xff] ^ (crc >>> 8);
		}
		return (crc ^ 0xFFFFFFFF) & 0xFFFFFFFFL;
	}
}
