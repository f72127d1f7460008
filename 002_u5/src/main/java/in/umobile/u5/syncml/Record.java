package in.umobile.u5.syncml;

/**
 * The record part of a filter.
 */
public class Record
{
	private Item item;

	public Record()
	{
	}

	public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
	}
}
