package in.umobile.u5.utils;

/**
 * Base64 for the account requests and the b64 sync items, on one line.
 */
public class UMABase64 {

	public byte[] encode(byte[] data) {
		return Base64.encodeToByte(data, false);
	}

	public byte[] decode(String data) {
		return Base64.decode(data);
	}
}
