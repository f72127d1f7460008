/*
 * Plain holder for a map command: a command ID, target, source, credentials and meta, each with a
 * getter and a setter and null until set, plus a list of map items that exists from construction.
 */
package in.umobile.u5.syncml;

import java.util.Vector;

/**
 * MapItems start empty; the handler appends to this vector directly.
 */
public class Map
{
	/**
	 * Made in the constructor and never replaced, since no setter exists, so getMapItems always
	 * returns the same vector and never null.
	 */
	private Vector mapItems;
	private String cmdId;
	private Target target;
	private Source source;
	private Cred cred;
	private MetInf meta;

	public Map()
	{
		mapItems = new Vector(0);
	}

	public Vector getMapItems() {
		return mapItems;
	}

	public String getCmdId() {
		return cmdId;
	}

	public void setCmdId(String cmdId) {
		this.cmdId = cmdId;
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
