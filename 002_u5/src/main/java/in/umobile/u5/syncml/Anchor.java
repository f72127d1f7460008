package in.umobile.u5.syncml;

/**
 * The Last and Next sync anchors, both unset by default.
 */
public class Anchor
{
	private String last;
	private String next;

	public Anchor()
	{
	}

	public String getLast() {
		return last;
	}

	public void setLast(String last) {
		this.last = last;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
}
