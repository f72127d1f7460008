/*
 * Carries the meta-information values of a SyncML element as plain fields with getters and
 * setters; nothing is checked or converted when a value is set. The string fields, mem and anchor
 * stay null until set, while size, maxMsgSize and maxObjSize start at 0.
 */
package in.umobile.u5.syncml;

import java.util.Vector;

/**
 * Every field is unset by default; a size of 0 means not set. EMI starts empty.
 */
public class MetInf
{
	/**
	 * Has no setter and is never reassigned, so getEmi always returns this one vector and callers
	 * add entries to it directly.
	 */
	private Vector emi;
	private String fieldLevel;
	private String format;
	private String type;
	private String mark;
	private long size;
	private String version;
	private String nextNonce;
	private long maxMsgSize;
	private long maxObjSize;
	private Mem mem;
	private Anchor anchor;

	public MetInf()
	{
		// Created here rather than on demand, so getEmi never returns null.
		emi = new Vector(0);
	}

	public Vector getEmi() {
		return emi;
	}

	public String getFieldLevel() {
		return fieldLevel;
	}

	public void setFieldLevel(String fieldLevel) {
		this.fieldLevel = fieldLevel;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getNextNonce() {
		return nextNonce;
	}

	public void setNextNonce(String nextNonce) {
		this.nextNonce = nextNonce;
	}

	public long getMaxMsgSize() {
		return maxMsgSize;
	}

	public void setMaxMsgSize(long maxMsgSize) {
		this.maxMsgSize = maxMsgSize;
	}

	public long getMaxObjSize() {
		return maxObjSize;
	}

	public void setMaxObjSize(long maxObjSize) {
		this.maxObjSize = maxObjSize;
	}

	public Mem getMem() {
		return mem;
	}

	public void setMem(Mem mem) {
		this.mem = mem;
	}

	public Anchor getAnchor() {
		return anchor;
	}

	public void setAnchor(Anchor anchor) {
		this.anchor = anchor;
	}
}
