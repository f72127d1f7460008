/*
 * Checked exception for rejected credentials, with or without a message.
 */
package in.umobile.u5.exceptions;

public class InvalidCredentials extends Exception {

	public InvalidCredentials() {
	}

	public InvalidCredentials(String s) {
		super(s);
	}
}
