/*
 * Holds one SyncML item: its target and source, their parents, meta info, and its content. The
 * content is either a structured Data object or a plain string. Every reference field stays null
 * until its setter is called.
 */
package in.umobile.u5.syncml;

public class Item
{
	private Target target;
	private Source source;
	private SourceParent sourceParent;
	private TargetParent targetParent;
	private MetInf meta;
	private Data data;
	/**
	 * Plain-text content, kept apart from the structured data field; the two are set
	 * independently.
	 */
	private String simpleData;
	/**
	 * Defaults to false and is read through getMoreData, not an is-prefixed getter.
	 */
	private boolean moreData;
	public Item()
	{
		
	}

	
	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}


	public MetInf getMeta() {
		return meta;
	}

	public void setMeta(MetInf meta) {
		this.meta = meta;
	}

	public boolean getMoreData() {
		return moreData;
	}

	public void setMoreData(boolean moreData) {
		this.moreData = moreData;
	}

	public Source getSource() {
		return source;
	}

	public void setSource(Source source) {
		this.source = source;
	}

	public SourceParent getSourceParent() {
		return sourceParent;
	}

	public void setSourceParent(SourceParent sourceParent) {
		this.sourceParent = sourceParent;
	}

	public Target getTarget() {
		return target;
	}

	public void setTarget(Target target) {
		this.target = target;
	}

	public TargetParent getTargetParent() {
		return targetParent;
	}

	public void setTargetParent(TargetParent targetParent) {
		this.targetParent = targetParent;
	}

	public String getSimpleData() {
		return simpleData;
	}

	public void setSimpleData(String simpleData) {
		this.simpleData = simpleData;
	}

}
