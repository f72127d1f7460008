/*
 * Plain holder for a filter: its meta, its field and record parts, and a type string, each with a
 * getter and a setter; the constructor does nothing.
 */
package in.umobile.u5.syncml;

/**
 * Every field is unset by default.
 */
public class Filter
{
	private MetInf meta;
	private Field field;
	private Record record;
	private String filterType;

	public Filter()
	{
	}

	public MetInf getMeta() {
		return meta;
	}

	public void setMeta(MetInf meta) {
		this.meta = meta;
	}

	public Field getField() {
		return field;
	}

	public void setField(Field field) {
		this.field = field;
	}

	public Record getRecord() {
		return record;
	}

	public void setRecord(Record record) {
		this.record = record;
	}

	public String getFilterType() {
		return filterType;
	}

	public void setFilterType(String filterType) {
		this.filterType = filterType;
	}
}
