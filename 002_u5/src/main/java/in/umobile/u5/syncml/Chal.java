/*
 * Holds the meta info of a SyncML challenge, its only field.
 */
package in.umobile.u5.syncml;

public class Chal
 
{

	private MetInf meta;
	public Chal()
	{
	}
	
	public MetInf getMeta() {
		return meta;
	}

	public void setMeta(MetInf meta) {
		this.meta = meta;
	}
	}
