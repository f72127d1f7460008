/*
 * Same type-and-version pair as Rx in its own class; DataStore holds a single one in rxPref.
 */
package in.umobile.u5.devinf;

public class RxPref {


	private String ctType;
	private String verCT;

	public String getCtType() {
		return ctType;
	}
	public void setCtType(String ctType) {
		this.ctType = ctType;
	}
	public String getVerCT() {
		return verCT;
	}
	public void setVerCT(String verCT) {
		this.verCT = verCT;
	}

}
