/*
 * Holds a content type and version string pair, both null until their setters run.
 */
package in.umobile.u5.devinf;

public class FilterRx {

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
