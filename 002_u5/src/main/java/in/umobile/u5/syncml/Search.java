/*
 * Holds a SyncML Search command. It has a list of sources, a single target, a language, a data
 * element and flags for no response and no results, along with the usual id, meta info and
 * credentials.
 */
package in.umobile.u5.syncml;

import java.util.Vector;

public class Search
 
{
	/**
	 * There is no setter for this list; it starts empty and getSources returns this same Vector,
	 * so sources are only added in place.
	 */
	private Vector   sources ;
	private String cmdID;
	private boolean noResp; 
	/**
	 * Defaults to false; it is separate from noResp, and each has its own accessors.
	 */
	private boolean noResults;
	/**
	 * A single target, unlike the list of sources; null until setTarget.
	 */
	private	Target target;
	private String lang;
	private Data data;
	
	private MetInf meta;
	private Cred cred;
	
	public Search()
	{
		sources = new Vector(0);
	}
	
	public String getCmdID() {
		return cmdID;
	}
	public void setCmdID(String id) {
		cmdID = id;

	}
	
	public Cred getCred() {
		return cred;
	}
	public void setCred(Cred cred) {
		this.cred = cred;
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public MetInf getMeta() {
		return meta;
	}
	public void setMeta(MetInf meta) {
		this.meta = meta;
	}

	public boolean isNoResp() {
		return noResp;
	}

	public void setNoResp(boolean noResp) {
		this.noResp = noResp;
	}

	public boolean isNoResults() {
		return noResults;
	}

	public void setNoResults(boolean noResults) {
		this.noResults = noResults;
	}

	public Vector getSources() {
		return sources;
	}

	

	public Target getTarget() {
		return target;
	}

	public void setTarget(Target target) {
		this.target = target;
	}
}
