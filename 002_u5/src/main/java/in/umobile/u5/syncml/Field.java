package in.umobile.u5.syncml;

/**
 * The field part of a filter.
 */
public class Field
{
	private Item item;

	public Field()
	{
	}

	public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
	}
}
