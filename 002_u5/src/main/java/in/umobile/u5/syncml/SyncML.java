package in.umobile.u5.syncml;

/**
 * A SyncML message: its header and body, both present from the start.
 */
public class SyncML
{
	private SyncHdr syncHdr;
	private SyncBody syncBody;

	public SyncML()
	{
		syncHdr = new SyncHdr();
		syncBody = new SyncBody();
	}

	public SyncHdr getSyncHdr() {
		return syncHdr;
	}

	public void setSyncHdr(SyncHdr syncHdr) {
		this.syncHdr = syncHdr;
	}

	public SyncBody getSyncBody() {
		return syncBody;
	}

	public void setSyncBody(SyncBody syncBody) {
		this.syncBody = syncBody;
	}
}
