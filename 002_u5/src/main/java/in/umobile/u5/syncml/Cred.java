package in.umobile.u5.syncml;

/**
 * The credentials and their Meta, which is present from the start.
 */
public class Cred
{
	private MetInf meta;
	private String data;

	public Cred()
	{
		meta = new MetInf();
	}

	public MetInf getMeta() {
		return meta;
	}

	public void setMeta(MetInf meta) {
		this.meta = meta;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
