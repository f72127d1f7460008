package in.umobile.u5.utils;

/**
 * Thrown when encoded text is malformed, such as a quoted-printable '=' without two hex digits.
 */
public class DecoderException extends Exception {

	public DecoderException(String message) {
		super(message);
	}
}
