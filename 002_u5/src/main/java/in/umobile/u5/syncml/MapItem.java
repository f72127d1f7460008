package in.umobile.u5.syncml;

/**
 * Pairs the server's LUID (target) with the client's (source).
 */
public class MapItem
{
	private Target target;
	private Source source;

	public MapItem()
	{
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
}
