/*
 * Holds a SyncML message header: DTD and protocol versions, session and message IDs, target and
 * source, response URI, no-response flag, credentials and meta. Values are stored as given with no
 * checks, and IDs stay strings.
 */
package in.umobile.u5.syncml;

/**
 * Every field is unset by default; noResp defaults to false.
 */
public class SyncHdr
{
	private String verDTD;
	private String verProto;
	private String sessionID;
	/**
	 * Kept as a string, so comparing message IDs means comparing text, not numbers.
	 */
	private String msgID;
	private Target target;
	private Source source;
	private String respURI;
	private boolean noResp;
	private Cred cred;
	private MetInf meta;

	public SyncHdr()
	{
	}

	public String getVerDTD() {
		return verDTD;
	}

	public void setVerDTD(String verDTD) {
		this.verDTD = verDTD;
	}

	public String getVerProto() {
		return verProto;
	}

	public void setVerProto(String verProto) {
		this.verProto = verProto;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public String getMsgID() {
		return msgID;
	}

	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}

	public Target getTarget() {
		return target;
	}

	public void setTarget(Target target) {
		this.target = target;
	}

	public Source getSource() {
		return source;
	}

	public void setSource(Source source) {
		this.source = source;
	}

	public String getRespURI() {
		return respURI;
	}

	public void setRespURI(String respURI) {
		this.respURI = respURI;
	}

	/**
	 * Named getNoResp, where Sync uses isNoResp for the same kind of flag; callers must use the
	 * matching name.
	 */
	public boolean getNoResp() {
		return noResp;
	}

	public void setNoResp(boolean noResp) {
		this.noResp = noResp;
	}

	public Cred getCred() {
		return cred;
	}

	public void setCred(Cred cred) {
		this.cred = cred;
	}

	public MetInf getMeta() {
		return meta;
	}

	public void setMeta(MetInf meta) {
		this.meta = meta;
	}
}
