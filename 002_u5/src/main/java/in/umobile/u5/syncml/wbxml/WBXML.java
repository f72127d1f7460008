/*
 * Holds one compile-time boolean flag, WBXML, set to false.
 */
package in.umobile.u5.syncml.wbxml;

public class WBXML {
	public final static boolean WBXML = false;
}
