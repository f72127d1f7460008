package in.umobile.u5.usync.util;

/**
 * Value holder for one file or directory entry. Strings default to empty, the timestamp to 0 and
 * the type to FILE. FileUtils.getAllFiles sets the size only for non-directories.
 */
public class FileInfo {

	private String  mFileName = "";
	private String  mFileNamewithPath = "";
	private String  mId = "";
	private long    mTimeStamp = 0;
	/**
	 * The two values getType returns.
	 */
	public final static int DIR = 0;
	public final static int FILE = 1;
	private int     mType = FILE;
	private String  mParent = "";
	private long    mSize;
	
	/**
	 * ctor
	 */
	public FileInfo()
	{
	   mType = FILE;
	}
	
	/**
	 * @return Returns the fileName.
	 */
	public String getFileName() {
		return mFileName;
	}
		
	/**
	 * @param fileName The fileName to set.
	 */
	public void setFileName(String fileName) {
		this.mFileName = fileName;
	}
	/**
	 * @return Returns the fileNamewithPath.
	 */
	public String getFileAbsPath() {
		return mFileNamewithPath;
	}
	/**
	 * @param fileNamewithPath The fileNamewithPath to set.
	 */
	public void setFileAbsPath(String fileNamewithPath) {
		this.mFileNamewithPath = fileNamewithPath;
	}
	/**
	 * @return Returns the id.
	 */
	public String getId() {
		return mId;
	}
	/**
	 * @param id The id to set.
	 */
	public void setId(String id) {
		this.mId = id;
	}
	/**
	 * @return Returns the timeStamp.
	 */
	public long getTimeStamp() {
		return mTimeStamp;
	}
	/**
	 * @param timeStamp The timeStamp to set.
	 */
	public void setTimeStamp(long timeStamp) {
		this.mTimeStamp = timeStamp;
	}
	public int getType() {
		return mType;
	}
	public void setType(int type) {
		this.mType = type;
	}
	public String getParent() {
		return mParent;
	}
	public void setParent(String parentPath) {
		this.mParent = parentPath;
	}
	public long getSize() {
		return mSize;
	}
	public void setSize(long size) {
		this.mSize = size;
	}	
}
